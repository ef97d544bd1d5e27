/*
 * Base screen for editing one peripheral. It keeps a saved copy and an edited working copy, binds
 * the name and owner e-mail fields to the working copy, and compares the two copies to detect
 * changes. confirmSelection checks the fields and then starts a MultiTask. applyConfigChanges
 * makes the server's config list match the edited one, and reconnectAfterSave refreshes the stored
 * device after an automatic save. runSave, onSaveResult and onPreSave are empty hooks here. The
 * layout comes from detailLayoutId, which must be set before the view is created.
 */
package app.ui.peripheral;

import app.action.TypedHolder;
import app.admin2.AdminBaseFragment;
import app.result.ResultCode;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NameValuePair;
import app.device.Version;
import app.filter.FilterConstants;
import app.model.IntercomRegistry;
import app.model.ServerApi;
import app.ui.BaseDeviceFragment;
import app.ui.MultiTask;
import app.util.DialogUtils;

import config.Peripheral2;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralUserPwd;
import de.solnotia.intercomlib.view.FilteredTextWatcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PeripheralDetailFragment extends AdminBaseFragment {
    /**
     * Working copy bound to the input fields. savedPeripheral is the reference for hasChanges and
     * for discarding edits in setChanges.
     */
    public Peripheral editedPeripheral;
    public List accessItems;
    public TypedHolder changeCallback;
    public EditText emailEdit;
    public String lastTitle;
    public EditText nameEdit;
    public Peripheral savedPeripheral;
    /**
     * Layout resource used by onCreateView. It stays -1 unless it is set beforehand.
     */
    public int detailLayoutId = -1;
    /** The position of the chosen entry of accessItems; -1 when none is chosen yet. */
    public int selectedPosition = -1;
    public TextView headerTitleView;
    public TextView headerSubtitleView;
    /**
     * True when the peripheral already had a name when the view was created. Only then does the
     * name watcher write edits, and only then does confirmSelection fill in an empty name.
     */
    public boolean hasPairingSettings;
    /**
     * Gates reconnectAfterSave; while it is false that method does nothing.
     */
    public boolean autoSave;

    @Override
    public final String getTitleText() {
        return this.editedPeripheral.getDisplayName();
    }

    @Override
    public boolean hasChanges() {
        // The dirty flag decides first. Without it, any difference in the peripheral itself or in
        // its config entries counts as a change.
        return this.dirty || !this.editedPeripheral.equals(this.savedPeripheral) || this.editedPeripheral.hasChangedConfigs(this.savedPeripheral);
    }

    @Override
    public void confirmSelection() {
        View view = this.emailEdit;
        // A visible but blank e-mail field blocks confirmation with a toast, but only when the
        // peripheral has a name. The text is trimmed, so spaces alone count as blank.
        if (view != null && view.getVisibility() == 0 && this.emailEdit.getText().toString().trim().length() == 0 && this.editedPeripheral.name != null) {
            DialogUtils.makeToast(getActivity(), getString(R.string.admin_configure_doorcom_requiredsettings_message), 0);
            return;
        }
        if (this.hasPairingSettings) {
            String str = this.editedPeripheral.name;
            // An empty or null name is replaced by the address key, so the task started next sees
            // a non-empty name.
            if (str == null || str.length() == 0) {
                Peripheral peripheral = this.editedPeripheral;
                peripheral.name = peripheral.getAddressKey();
            }
        }
        new MultiTask(this, 9).execute(new Void[0]);
    }

    public ResultCode runSave() throws IOException {
        return null;
    }

    public void onSaveResult(ResultCode resultCode) {
    }

    @Override
    public void setChanges(boolean z) {
        super.setChanges(z);
        // Clearing the change flag also discards edits by replacing the working copy with
        // Peripheral.copy of the saved one.
        if (!z) {
            this.editedPeripheral = Peripheral.copy(this.savedPeripheral);
        }
    }

    public void onPreSave() {
    }

    @Override
    public void refreshTitleBar() {
        // The onPreSave hook runs first, before the base class refreshes the title bar.
        onPreSave();
        super.refreshTitleBar();
    }

    /**
     * Syncs configs in two passes and returns true only if every request returned ResultCode.OK
     * and none threw. Example: saved [A, B] and edited [B', C], where B' equals B but differsFrom
     * reports a change. A is deleted, then B' and C are sent. Each processed entry is marked with
     * markApplied.
     */
    public final boolean applyConfigChanges() {
        ArrayList arrayList = this.savedPeripheral.configs;
        ArrayList arrayList2 = this.editedPeripheral.configs;
        Iterator iterator = arrayList.iterator();
        boolean z = true;
        ResultCode resultCode;
        // Delete configs that are no longer present
        while (true) {
            boolean hasNext = iterator.hasNext();
            resultCode = ResultCode.OK;
            if (!hasNext) {
                break;
            }
            Peripheral2 next = (Peripheral2) iterator.next();
            // Membership uses equals, so a config that is still present in edited form is not
            // deleted here.
            if (!arrayList2.contains(next)) {
                try {
                    ServerApi serverApi = ServerApi.instance;
                    BaseDeviceFragment controller = this.controller;
                    IntercomDevice intercomDevice = controller.device;
                    IntercomInfo intercomInfo = controller.info;
                    Context applicationContext = this.context;
                    Peripheral peripheral = this.editedPeripheral;
                    serverApi.getClass();
                    ArrayList arrayList3 = new ArrayList<>();
                    arrayList3.add(new NameValuePair("action", "deleteconfig"));
                    // The delete request is the deleteconfig action followed by the parameters
                    // built from the peripheral's values for that config.
                    arrayList3.addAll(ServerApi.toParams(peripheral.getConfigValues(next)));
                    ResultCode sendRequestWithResult = serverApi.sendRequestWithResult(intercomDevice, intercomInfo, applicationContext, arrayList3, null);
                    // A failed request does not stop the loop. The remaining configs are still
                    // processed, and only the overall result turns false.
                    z = resultCode == sendRequestWithResult && z;
                    next.markApplied();
                } catch (Exception e) {
                    e.printStackTrace();
                    z = false;
                }
            }
        }
        // Send configs that are new or changed
        for (Peripheral2 peripheralConfig : (ArrayList<Peripheral2>) arrayList2) {
            int indexOf = arrayList.indexOf(peripheralConfig);
            // Unchanged entries are skipped. An entry is sent when it has no equal in the saved
            // list, or when differsFrom reports a difference from its saved match.
            if (indexOf != -1 && !peripheralConfig.differsFrom((Peripheral2) arrayList.get(indexOf))) {
                continue;
            }
            try {
                ServerApi serverApi2 = ServerApi.instance;
                BaseDeviceFragment controller2 = this.controller;
                ResultCode sendRequestWithResult2 = serverApi2.savePeripheralConfig(controller2.device, controller2.info, this.context, this.editedPeripheral, peripheralConfig);
                z = resultCode == sendRequestWithResult2 && z;
                peripheralConfig.markApplied();
            } catch (Exception e2) {
                e2.printStackTrace();
                z = false;
            }
        }
        return z;
    }

    public final void reconnectAfterSave(ResultCode resultCode) {
        // Runs only after a successful save while autoSave is set. Any other result leaves the
        // stored devices untouched.
        if (this.autoSave && resultCode == ResultCode.OK) {
            try {
                Context activity = getActivity();
                IntercomRegistry.getInstance().getClass();
                Iterator iterator = IntercomRegistry.loadDevices(activity).values().iterator();
                IntercomDevice intercomDevice = null;
                while (iterator.hasNext()) {
                    // Searches every stored installation for a device with the controller device's
                    // serial prefix. When several match, the last one found wins.
                    for (IntercomDevice next : (ArrayList<IntercomDevice>) ((IntercomInfo) iterator.next()).devices) {
                        if (this.controller.device.getSerialPrefix().equals(next.getSerialPrefix())) {
                            intercomDevice = next;
                        }
                    }
                }
                if (intercomDevice != null) {
                    ServerApi serverApi = ServerApi.instance;
                    serverApi.getClass();
                    // Fetches a fresh user record with the found device's id and password. A null
                    // result leaves the registry unchanged.
                    IntercomInfo fetchUser = serverApi.fetchUser(intercomDevice.deviceId, intercomDevice.password, null, true, false, activity);
                    if (fetchUser != null) {
                        // Registers the fetched data, then prefetches URLs through the application
                        // object. That object must be an IntercomApp, or the cast throws into the
                        // catch below.
                        IntercomRegistry.getInstance().addDevice(activity, fetchUser);
                        ((IntercomApp) activity.getApplicationContext()).prefetchUrls();
                        return;
                    }
                }
            } catch (Exception e) {
                // Any failure is only logged, so the caller never sees an error from the refresh.
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // layoutId is set before the base call builds the view.
        this.layoutId = this.detailLayoutId;
        super.onCreateView(layoutInflater, viewGroup, bundle);
        this.headerTitleView = (TextView) findView(R.id.fragment_admin_peripheral_detail_name_header_tv);
        this.headerSubtitleView = (TextView) findView(R.id.fragment_admin_peripheral_detail_name_header_subtitle_tv);
        this.nameEdit = (EditText) findView(R.id.fragment_admin_peripheral_detail_name_et);
        this.emailEdit = (EditText) findView(R.id.fragment_admin_peripheral_detail_owneremail_et);
        Peripheral peripheral = this.editedPeripheral;
        // For a peripheral without a name, its timetable becomes the controller's current door and
        // the current station is cleared.
        if (peripheral.name == null) {
            BaseDeviceFragment baseDeviceFragment = this.controller;
            baseDeviceFragment.currentDoor = peripheral.timetable;
            baseDeviceFragment.currentStation = null;
        }
        TextView textView = this.headerTitleView;
        // All field setup is skipped when the layout has no header title view. The other views are
        // then used without null checks.
        if (textView != null) {
            textView.setText(peripheral.getUniqueId());
            // The subtitle shows the firmware version only when it is set and is not
            // Version.EMPTY; otherwise the subtitle is hidden.
            if (this.editedPeripheral.getFirmwareVersion() != null && this.editedPeripheral.getFirmwareVersion() != Version.EMPTY) {
                String version = this.editedPeripheral.getFirmwareVersion().toString();
                this.headerSubtitleView.setText(getString(R.string.doorversion, version));
                this.headerSubtitleView.setVisibility(View.VISIBLE);
            } else {
                this.headerSubtitleView.setVisibility(View.GONE);
            }
            this.nameEdit.setText(this.editedPeripheral.name);
            Peripheral peripheral2 = this.editedPeripheral;
            // Only user/password peripherals show the owner e-mail field. The field checks e-mail
            // input and a 300-character limit, and watcher kind 0 writes edits to ownerEmail.
            if (peripheral2 instanceof PeripheralUserPwd) {
                this.emailEdit.setVisibility(View.VISIBLE);
                this.emailEdit.setText(((PeripheralUserPwd) peripheral2).ownerEmail);
                TextView textView3 = this.emailEdit;
                getActivity();
                InputFilter[] inputFilterArr = {FilterConstants.modeFour};
                InputFilter[] inputFilterArr2 = {new InputFilter.LengthFilter(300)};
                FragmentActivity activity = getActivity();
                textView3.addTextChangedListener(new FilteredTextWatcher(inputFilterArr, inputFilterArr2, R.string.common_invalid_email, null, activity));
                this.emailEdit.addTextChangedListener(new PeripheralTextWatcher(this, 0));
            } else {
                this.emailEdit.setVisibility(View.GONE);
            }
            getActivity();
            // The name field gets a 30-character limit plus its own input filter. The watchers are
            // added after setText, so filling in the field does not mark the screen as changed.
            this.nameEdit.addTextChangedListener(new FilteredTextWatcher(new InputFilter[]{FilterConstants.modeSix}, new InputFilter[]{new InputFilter.LengthFilter(30)}, R.string.common_invalid_input_2byte_limit, null, getActivity()));
            this.nameEdit.addTextChangedListener(new PeripheralTextWatcher(this, 1));
            // Pairing settings are hidden for a nameless peripheral, which also makes the name
            // watcher ignore edits.
            if (this.editedPeripheral.name == null) {
                findView(R.id.fragment_admin_peripheral_detail_paring_settings_ll).setVisibility(View.GONE);
                this.hasPairingSettings = false;
            } else {
                this.hasPairingSettings = true;
            }
        }
        return this.rootView;
    }
}
