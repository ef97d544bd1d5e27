/*
 * Drives an admin screen that edits an existing intercom user account or creates a new one.
 * onCreateView binds the views, input filters and click listeners, then loadState fills the form
 * either from DoorcomClient's current session (edit) or with a generated user name and password
 * (new). The fragment's own device field holds the account being edited and is null for a new
 * user, while the inherited super.device and info describe the connected intercom and decide which
 * rows are shown. save validates the form, writes name, password, permissions, doorbell code and
 * SIP settings into the account and info, then starts a MultiTask. A doorbell chosen in
 * resultFragment is read back in refreshTitleBar, which also deletes any credentials PDF made by
 * showCredentialsPdf.
 */
package app.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.fenbevik.fenbevik.R;
import com.google.zxing.BarcodeFormat;

import de.solnotia.intercomlib.models.admin.DeviceModel;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.view.FilteredTextWatcher;

import app.admin.DoorbellChooserFragment;
import app.admin2.AdminItemListener;
import app.device.IntercomDevice;
import app.device.Version;
import app.filter.ByteLengthFilter;
import app.filter.FilterConstants;
import app.model.DoorcomClient;
import app.errors.ConnectException;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.FenbevikUtils;
import app.util.PasswordVisibilityTouchListener;
import app.util.StringUtils;
import intercom.config.DeviceConfigSync;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdminUserFragment extends BaseDeviceFragment
{
    /**
     * Shared client singleton; its session field is the account being edited, or null when a new
     * user is being created.
     */
    public static final DoorcomClient deviceManager = DoorcomClient.instance;

    /**
     * Account being edited; shadows the inherited super.device, which is the connected intercom.
     * Null means the form creates a new user, and save fills it on first save.
     */
    public IntercomDevice device;
    /**
     * Raw list of allowed doorbell AccessItems; null means no such list applies, which changes how
     * isDoorbellAssignable, save and updateDoorbellLabel behave.
     */
    public List accessList;
    /**
     * Passed to the password share dialog shown from onResume.
     */
    public final ActionCallback resumeListener = new ActionCallback(this);
    public EditText usernameField;
    public EditText passwordField;
    public Button changePasswordButton;
    public Button removeButton;
    public EditText nameField;
    /**
     * While true, every onResume shows the password share dialog with the current form values.
     */
    public boolean needsCredentialCheck;
    public CheckBox watchCheckBox;
    public View permissionLink;
    public RelativeLayout assignDoorbellLayout;
    public TextView watchHeader;
    public TextView doorbellHeader;
    public String currentDeviceId;
    public TextView doorbellLinkText;
    public TextView doorbellLinkElementText;
    public IntercomDevice sourceDevice;
    public EditText sipUserField;
    public EditText sipPassField;
    public EditText sipDomainField;
    public CheckBox usingSipCheckBox;
    public TextChangeWatcher textWatcher;
    public DoorbellChooserFragment resultFragment;
    /**
     * Doorbell currently chosen for the account; its code becomes device.doorbell on save for
     * non-special accounts.
     */
    public AccessItem accessItem;
    public DeviceModel adminModel;
    /**
     * PDF written by showCredentialsPdf; refreshTitleBar deletes it.
     */
    public File pdfFile;
    public boolean formReadOnly;
    public boolean wasShown;
    public LinearLayout sipNumbersLayout;

    public Button sendEmailButton;
    public AdminItemListener contextHolder;
    public DeviceConfigSync configSync;

    /**
     * True for a null field, null text or zero-length text; a field holding only spaces counts as
     * filled.
     */
    public static boolean isEmpty(EditText editText) {
        return editText == null || editText.getText() == null || editText.getText().toString().length() == 0;
    }


    @Override
    public final void confirmSelection()
    {
        // Confirming the screen runs the same validation and save path as the save button.
        save();
    }

    /**
     * For an existing account, the name is the first 10 characters of deviceId, so deviceId must
     * be at least 10 characters long or substring throws. For a new user it is built by
     * AppUtils.generateUniqueName from the shared device's serial prefix and the sorted user list;
     * without a shared device there is no name and null is returned.
     */
    public final String getUserName()
    {
        if (device == null)
        {
            IntercomDevice dev = AdminSettingsFragment.sharedDevice;
            if (dev != null)
            {
                return AppUtils.generateUniqueName(dev.getSerialPrefix(), deviceManager.getSortedUsers());
            }
            return null;
        }
        // Example: a deviceId of "abcdefghijklmn" yields "abcdefghij".
        return device.deviceId.substring(0, 10);
    }



    /**
     * Whether the doorbell assignment row is shown.
     */
    public final boolean isDoorbellAssignable()
    {
        // A non-null access list always shows the row. Otherwise the row needs a session, more
        // than one doorbell, ACAP support without SIP or the FenbeVik brand, and an account that
        // is not a special ID.
        return accessList != null || (super.device != null && info.numDoorbells >
                1 && ((info.hasAcapSupport && !isSipEnabled()) || AppUtils.isFenbevikBrand()) && (device == null || !IntercomDevice.isSpecialId(device.deviceId)));
    }

    @Override
    public final void onFinishRequested()
    {
        super.onFinishRequested();
        // Clears the password after the base finish handling so the typed value is not kept in the
        // field.
        passwordField.setText("");
    }

    /**
     * Both branches test info.isSip; the result is true only when info.isSip is set and either an
     * account is being edited or a shared device exists.
     */
    public final boolean isSipEnabled()
    {
        IntercomDevice currentDevice = AdminSettingsFragment.sharedDevice;
        return device != null && info.isSip || (currentDevice != null && info.isSip);
    }

    /**
     * Fills the form from the session account (edit) or with defaults (new). A non-null Bundle
     * restores password, name, watch and SIP choice from the keys "password", "name", "watch" and
     * "usingsip". "watch" is read as a string and parsed, so a missing key gives false. Called
     * from onCreateView inside a try/catch, so an exception here only prints a stack trace and
     * leaves the form partly filled.
     */
    public final void loadState(Bundle savedInstanceState) {


        //EDIT / NEW
        device = deviceManager.session;
        if (device != null) {
                if (savedInstanceState != null) {
                    usernameField.setText(getUserName());
                    passwordField.setText(savedInstanceState.getString("password"));
                    nameField.setText(savedInstanceState.getString("name"));


                    watchCheckBox.setChecked(Boolean.parseBoolean(savedInstanceState.getString("watch")));
                    if (isSipEnabled()) {
                        usingSipCheckBox.setChecked(savedInstanceState.getBoolean("usingsip"));
                        setSipFieldsEnabled(savedInstanceState.getBoolean("usingsip"));
                    }
                } else {
                    usernameField.setText(getUserName());
                    nameField.setText(device.adminName);
                    watchCheckBox.setChecked(device.allowWatch);
                    if (isSipEnabled()) {
                        usingSipCheckBox.setChecked(info.isSipRegistrable());
                        setSipFieldsEnabled(info.isSipRegistrable());
                    }
                }

                // The AccessItem wraps the doorbell code the account resolves from the intercom's
                // SIP state, phone numbers and doorbell presence.
                if (isDoorbellAssignable()) {
                    accessItem = new AccessItem(device.resolveDoorbell(info.isSipRegistrable(), info.isSip, info.hasNoSipAccount(), info.getPhoneNumberList(), info.isDoorbellPresent(), info.sipUser));
                    updateDoorbellLabel();
                }

                if (info.isSip) {
                    sipUserField.setText(info.sipUser);
                    sipPassField.setText(info.sipPass);

                    // The stored domain uses ';' as separator and is shown with ':'. Example:
                    // "host;5060" displays as "host:5060"; with more than one ';' only the first
                    // two parts are shown.
                    if (info.sipDomain.contains(";")) {
                        String[] split = info.sipDomain.split(";");
                        sipDomainField.setText(split[0] + ":" + split[1]);
                    } else {
                        sipDomainField.setText(info.sipDomain);
                    }

                    ((TextView) findViewById2(R.id.sipconfig_pref_numbers)).setText(String.valueOf(info.getPhoneNumberList().size()));
                }

                // Special IDs get a locked form: watch, remove and name editing are disabled and
                // the remove button is hidden.
                watchCheckBox.setEnabled(!IntercomDevice.isSpecialId(device.deviceId));
                removeButton.setEnabled(!IntercomDevice.isSpecialId(device.deviceId));

                if (!IntercomDevice.isSpecialId(device.deviceId)) {
                    removeButton.setVisibility(View.VISIBLE);
                } else {
                    removeButton.setVisibility(View.GONE);
                }

                nameField.setEnabled(!IntercomDevice.isSpecialId(device.deviceId));
                nameField.setFocusable(!IntercomDevice.isSpecialId(device.deviceId));
                nameField.setClickable(!IntercomDevice.isSpecialId(device.deviceId));
                changePasswordButton.setEnabled(true);
                formReadOnly = false;

                //RESOLVE USER MOTION PERMISSION
                Version version = info.getFirmwareVersion();
                // Firmware below major version 108 gets motion permission switched off; newer
                // firmware gets an empty relay list when none is set, so later relay handling has
                // a list to work with.
                if (!version.isAtLeastMajor(108))
                {
                    device.allowMotion = false;
                }
                else if (device.relays == null)
                {
                    device.relays = new ArrayList<>();
                }
            }
        else //NEW
        {
            // New user: device is null in this branch, so the restored or generated values below
            // belong to an account that save creates later.
            if (savedInstanceState != null)
            {
                usernameField.setText(getUserName());
                passwordField.setText(savedInstanceState.getString("password"));
                nameField.setText(savedInstanceState.getString("name"));

                watchCheckBox.setChecked(Boolean.parseBoolean(savedInstanceState.getString("watch")));
                if (isSipEnabled())
                {
                    usingSipCheckBox.setChecked(savedInstanceState.getBoolean("usingsip"));
                    setSipFieldsEnabled(savedInstanceState.getBoolean("usingsip"));
                }
            }
            else
            {
                usernameField.setText(getUserName());
                // A fresh user gets a generated password, which save still checks for length and
                // validity.
                passwordField.setText(StringUtils.generatePassword());
                nameField.setText("");

                if (isSipEnabled())
                {
                    usingSipCheckBox.setChecked(false);
                }

                if (isSipEnabled())
                {
                    sipUserField.setAlpha(0.4f);
                    sipPassField.setAlpha(0.4f);
                    sipDomainField.setAlpha(0.4f);
                }

                //SHOW ATTENTION DIALOG
                IntercomDevice currentDevice = AdminSettingsFragment.sharedDevice;
                // With device null here, special and isTalking are both false, so the dialog
                // depends only on the shared device and the info flags.
                boolean special = device != null && IntercomDevice.isSpecialId(device.deviceId);
                boolean isTalking = (device != null && info.isTalking()) ? true : false;
                if (!special && !isTalking && currentDevice != null && !info.isTypeSix() && !info.watchAlwaysPermanentDisabled && info.unlocked) {
                    AlertDialog dialog = new AlertDialog.Builder(context).
                            setPositiveButton(R.string.common_ok, null).create();
                    dialog.setMessage(FenbevikUtils.getAppString(R.string.adm_usernew_videoonly));
                    dialog.show();
                }
            }

            // Runs after the restore above, so a watch state restored from the Bundle is unchecked
            // again for new users.
            watchCheckBox.setChecked(false);
            removeButton.setEnabled(false);

            removeButton.setVisibility(View.GONE);
            nameField.setFocusable(true);
            nameField.setClickable(true);
            changePasswordButton.setEnabled(true);

            watchCheckBox.setEnabled(true);

            formReadOnly = true;

            // A new user defaults to doorbell code "1" only when no access list applies and the
            // doorbell row is shown; otherwise no doorbell is preselected.
            if (accessList == null && isDoorbellAssignable())
            {
                accessItem = new AccessItem("1");
            }
            else
            {
                accessItem = null;
            }

            updateDoorbellLabel();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Layout is set before super.onCreateView is called; rootView and findViewById2 are used
        // only after that call.
        layoutId = R.layout.admin2;
        super.onCreateView(inflater, container, savedInstanceState);

        device = deviceManager.session;
        // Requires the inherited intercom device to be non-null.
        currentDeviceId = super.device.deviceId;

        // For this brand the save button is hidden; saving still happens through confirmSelection.
        if (AppUtils.isFenbevikBrand()) {
            findViewById2(R.id.save).setVisibility(View.GONE);
        }

        usernameField = (EditText) findViewById2(R.id.username);
        passwordField = (EditText) findViewById2(R.id.password);
        TextView passwordHeader = ((TextView) findViewById2(R.id.password_tv));

        changePasswordButton = (Button) findViewById2(R.id.changePassword);
        removeButton = (Button) findViewById2(R.id.remove);
        nameField = (EditText) findViewById2(R.id.name);
        watchCheckBox = (CheckBox) findViewById2(R.id.watch);
        permissionLink = findViewById2(R.id.permission_link);
        Button saveButton = (Button) findViewById2(R.id.save);
        sipUserField = (EditText) findViewById2(R.id.sipuser);
        sipPassField = (EditText) findViewById2(R.id.sippass);
        sipDomainField = (EditText) findViewById2(R.id.sipdomain);
        usingSipCheckBox = (CheckBox) findViewById2(R.id.switchusingsip);
        sipNumbersLayout = (LinearLayout) findViewById2(R.id.sipconfignumbers);
        watchHeader = (TextView) findViewById2(R.id.watch_header);
        assignDoorbellLayout = (RelativeLayout) findViewById2(R.id.assign_doorbell_link_rl);
        doorbellLinkText = (TextView) findViewById2(R.id.assign_doorbell_link_element_link_tv);
        doorbellHeader = (TextView) findViewById2(R.id.assign_doorbell_header);
        doorbellLinkElementText = (TextView) findViewById2(R.id.assign_doorbell_link_element_text_tv);
        sendEmailButton = (Button) findViewById2(R.id.send_email);

        watchCheckBox.setOnClickListener(new ButtonClickListener(this, 3));
        usingSipCheckBox.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 0));


        //**** INPUT FILTERS ****//
        getAppContext();
        // User names are capped at 32 and lower-cased, passwords capped at 32, and display names
        // pass FilterConstants.modeEight with a cap of 30; each watcher shows its own error string
        // when a filter rejects input.
        ByteLengthFilter byteLengthFilter = FilterConstants.byteLengthFilter;
        FilteredTextWatcher watcherDeviceUser = new FilteredTextWatcher(
                new InputFilter[]{byteLengthFilter},
                new InputFilter[]{new InputFilter.LengthFilter(32),
                        FilterConstants.lowerCaseFilter},
                R.string.invalid_char_device_comment, null, getActivity());

        getAppContext();
        FilteredTextWatcher watcherM4 = new FilteredTextWatcher(
                new InputFilter[]{byteLengthFilter},
                new InputFilter[]{new InputFilter.LengthFilter(32)},
                R.string.common_invalid_input_2byte_limit, null, getActivity());

        getAppContext();
        FilteredTextWatcher filterC = new FilteredTextWatcher(
                new InputFilter[]{FilterConstants.modeEight},
                new InputFilter[]{new InputFilter.LengthFilter(30)},
                R.string.invalid_char_device_comment, null, getActivity());

        // Attached to the fields only at the end of onCreateView, after loadState, so the values
        // set while loading do not trigger it.
        textWatcher = new TextChangeWatcher(this);

        usernameField.addTextChangedListener(watcherDeviceUser);
        changePasswordButton.setText(R.string.common_password_auto_generate);
        passwordHeader.setText(R.string.common_password_new_password);
        passwordField.setHint(R.string.common_password_touch_to_change);
        passwordField.addTextChangedListener(watcherM4);
        passwordField.setTypeface(Typeface.DEFAULT);
        // PasswordVisibilityTouchListener handles touches on the password field.
        passwordField.setOnTouchListener(new PasswordVisibilityTouchListener(passwordField, true));
        nameField.addTextChangedListener(filterC);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (isDoorbellAssignable()) {
            assignDoorbellLayout.setOnClickListener(new ButtonClickListener(this, 4));

            doorbellHeader.setVisibility(View.VISIBLE);
            assignDoorbellLayout.setVisibility(View.VISIBLE);
        } else {
            doorbellHeader.setVisibility(View.GONE);
            assignDoorbellLayout.setVisibility(View.GONE);
        }
        String doorbellHeaderText, doorbellRowText;





        // Chooses the doorbell texts: a keypad with door control gives "button or keycode", a
        // keypad without door control gives "keycode", and anything else gives "call button".
        if (info.hasDisplayModule() && info.getDisplayModule().keypadAvailable && info.hasDoorControl()) {
            doorbellHeaderText = getString(R.string.admin_configure_doorcom_doorbell_section_keycode_or_button);
            doorbellRowText = getString(R.string.common_button_or_keycode);
        } else if (info.hasDisplayModule() && info.getDisplayModule().keypadAvailable && !info.hasDoorControl()) {
            doorbellHeaderText = getString(R.string.admin_configure_doorcom_doorbell_section_keycode);
            doorbellRowText = getString(R.string.common_keycode);
        } else {
            doorbellHeaderText = getString(R.string.admin_configure_doorcom_doorbell_section);
            doorbellRowText = getString(R.string.common_call_button);
        }

        doorbellHeader.setText(doorbellHeaderText);
        doorbellLinkElementText.setText(doorbellRowText);

        //permission link
        ((TextView) permissionLink.findViewById(R.id.listview_1line_link_element_header_tv)).setText(getString(R.string.cfg_sec_plive));
        ((TextView) permissionLink.findViewById(R.id.listview_1line_link_element_link_tv)).setText(getString(R.string.common_choose));

        changePasswordButton.setOnClickListener(new ButtonClickListener(this, 5));
        findViewById2(R.id.sipconfignumbers).setOnClickListener(new ButtonClickListener(this, 6));
        sendEmailButton.setOnClickListener(new ButtonClickListener(this, 7));
        removeButton.setOnClickListener(new ButtonClickListener(this, 0));

        findViewById2(R.id.save).setOnClickListener(new ButtonClickListener(this, 1));

        // Credentials can only be sent for an existing account.
        sendEmailButton.setEnabled(device != null);

        // Form filling runs after all views and listeners are bound, because loadState writes into
        // those views.
        try {
            loadState(savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        IntercomDevice currentDevice = AdminSettingsFragment.sharedDevice;
        if (currentDevice != null) {
            currentDevice.toString();

            boolean special = device != null && IntercomDevice.isSpecialId(device.deviceId);
            boolean isTalking = device != null && info.isTalking();

            // Special accounts, other brands and firmware below major version 108 use the single
            // watch checkbox. It is hidden for special or talking accounts. Newer FenbeVik
            // firmware replaces it with the permission link.
            if (special || !AppUtils.isFenbevikBrand() || !info.getFirmwareVersion().isAtLeastMajor(108)) {
                if (!special && !isTalking) {
                    watchCheckBox.setVisibility(View.VISIBLE);
                    watchHeader.setVisibility(View.VISIBLE);
                } else {
                    watchCheckBox.setVisibility(View.GONE);
                    watchHeader.setVisibility(View.GONE);
                }

                permissionLink.setVisibility(View.GONE);
            } else {
                watchCheckBox.setVisibility(View.GONE);
                watchHeader.setVisibility(View.VISIBLE);
                watchHeader.setText(getString(R.string.cfg_sec_plive));
                permissionLink.setVisibility(View.VISIBLE);
                permissionLink.setOnClickListener(new ButtonClickListener(this, 2));
            }

            // SIP settings appear only for non-special accounts with SIP on, and the advanced
            // section additionally needs the indoor station brand.
            if (!special && isSipEnabled()) {

                ((LinearLayout) findViewById2(R.id.layoutSipSettings)).setVisibility(View.VISIBLE);

                if (AppUtils.isIndoorStationBrand()) {
                    ((LinearLayout) findViewById2(R.id.layoutAdvancedSettings)).setVisibility(View.VISIBLE);
                }

            }
        }


        // The shared text watcher also sees doorbell label changes made later by
        // updateDoorbellLabel.
        usernameField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);
        nameField.addTextChangedListener(textWatcher);
        doorbellLinkText.addTextChangedListener(textWatcher);

        return rootView;
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1653 is handled; an empty grant array, as when the request is
        // cancelled, shares nothing.
        if (requestCode == 1653) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // At most the first 10 characters of the typed user name are shared, matching
                // getUserName().
                String typed = usernameField.getText().toString();
                String username = typed.substring(0, Math.min(10, typed.length()));
                String password = passwordField.getText().toString();
                FenbevikUtils.shareCredentials(getContext(), username, password);
            }
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        if (needsCredentialCheck) {
            DialogUtils.showPasswordShareDialog(usernameField.getText().toString(), passwordField.getText().toString(), context, resumeListener);
        }
    }

    /**
     * Validates and saves the form. If an access list exists and lacks the chosen doorbell, only a
     * hint dialog is shown and nothing is saved. Otherwise the account is filled step by step, and
     * the password check or a missing SIP field can stop the save with a toast or dialog; changes
     * made to device before that point stay in the object. A complete run ends by executing a
     * MultiTask.
     */
    public final void save() {

        IntercomDevice currentDevice = AdminSettingsFragment.sharedDevice;

        if (this.accessList != null && !accessList.contains(accessItem)) {
            new AlertDialog.Builder(context)
                    .setTitle(usernameField.getText())
                    .setMessage(info != null && info.hasDisplayModule() ? R.string.admin_configure_doorcom_keycode_hint : R.string.admin_configure_doorcom_doorbell_hint)
                    .setPositiveButton(android.R.string.yes, new DialogDismissListener(5))
                    .show();
        } else {
            if (device == null) {
                // A new account is looked up or created by the lower-cased user name and takes its
                // permissions from info before any form value is applied.
                device = DoorcomClient.getOrCreateAccount(usernameField.getText().toString().toLowerCase());
                device.applyPermissions(info);
            }

            boolean special = IntercomDevice.isSpecialId(device.deviceId);
            // Other brands and firmware below major version 108 save the single watch checkbox;
            // newer firmware copies permission code and relays from sourceDevice when one was
            // chosen, and otherwise leaves them unchanged.
            if (!AppUtils.isFenbevikBrand() || !info.getFirmwareVersion().isAtLeastMajor(108)) {
                device.allowWatch = watchCheckBox.isChecked();
            } else if (sourceDevice != null)
            {
                device.parsePermissions( sourceDevice.getPermissionCode() );
                device.setRelays(sourceDevice.relays, false);
            }

            String password = passwordField.getText().toString();
            // An empty password keeps the account's current one. A non-empty password must have at
            // least 10 characters and pass StringUtils.isValidPassword; for example "abc123" stops
            // the save with the short-password toast.
            if (password.length() > 0) {
                if (password.length() < 10) {
                    DialogUtils.showShortToastRes(getActivity(), R.string.form_validation_password_short_error);
                    return;
                }
                if(!StringUtils.isValidPassword(password)) {
                    DialogUtils.showShortToastRes(getActivity(), R.string.common_password_not_meeting_requirements);
                    return;
                }
                String newPassword = passwordField.getText().toString();
                if (newPassword != null) {
                    device.password = newPassword;
                }
            }
            // Default doorbell code; for non-special accounts it is replaced below by the chosen
            // accessItem's code when one is set.
            device.doorbell = String.valueOf(1);


            if (currentDevice!=null){
                try {
                    // A ConnectException while updating the minimum app version shows the update
                    // dialog and the save continues.
                    info.setMinAppVersion(context, info.minAppVersion, true);
                } catch (ConnectException e) {
                    AppUtils.showUpdateDialog(context);
                }
            }
            // An empty display name falls back to the user name and is also written back into the
            // field.
            String name = (nameField.getText().length() < 1) ? usernameField.getText().toString() : nameField.getText().toString();
            nameField.setText(name);
            device.setAdminName(nameField.getText().toString());

            if (!special) {


                // When SIP use is ticked, an empty user, password or domain stops the save and
                // asks the user through a dialog.
                if (usingSipCheckBox.isChecked() && (isEmpty(sipUserField) || isEmpty(sipPassField) || isEmpty(sipDomainField))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.alert_sip_missing_title);
                    builder.setMessage(R.string.alert_sip_missing_message)
                            .setCancelable(true)
                            .setPositiveButton(R.string.common_ok, new DialogClickListener(this, 1))
                            .setNegativeButton(R.string.common_no, new DialogClickListener(this, 0));

                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    return;
                }


                if (accessItem != null) {
                    device.doorbell = accessItem.getCode();
                }


                if (isSipEnabled()) {
                    info.isSip = true;
                    info.usingSip = usingSipCheckBox.isChecked();
                    info.sipUser = sipUserField.getText().toString();
                    info.sipPass = sipPassField.getText().toString();

                    // the device stores the domain with ';' instead of ':'
                    if (sipDomainField.getText().toString().contains(":")) {
                        String[] split = sipDomainField.getText().toString().split(":");
                        info.setSipDomain(split[0] + ";" + split[1]);
                    } else {
                        info.setSipDomain(sipDomainField.getText().toString());
                    }
                }
            }

            MultiTask multiTask = new MultiTask(this, 0);
            multiTask.execute();
        }
    }

    /**
     * Shows "doorbell missing" when no doorbell is chosen, when the choice is not in the access
     * list, or when there is no list and the edited account resolves to an empty doorbell code.
     * Otherwise it shows the formatted number when door control exists or no list applies, and the
     * raw code in the remaining case.
     */
    public final void updateDoorbellLabel() {
        String label;
        if (accessItem != null && (accessList == null || accessList.contains(accessItem))) {

            if (accessList == null && device != null && device.resolveDoorbell(info.isSipRegistrable(), info.isSip, info.hasNoSipAccount(), info.getPhoneNumberList(), info.isDoorbellPresent(), info.sipUser).length() < 1) {
                label = getString(R.string.admin_configure_doorcom_doorbell_missing);
            } else {
                if (info.hasDoorControl() || accessList == null) {
                    label = AccessItem.formatNumber(accessItem.code);
                } else {
                    label = accessItem.getCode();
                }
            }
        } else {
            label = getString(R.string.admin_configure_doorcom_doorbell_missing);
        }
        doorbellLinkText.setText(label);
    }

    public final void showCredentialsPdf(String username, String pw) {
        try {
            // The QR code holds "user:password" at 350 by 350 pixels; a null bitmap skips the PDF
            // entirely.
            Bitmap qrCode = AppUtils.encodeBarcode(username + ":" + pw, BarcodeFormat.QR_CODE, 350, 350);
            if (qrCode != null) {
                pdfFile = FenbevikUtils.exportDoorPdf(context.getString(R.string.username) + ": " + username, context.getString(R.string.password) + ": " + pw, qrCode, context);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("application/pdf");
                // The file is exposed through the app's FileProvider authority, and the read-URI
                // flag lets the viewing app open it.
                intent.setDataAndType(FileProvider.getUriForFile(context, "com.fenbevik.fenbevik.provider", pdfFile), "application/pdf");

                // The viewer starts only while the fragment is attached to an activity.
                if (getActivity() != null) {
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or opening the PDF falls back to sharing the credentials
            // directly.
            FenbevikUtils.shareCredentials(getContext(), username, pw);
        }
    }

    @Override
    public final void refreshTitleBar()
    {
        super.refreshTitleBar();

        // On return to this screen, a doorbell picked in resultFragment replaces accessItem when
        // it is an AccessItem, and the label is refreshed.
        this.updateTitleBar(true);

        if(resultFragment != null)
        {
            if(resultFragment.getSelectedDoorbell() instanceof AccessItem)
            {
                this.accessItem = (AccessItem) resultFragment.getSelectedDoorbell();
            }

            if(this.accessItem != null)
            {
                updateDoorbellLabel();
            }
        }

        //Remove the generated credentials PDF
        if (pdfFile != null)
        {
            // The PDF is deleted here, so it only exists until the title bar is next refreshed.
            pdfFile.delete();
        }

    }

    /**
     * Builds one of four fixed dialogs chosen by string resource ID; any other ID leaves the
     * builder null and shows nothing.
     */
    public final void showDialog(int languageResID)
    {
        AlertDialog.Builder builder = null;

        switch (languageResID)
        {
            case R.string.adm_userpass_text:
                builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.adm_userpass_text)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_yes, new DialogClickListener(this, 5))
                        .setNegativeButton(R.string.common_no, new DialogDismissListener(11));
                break;
            case R.string.adm_pass_text:
                builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.adm_pass_text)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_yes, new DialogClickListener(this, 4))
                        .setNegativeButton(R.string.common_no, new DialogDismissListener(10));
                break;
            case R.string.adm_usernew_videoonly:
                builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.adm_usernew_videoonly)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_yes, new DialogDismissListener(12));
                break;
            case R.string.change_pw_info:
                builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.change_pw_info)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this, 6));
                break;
        }
        if (builder != null) {
            builder.create().show();
        }
    }

    /**
     * The entered number is read by DialogClickListener2 from the EditText handed to it; cancel
     * dismisses without reading it.
     */
    public final void showNumberInputDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.cfg_lbl_tel);
        final EditText editText = new EditText(context);
        builder.setView(editText)
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok, new DialogClickListener2(this, editText, 0))
                .setNegativeButton(R.string.common_cancel, new DialogDismissListener(8));
        builder.show();

        // Focus is requested after show so the input field is active once the dialog is visible.
        editText.requestFocus();
    }



    /**
     * Switches a hidden password to visible text with the hide icon at alpha 100; when the field
     * is not in the hidden-password input type it leaves the field unchanged.
     */
    public final void togglePasswordVisibility()
    {
        if( passwordField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) )
        {
            passwordField.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_hide_password_black_24dp_with_tint, 0);
            passwordField.getCompoundDrawables()[2].setAlpha(100);
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordField.setTypeface(Typeface.DEFAULT);
        }

    }

    /**
     * Dims the SIP user, password, domain and numbers row to 40% and disables them when false;
     * restores full opacity and enables them when true.
     */
    public final void setSipFieldsEnabled(boolean b)
    {
        if (!b) {
            sipUserField.setAlpha(0.4f);
            sipPassField.setAlpha(0.4f);
            sipDomainField.setAlpha(0.4f);
            sipNumbersLayout.setAlpha(0.4f);

            sipUserField.setEnabled(false);
            sipPassField.setEnabled(false);
            sipDomainField.setEnabled(false);
            sipNumbersLayout.setEnabled(false);
        } else {
            sipUserField.setAlpha(1.0f);
            sipPassField.setAlpha(1.0f);
            sipDomainField.setAlpha(1.0f);
            sipNumbersLayout.setAlpha(1.0f);

            sipUserField.setEnabled(true);
            sipPassField.setEnabled(true);
            sipDomainField.setEnabled(true);
            sipNumbersLayout.setEnabled(true);
        }
    }

}
