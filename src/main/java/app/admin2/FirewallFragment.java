/*
 * Edits one firewall whitelist rule. onCreateView loads the rule's three address fields into
 * per-mode slots and picks the mode from the first non-empty one. The shared text watcher copies
 * text typed in the address field into the slot of the current mode. confirmSelection keeps only
 * that slot's address, blanks the other two and sends the rule. Each per-mode lookup switches on
 * IntArrays.minusOne of the 1-based mode, where case 0 is the host slot. onSaved and onResult both
 * clear the change mark and then ask to close the screen.
 */
package app.admin2;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.admin.ItemEditor;
import app.enroll.ResultListener;
import app.fenbevik.core.DeviceInfo;
import app.session.CloudRecordingSession;
import app.transport.IntArrays;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

/**
 * Detail screen of one firewall whitelist rule: a description and one address, which is a host
 * name, an IPv4 or an IPv6 address (the mode, chosen in a dialog). Saving sends the rule with a
 * SaveRuleTask; the delete button removes it with a RemoveRuleTask. A rule without deviceInfo is
 * new.
 */
public class FirewallFragment extends ItemEditor implements ResultListener {

    /** Modes as stored constants (list position plus one). */
    public static final int MODE_HOST = 1;
    public static final int MODE_IPV4 = 2;
    public static final int MODE_IPV6 = 3;

    /** The rule shown; null while a new rule is created. */
    public DeviceInfo deviceInfo;
    /** Holds the device, its credentials and the list of rules. */
    public CloudRecordingSession cloudSession;

    /**
     * Host is the default, and a stored rule whose three addresses are all empty also opens in
     * host mode.
     */
    public int selectedMode = MODE_HOST;
    /** The address typed for each mode: host name, IPv4 and IPv6. */
    public String modeValueA;
    public String modeValueB;
    public String modeValueC;

    /** The values the rule takes once the device saved it. */
    public String pendingName;
    public String pendingAlias;
    public String pendingSerial;
    public String pendingDescription;

    public EditText descriptionEdit;
    public EditText valueEdit;
    public TextView modeText;

    @Override
    public String getTitleText() {
        return getString(R.string.firewall_configure_whitelist_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is set before the base call, because the views looked up below come from the layout
        // the base builds.
        layoutId = R.layout.fragment_admin_firewall_whitelist_detail;
        super.onCreateView(inflater, container, savedInstanceState);
        descriptionEdit = (EditText) findViewById2(R.id.fragment_admin_firewall_whitelist_detail_description_et);
        valueEdit = (EditText) findViewById2(R.id.fragment_admin_firewall_whitelist_detail_value_et);
        modeText = (TextView) findViewById2(R.id.fragment_admin_firewall_whitelist_detail_type_tv);
        Button deleteButton = (Button) findViewById2(R.id.fragment_admin_firewall_whitelist_detail_delete_btn);

        // A removed rule closes this screen.
        addListener(this);
        if (deviceInfo != null) {
            // A rule holds the host in serial, the IPv4 address in name and the IPv6 address in
            // alias (DeviceConfigSync).
            modeValueA = deviceInfo.serial;
            modeValueB = deviceInfo.name;
            modeValueC = deviceInfo.alias;
            // The mode is the kind of address the rule holds.
            if (notEmpty(deviceInfo.serial)) {
                selectedMode = MODE_HOST;
            } else if (notEmpty(deviceInfo.name)) {
                selectedMode = MODE_IPV4;
            } else if (notEmpty(deviceInfo.alias)) {
                selectedMode = MODE_IPV6;
            }
            descriptionEdit.setText(deviceInfo.description);
            // Only a stored rule can be deleted; a new rule hides the button instead.
            deleteButton.setOnClickListener(new DeleteWhitelistClickListener(this));
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        // Input type, hint, text and label are all filled before the watcher is attached below, so
        // loading the rule does not mark the screen as changed.
        applyInputType(valueEdit, selectedMode);
        valueEdit.setHint(hintFor(selectedMode));
        valueEdit.setText(valueFor(selectedMode));
        modeText.setText(labelFor(selectedMode));
        // The mode row gets the value field and the label so that a new mode can update both.
        findViewById2(R.id.fragment_admin_firewall_whitelist_detail_type_rl)
                .setOnClickListener(new ClickHandler(this, valueEdit, modeText, 0));

        // One watcher serves both fields, so editing either field marks the screen as changed.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits made while the address field has focus are stored. A programmatic
                // setText on the unfocused field therefore does not overwrite the current slot,
                // and the description is read only at save time.
                if (valueEdit.hasFocus()) {
                    storeValue(selectedMode, s.toString());
                }
                setChanges(true);
            }
        };
        valueEdit.addTextChangedListener(watcher);
        descriptionEdit.addTextChangedListener(watcher);
        return rootView;
    }

    @Override
    public void refreshTitleBar() {
        super.refreshTitleBar();
        updateTitleBar(true);
    }

    /**
     * Returns the slot of a 1-based mode; any other mode gives null, which confirmSelection treats
     * as an empty address.
     */
    public final String valueFor(int mode) {
        switch (IntArrays.minusOne(mode)) {
            case 0:
                return modeValueA;
            case 1:
                return modeValueB;
            case 2:
                return modeValueC;
            default:
                return null;
        }
    }

    /**
     * A mode outside 1 to 3 matches no case, so the value is dropped.
     */
    public final void storeValue(int mode, String value) {
        switch (IntArrays.minusOne(mode)) {
            case 0:
                modeValueA = value;
                break;
            case 1:
                modeValueB = value;
                break;
            case 2:
                modeValueC = value;
                break;
        }
    }

    /**
     * Any mode other than IPv4 or IPv6 falls back to the host label, as it does in hintFor.
     */
    public final String labelFor(int mode) {
        switch (IntArrays.minusOne(mode)) {
            case 1:
                return getString(R.string.firewall_configure_whitelist_ipv4);
            case 2:
                return getString(R.string.firewall_configure_whitelist_ipv6);
            default:
                return getString(R.string.firewall_configure_whitelist_host);
        }
    }

    public final String hintFor(int mode) {
        switch (IntArrays.minusOne(mode)) {
            case 1:
                return "192.168.0.10";
            case 2:
                return "fd00::10";
            default:
                return "example.com";
        }
    }

    /**
     * Host names get a URI keyboard, while both IP modes get plain text without suggestions.
     */
    public final void applyInputType(EditText editText, int mode) {
        if (mode == MODE_HOST) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
    }

    /**
     * Sends the rule; only the address of the chosen mode is kept. An empty address is refused.
     */
    @Override
    public void confirmSelection() {
        String value = valueFor(selectedMode);
        // A null slot counts as empty, so a new rule with no typed address is refused with a toast
        // and nothing is sent.
        value = value != null ? value.trim() : "";
        if (value.length() == 0) {
            DialogUtils.makeToast(getActivity(), getString(R.string.common_check_inputs), Toast.LENGTH_SHORT);
            return;
        }
        pendingDescription = descriptionEdit.getText().toString().trim();
        pendingSerial = selectedMode == MODE_HOST ? value : "";
        pendingName = selectedMode == MODE_IPV4 ? value : "";
        pendingAlias = selectedMode == MODE_IPV6 ? value : "";
        // A new rule is built with -1 as its first argument. Because it is kept in deviceInfo, a
        // second confirm edits that object instead of building another, and an existing rule is
        // changed in place before it is sent.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(-1, pendingSerial, pendingName, pendingAlias, pendingDescription);
        } else {
            deviceInfo.name = pendingName;
            deviceInfo.alias = pendingAlias;
            deviceInfo.serial = pendingSerial;
            deviceInfo.description = pendingDescription;
        }
        new SaveRuleTask(this, selectionListeners, deviceInfo, cloudSession, context).execute(new Void[0]);
    }

    /** Called once the device saved the rule. */
    public final void onSaved() {
        // The change mark is already off when onFinishRequested runs.
        setChanges(false);
        onFinishRequested();
    }

    @Override
    public void onResult(int position, boolean shown) {
        setChanges(false);
        onFinishRequested();
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
