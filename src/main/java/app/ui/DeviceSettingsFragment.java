/*
 * Settings screen for one intercom device. It shows the login, name, notification, relay, volume,
 * SIP and status rows, and it writes the user's edits back into the device and account models.
 * onCreateView reads the active device and its account from IntercomRegistry, binds the views and
 * hides rows that the brand or the account does not support. Row listeners call back into
 * applySetting, saveSettings and the static helpers, and applySetting redraws the notification
 * rows. saveSettings checks the form, copies it onto the model and starts a SaveTask.
 * onSaveFinished reports errors, or registers the device, starts monitoring and leaves the screen.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.action.TypedHolder;
import app.admin.BaseFragment2;
import com.fenbevik.fenbevik.R;
import app.fenbevik.core.SmartlockListController;
import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.activities.QRScan;
import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.admin.LatchingType;
import de.solnotia.intercomlib.models.admin.MotionSettings;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.view.FilteredTextWatcher;
import app.device.DemoAccountManager;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NameValuePair;
import app.device.RelayOption;
import app.device.Version;
import app.dialog.HudManager;
import app.errors.ConnectException;
import app.errors.DeviceException;
import app.errors.LicenseException;
import app.filter.FilterConstants;
import app.model.AddressResolver;
import app.model.IntercomRegistry;
import app.model.MonitorRegistry;
import settings.GeofenceFragment;
import settings.PushNotificationFragment;
import app.transport.IntArrays;
import app.util.AppUtils;
import app.util.FenbevikUtils;
import app.util.DialogUtils;
import app.util.PasswordVisibilityTouchListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceSettingsFragment extends BaseFragment2 {
    /**
     * Request code passed to startActivityForResult when the QR scanner is launched.
     * onActivityResult does not check the request code, so every result is handled the same way.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Set to true in saveSettings once its first check has passed with an existing device
     * selected. While it is false, the failure paths in onSaveFinished and showError clear
     * selectedDevice, so a failed add does not leave a half-created device selected.
     */
    public boolean deviceLoaded;
    /** Set while a save started from this screen is running. */
    public boolean submitted;
    public IntercomInfo account;
    public IntercomDevice selectedDevice;
    public Peripheral selectedPeripheral;
    public EditText usernameField;
    public EditText passwordField;
    public EditText nameField;
    public TextView doorbellLinkText, doorbellHeader, firmwareText, smartLockText, smartLocksHeader, geofenceHeader, geofenceText, notificationsHeader;
    public ImageView doorbellLinkIcon, usernameInfoIcon, qrCodeIcon, geofenceIcon;
    public TextView additionalHeader;
    public TextView additionalLinkText;
    public ImageView additionalLinkIcon;
    public TextView storeyCallHeader; public TextView storeyCallText; public View storeyCallDivider;
    public TextView manipulationHeader; public TextView manipulationText; public View manipulationDivider;
    public TextView speakerVolumeHeader;
    public TextView mobileVolumeHeader;
    public SeekBar speakerVolumeSeekBar;
    public SeekBar mobileVolumeSeekBar;
    public LinearLayout doorbellContainer;
    public LinearLayout additionalContainer;
    public LinearLayout storeyCallContainer;
    public LinearLayout manipulationContainer;
    public LinearLayout geofenceContainer;
    public LinearLayout smartLocksContainer;
    public LinearLayout speedTestContainer;
    public LinearLayout speakerVolumeContainer;
    public LinearLayout mobileVolumeContainer;
    public View notificationDivider;
    public TextView internetCheckHeader;
    public TextView internetCheckDescription;
    public RelativeLayout internetCheckContainer;
    public TextView confirmActionHeader;
    public Switch confirmActionSwitch;
    public LinearLayout advancedSettingsContainer;
    public LinearLayout sipSettingsContainer;
    public RelativeLayout sipCallerContainer;
    public TextView sipCallerDescription;
    public Switch backgroundModeSwitch;
    public RelativeLayout sipConfigContainer;
    public TextView sipPhoneNumbers;
    public TextView sipConfigDescription;
    public TextView networkStatusText;
    public String networkType;
    /**
     * Shared singleton. onResume raises launchState and onPause lowers it, so the two calls stay
     * balanced across each resume/pause cycle. For non-primary brands, refresh is called on it
     * when the view is destroyed.
     */
    public final DemoAccountManager screenSession = DemoAccountManager.getInstance();
    public RelativeLayout confirmActionContainer;
    public RelativeLayout doorAutomaticContainer;
    public Switch doorAutomaticSwitch;
    /**
     * Cancelled in onPause together with saveTask, if it is set.
     */
    public DeviceTask peripheralSyncTask;

    /**
     * Created once in onCreateView with argument 12. All three FilteredTextWatchers, on the name,
     * username and password fields, share it.
     */
    public TypedHolder callback = null;
    public boolean pendingReload = false;
    /**
     * peripheralItems holds the account's peripherals that have useDefaultRingtone set, in account
     * order. applySetting edits its entries, and saveSettings copies their ringtone and push flag
     * back onto the equal account peripherals. settingPairs keeps one ringtone/push-flag string
     * pair per listed peripheral, taken when the view is built.
     */
    public ArrayList peripheralItems, settingPairs;
    public LinearLayout peripheralContainer;
    public SmartlockListController smartLockHelper;
    public TextView macAddressText;
    public LinearLayout relayPasswordLink;
    public LinearLayout bleDevicesLink;
    public TextView bleDevicesTitle;
    public RelativeLayout rtspContainer;
    public Switch rtspSwitch;
    public LinearLayout mainRelayContainer;
    public TextView mainRelayHeader;
    public ImageView mainRelayInfoIcon;
    public TextView mainRelayText;
    public View mainRelayDivider;
    public GeofenceFragment geofenceFragment;
    /**
     * A running saveTask makes saveSettings return without starting another save. onPause and the
     * save failure paths cancel it. loadTask is started at most once, from onResume, and then
     * stays set, so later resumes do not start it again.
     */
    public LoadTask saveTask;
    public SaveTask loadTask;
    /**
     * Created anew in every onResume and stopped with shutdownNow in onPause. It is never reused
     * across a pause.
     */
    public ExecutorService executor;
    /**
     * Field contents captured at the end of onCreateView. At that point the username already
     * carries any "@" static address.
     */
    public String initialPassword, initialUsername;
    public IntercomApp intercomApp;
    public Button removeButton;
    public Button saveButton;
    /**
     * Set at the end of the first onCreateView. When the view is rebuilt later, the device and
     * account chosen the first time are kept, instead of being read again from the registry's
     * active peripheral.
     */
    public boolean viewInitialized = false;
    /**
     * Credentials read from a QR code while no device is selected. When the view is rebuilt,
     * onCreateView puts the pending username back into the username field.
     */
    public String pendingUsername = null;
    public String pendingPassword = null;

    @Override
    public void setActionBarIcon(int icon) {
        // Calls loadState on the registry with the current context before the base class handles
        // the icon.
        IntercomRegistry.getInstance().loadState(getContext());
        super.setActionBarIcon(icon);
    }

    /**
     * The base confirm action is replaced by a save. submitted is reset straight afterwards
     * because saveSettings only prepares the data and starts a SaveTask, whose result arrives
     * later in onSaveFinished. Callers that need the base behaviour without saving use
     * superConfirmSelection.
     */
    @Override
    public void confirmSelection() {
        saveSettings();

        submitted = false;
    }

    @Override
    public void onFinishRequested() {
        // Calls loadState on the registry, just as setActionBarIcon does, before the base finish
        // handling runs.
        IntercomRegistry.getInstance().loadState(getContext());
        super.onFinishRequested();
    }

    /**
     * Handles the QR scan result. The "data" extra is split on colons and must give at least two
     * parts. "abc:xyz" gives username abc and password xyz; later parts are ignored; text without
     * a colon shows the wrong-QR error. With no device selected, both values are kept as pending.
     * With a device, the scanned username must match the field, ignoring surrounding spaces, and
     * only the password is used.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Called for every result, including cancelled ones and results without data.
        MainContainerActivity.markRestartPending();

        if ((resultCode == Activity.RESULT_OK) && (imageReturnedIntent != null)) {
            // The form is marked changed before the scanned text is checked, so even a rejected
            // code counts as a change.
            setChanges(true);

            String data = null;
            if (imageReturnedIntent.getStringExtra("data") != null) data = imageReturnedIntent.getStringExtra("data");

            String[] chunks = null;
            if (data != null) chunks = data.split(":");

            if ((chunks == null) || (chunks.length <= 1)) {
                HudManager.showErrorHud(context, FenbevikUtils.getAppString(R.string.wrong_qr));

                return;
            }

            String username = chunks[0];
            String password = chunks[1];

            if (this.selectedDevice == null) {
                pendingUsername = username;
                pendingPassword = password;

                usernameField.setText(pendingUsername);
                passwordField.setText(pendingPassword);

                return;
            }

            if (!username.trim().equals((usernameField.getText().toString()).trim())) {
                HudManager.showErrorHud(context, FenbevikUtils.getAppString(R.string.settings_qr_code_wrong_user));

                return;
            }

            pendingPassword = chunks[1];

            passwordField.setText(pendingPassword);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base onCreateView call so that call works with this screen's layout. All
        // findViewById2 lookups below come after it.
        layoutId = R.layout.settings2;

        super.onCreateView(inflater, container, savedInstanceState);

        // Only the first build reads the active peripheral. Later builds keep selectedDevice and
        // account, which may have been set by a save or a QR scan in the meantime.
        if (!viewInitialized) {
            selectedDevice = (IntercomDevice) IntercomRegistry.getInstance().activePeripheral;
            if (selectedDevice != null)
                account = IntercomRegistry.getInstance().getDeviceFor(selectedDevice);
        }

        this.intercomApp = (IntercomApp) this.getAppContext();

        // Replaces this thread's StrictMode policy with one that permits everything. Disk or
        // network work done on the UI thread by code called from this screen is then neither
        // reported nor penalised.
        StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(tp);

        RelativeLayout contentLayout = (RelativeLayout) this.findViewById2(R.id.settings2_content_rl);

        // Save and remove start disabled. updateSaveButtonState, called from onResume, enables
        // both once the username length is valid. The remove button is hidden when a new device is
        // being added.
        saveButton = (Button) this.findViewById2(R.id.save);
        saveButton.setEnabled(false);

        this.removeButton = (Button) this.findViewById2(R.id.remove);
        this.removeButton.setEnabled(false);

        if (selectedDevice == null) removeButton.setVisibility(View.GONE);

        saveButton.setOnClickListener(new DeviceClickListener2(this, 2));

        if (AppUtils.isPrimaryBrand()) {
            saveButton.setVisibility(View.GONE);
        }

        removeButton.setOnClickListener(new DeviceClickListener2(this, 4));

        this.setChanges(false);

        // Builds peripheralItems as a new list holding only the account peripherals with
        // useDefaultRingtone set. Example: A(true), B(false), C(true) gives A, C. The entries to
        // drop are collected first and removed afterwards with removeAll, because removing them
        // inside the for-each loop would throw ConcurrentModificationException.
        if (account != null) {
            List peripherals = account.peripherals;

            if (peripherals != null) {
                peripheralItems = new ArrayList(peripherals);
                List<Peripheral> delete = new ArrayList<Peripheral>();

                for (Peripheral item : (ArrayList<Peripheral>) peripheralItems) {
                    if (!item.useDefaultRingtone) delete.add(item);
                }

                peripheralItems.removeAll(delete);
            }
        }
        // The doorbell, additional, storey-call, manipulation, geofence, smart-lock and main-relay
        // rows all reuse one row layout. Their header, link text and icons are therefore looked up
        // inside each row's own container, using the shared listview_1line ids.
        this.usernameInfoIcon = (ImageView) this.findViewById2(R.id.settings2_username_header_info_iv);
        this.qrCodeIcon = (ImageView) this.findViewById2(R.id.settings2_login_qrcode_iv);
        this.usernameField = (EditText) this.findViewById2(R.id.settings2_login_username_et);
        this.passwordField = (EditText) this.findViewById2(R.id.settings2_login_password_et);
        this.nameField = (EditText) this.findViewById2(R.id.settings2_name_et);
        this.notificationsHeader = (TextView) this.findViewById2(R.id.notifications_header_tv);
        this.doorbellContainer = (LinearLayout) this.findViewById2(R.id.settings2_notification_doorbell);
        this.doorbellHeader = doorbellContainer.findViewById(R.id.listview_1line_link_element_header_tv);
        this.doorbellLinkText = doorbellContainer.findViewById(R.id.listview_1line_link_element_link_tv);
        this.doorbellLinkIcon = doorbellContainer.findViewById(R.id.listview_1line_link_element_link_iv);
        this.additionalContainer = (LinearLayout) this.findViewById2(R.id.settings2_notification_additional);
        this.additionalHeader = additionalContainer.findViewById(R.id.listview_1line_link_element_header_tv);
        this.additionalLinkText = additionalContainer.findViewById(R.id.listview_1line_link_element_link_tv);
        this.additionalLinkIcon = additionalContainer.findViewById(R.id.listview_1line_link_element_link_iv);
        this.storeyCallContainer = (LinearLayout) this.findViewById2(R.id.settings2_notification_storey_call);
        this.manipulationContainer = (LinearLayout) this.findViewById2(R.id.settings2_notification_manipulation);
        this.manipulationHeader = manipulationContainer.findViewById(R.id.listview_1line_link_element_header_tv);
        this.manipulationText = manipulationContainer.findViewById(R.id.listview_1line_link_element_link_tv);
        ImageView manipulationIcon = manipulationContainer.findViewById(R.id.listview_1line_link_element_link_iv);
        this.manipulationDivider = this.findViewById2(R.id.settings2_notification_manipulation_divider);
        this.storeyCallHeader = storeyCallContainer.findViewById(R.id.listview_1line_link_element_header_tv);
        this.storeyCallText = storeyCallContainer.findViewById(R.id.listview_1line_link_element_link_tv);
        this.storeyCallDivider = this.findViewById2(R.id.settings2_notification_storey_call_divider);
        this.geofenceContainer = (LinearLayout) this.findViewById2(R.id.settings2_notification_geofence);
        this.geofenceHeader = geofenceContainer.findViewById(R.id.listview_1line_link_element_header_tv);
        this.geofenceText = geofenceContainer.findViewById(R.id.listview_1line_link_element_link_tv);
        this.geofenceIcon = geofenceContainer.findViewById(R.id.listview_1line_link_element_link_iv);
        this.speakerVolumeHeader = (TextView) this.findViewById2(R.id.settings2_speaker_device_volume_header_tv);
        this.mobileVolumeHeader = (TextView) this.findViewById2(R.id.settings2_speaker_mobile_device_volume_header_tv);
        this.speakerVolumeSeekBar = (SeekBar) this.findViewById2(R.id.settings2_speaker_device_volume_sb);
        this.mobileVolumeSeekBar = (SeekBar) this.findViewById2(R.id.settings2_speaker_mobile_device_volume_sb);
        this.confirmActionSwitch = (Switch) this.findViewById2(R.id.settings2_confirm_action_sw);
        this.confirmActionHeader = (TextView) this.findViewById2(R.id.settings2_confirm_action_header_tv);
        this.confirmActionContainer = (RelativeLayout) this.findViewById2(R.id.settings2_confirm_action_container_rl);
        this.doorAutomaticContainer = (RelativeLayout) this.findViewById2(R.id.settings2_door_automatic_container_rl);
        this.doorAutomaticSwitch = (Switch) this.findViewById2(R.id.settings2_door_automatic_sw);
        this.smartLocksHeader = (TextView) this.findViewById2(R.id.settings2_smart_locks_header_tv);
        this.smartLocksContainer = (LinearLayout) this.findViewById2(R.id.settings2_smart_locks);
        this.smartLockText = this.smartLocksContainer.findViewById(R.id.listview_1line_link_element_header_tv);
        this.speedTestContainer = (LinearLayout) this.findViewById2(R.id.settings2_speed_test_ll);
        this.findViewById2(R.id.settings2_speed_test_link);
        this.firmwareText = (TextView) this.findViewById2(R.id.firmware_tv);
        this.networkStatusText = (TextView) this.findViewById2(R.id.network_status_tv);
        this.peripheralContainer = (LinearLayout) this.findViewById2(R.id.settings2_peripheral_notification_container_ll);
        this.sipSettingsContainer = (LinearLayout) this.findViewById2(R.id.settings2_sip_settings_container_ll);
        this.sipConfigDescription = (TextView) this.findViewById2(R.id.settings2_sip_configuration_description_tv);
        this.sipConfigContainer = (RelativeLayout) this.findViewById2(R.id.settings2_sip_configuration_container_rl);
        this.sipCallerDescription = (TextView) this.findViewById2(R.id.settings2_sip_caller_description_tv);
        this.sipCallerContainer = (RelativeLayout) this.findViewById2(R.id.settings2_sip_caller_container_rl);
        this.backgroundModeSwitch = (Switch) this.findViewById2(R.id.settings2_sip_caller_background_mode_sw);
        this.internetCheckHeader = (TextView) this.findViewById2(R.id.settings2_check_internet_header_tv);
        this.internetCheckContainer = (RelativeLayout) this.findViewById2(R.id.settings2_check_internet_container_rl);
        this.internetCheckDescription = (TextView) this.findViewById2(R.id.settings2_check_internet_description_tv);
        this.advancedSettingsContainer = (LinearLayout) this.findViewById2(R.id.settings2_advanced_settings_ll);
        this.speakerVolumeContainer = (LinearLayout) this.findViewById2(R.id.settings2_speaker_device_volume_container_ll);
        this.mobileVolumeContainer = (LinearLayout) this.findViewById2(R.id.settings2_speaker_mobile_device_volume_container_ll);
        this.notificationDivider = this.findViewById2(R.id.settings2_notification_divider_v);
        this.sipPhoneNumbers = (TextView) this.findViewById2(R.id.settings2_sip_phonenumbers_tv);
        this.relayPasswordLink = (LinearLayout) this.findViewById2(R.id.settings2_relay_password_link);
        this.rtspContainer = (RelativeLayout) this.findViewById2(R.id.settings2_rtsp_rl);
        this.rtspSwitch = (Switch) this.findViewById2(R.id.settings2_rtsp_sw);
        this.mainRelayContainer = (LinearLayout) this.findViewById2(R.id.settings2_main_relay);
        this.mainRelayHeader = this.mainRelayContainer.findViewById(R.id.listview_1line_link_element_header_tv);
        this.mainRelayInfoIcon = this.mainRelayContainer.findViewById(R.id.listview_1line_link_element_info_iv);
        this.mainRelayText = this.mainRelayContainer.findViewById(R.id.listview_1line_link_element_link_tv);
        this.mainRelayDivider = this.findViewById2(R.id.settings2_main_relay_divider);
        this.macAddressText = (TextView) this.findViewById2(R.id.mac_tv);
        this.bleDevicesLink = (LinearLayout) this.findViewById2(R.id.settings2_configure_doorcom_ble_devices_title_link);
        this.bleDevicesTitle = (TextView) this.findViewById2(R.id.settings2_configure_doorcom_ble_devices_title_tv);
        // The password is masked and uses the default typeface. The hint appears only when a new
        // device is being added.
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        if (selectedDevice == null)
            passwordField.setHint(R.string.password);
        // Only the add-device form gets a clickable username info icon. For an existing device the
        // icon is hidden.
        if (selectedDevice == null) {
            this.usernameInfoIcon.setOnClickListener(new DeviceClickListener2(this, 5));
        } else {
            this.usernameInfoIcon.setVisibility(View.GONE);
        }

        // The internet subscription row appears only in white-label and reseller builds, and only
        // when a device is selected. When an expiry date is present, it is formatted as
        // day.month.year into the cfg_field_until template.
        if ((AppUtils.isWhiteLabelBrand() || AppUtils.isResellerBrand()) && selectedDevice != null) {
            if (this.account.internetAboUntil != null) {
                DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                String text = String.format(getResources().getString(R.string.cfg_field_until), df.format(this.account.internetAboUntil));
                this.internetCheckDescription.setText(text);
            }

            this.internetCheckContainer.setOnClickListener(new DeviceClickListener2(this, 6));
        } else {
            this.internetCheckHeader.setVisibility(View.GONE);
            this.internetCheckContainer.setVisibility(View.GONE);
        }

        // The SIP rows need a device whose account can register over SIP, in a white-label or
        // indoor-station build. The configuration row shows how many phone numbers the account
        // has, or the no-numbers text when there are none, and its listener receives the same
        // count. The caller row shows savedCaller, or the not-set text when it is null or empty.
        if (selectedDevice != null && account.isSipRegistrable() && (AppUtils.isWhiteLabelBrand() || AppUtils.isIndoorStationBrand())) {
            int phoneNumbers = account.getPhoneNumberList().size();
            sipConfigDescription.setText(phoneNumbers > 0 ? String.valueOf(phoneNumbers)
                    : (getResources().getString(R.string.no_tel_numbers)));
            this.sipConfigContainer.setOnClickListener(new PhoneNumberDialogClickListener(this, phoneNumbers));

            String savedCaller = this.account.savedCaller;

            if (savedCaller != null && savedCaller.length() > 0) {
                this.sipCallerDescription.setText(savedCaller);
            } else {
                this.sipCallerDescription.setText(getResources().getString(R.string.notset));
            }

            this.sipCallerContainer.setOnClickListener(new CallerPickerClickListener(this));

            this.backgroundModeSwitch.setChecked((this.account != null) && this.account.sipBackground);
            this.backgroundModeSwitch.setOnCheckedChangeListener(new SipBackgroundToggleListener(this));
        } else {
            this.sipSettingsContainer.setVisibility(View.GONE);
        }

        // Rows that need an existing device and its account. When buildRelayChoices returns
        // nothing, both the main relay row and the relay password link are hidden.
        if (account != null && selectedDevice != null) {
            ArrayList availableRelayOptions = account.buildRelayChoices(account.relayElements, account.peripherals, selectedDevice);
            if (!availableRelayOptions.isEmpty()) {
                mainRelayHeader.setText(R.string.settings_main_relay_title);
                RelayOption relayOption = selectedDevice.state;
                RelayModel relay;
                String relayName;
                // The relay name is shown unless the relay is latching and its state is 1. That
                // case, and a missing option or relay, show the "none" label.
                if (relayOption != null && (relay = relayOption.relay) != null
                        && (relay.getRelayType() == LatchingType.NONE_LATCHING || relayOption.state != 1)) {
                    relayName = relay.getName();
                } else {
                    relayName = getString(R.string.geofencing_auto_trigger_none);
                }
                mainRelayText.setText(relayName);
                mainRelayContainer.setOnClickListener(new RelayClickListener(this, 0));
                mainRelayInfoIcon.setVisibility(View.VISIBLE);
                mainRelayInfoIcon.setOnClickListener(new RelayClickListener(this, 1));
            } else {
                mainRelayContainer.setVisibility(View.GONE);
                relayPasswordLink.setVisibility(View.GONE);
            }
            // The RTSP switch mirrors visibleInList. saveSettings writes the switch back to
            // visibleInList only when RTSP is still available.
            if (account.isRtspAvailable()) {
                rtspContainer.setVisibility(View.VISIBLE);
                rtspSwitch.setChecked(selectedDevice.visibleInList && account.isRtspAvailable());
                rtspSwitch.setOnCheckedChangeListener(new CheckedChangeListener3(this, 1));
            } else {
                rtspContainer.setVisibility(View.GONE);
            }
            // Accounts without audio support lose both volume sliders. This must run before the
            // visibility count below.
            if (!account.hasAudioSupport) {
                speakerVolumeContainer.setVisibility(View.GONE);
                mobileVolumeContainer.setVisibility(View.GONE);
            }
            // Counts the advanced section's children that are still visible after the rows above
            // were hidden or shown. With one or no visible child, or when counting throws (count
            // is then set to -1), the whole section is hidden. Example: two visible children give
            // 2, and the section stays.
            int count = 0;
            try {
                for (int i = 0; i < advancedSettingsContainer.getChildCount(); i++) {
                    if (advancedSettingsContainer.getChildAt(i).getVisibility() == View.VISIBLE)
                        count++;
                }
            } catch (Exception e) {
                e.printStackTrace();
                count = -1;
            }
            if (count <= 1) {
                advancedSettingsContainer.setVisibility(View.GONE);
            }

            // The helper is created only once, from the device's smartlocks. A rebuilt view just
            // gives it the new context and does not reload its list from the device. The row text
            // is its summary of account.relais.
            if (AppUtils.isPrimaryBrand()) {
                if (this.smartLockHelper == null) {
                    smartLockHelper = new SmartlockListController(this.context, this.account, selectedDevice);
                    smartLockHelper.reloadItems(selectedDevice.smartlocks);
                } else {
                    smartLockHelper.context = this.context;
                }
                smartLockText.setText(smartLockHelper.getSummary(account.relais));
                smartLocksContainer.setOnClickListener(new DeviceClickListener2(this, 7));
            } else {
                smartLocksContainer.setVisibility(View.GONE);
                smartLocksHeader.setVisibility(View.GONE);
            }

            // The speed test row is always hidden. The automatic-door row stays visible only for
            // pinned devices.
            speedTestContainer.setVisibility(View.GONE);
            if (!selectedDevice.pinned) {
                doorAutomaticContainer.setVisibility(View.GONE);
            }
            confirmActionSwitch.setChecked(selectedDevice.confirmAction);
            confirmActionSwitch.setOnCheckedChangeListener(new CheckedChangeListener3(this, 0));
            if (AppUtils.isPrimaryBrand()) {
                TextView settings_relay_password_header_tv = relayPasswordLink.findViewById(R.id.listview_1line_link_element_header_tv);
                settings_relay_password_header_tv.setText(R.string.app_security_relay_title);
                relayPasswordLink.setOnClickListener(new DeviceClickListener2(this, 0));
            }
            // A missing firmware version puts an empty string into the doorversion template. The
            // MAC line shows the label, a colon and getDeviceSecret.
            Version version = account.getFirmwareVersion();
            this.firmwareText.setText(getResources().getString(R.string.doorversion, (version != null ? version.toString() : "")));
            String macAddress = getResources().getString(R.string.common_mac_address) + ": " + account.getDeviceSecret();
            this.macAddressText.setText(macAddress);
            updateNetworkStatus();
        } else {
            // Adding a device, or no account found for the device: every row that needs device
            // data is hidden.
            relayPasswordLink.setVisibility(View.GONE);
            confirmActionHeader.setVisibility(View.GONE);
            confirmActionContainer.setVisibility(View.GONE);
            doorAutomaticContainer.setVisibility(View.GONE);
            firmwareText.setVisibility(View.GONE);
            networkStatusText.setVisibility(View.GONE);
            macAddressText.setVisibility(View.GONE);
            smartLocksHeader.setVisibility(View.GONE);
            smartLocksContainer.setVisibility(View.GONE);
            speedTestContainer.setVisibility(View.GONE);
            advancedSettingsContainer.setVisibility(View.GONE);
            rtspContainer.setVisibility(View.GONE);
            mainRelayContainer.setVisibility(View.GONE);
            mainRelayDivider.setVisibility(View.GONE);
        }
        // Mobile gain slider, primary brand only. Progress 0..99 maps to gain 1..100, so the
        // default or stored gain of 50 sets progress 49, and the header shows "50%". saveSettings
        // and onSaveFinished read it back as progress + 1.
        if (AppUtils.isPrimaryBrand()) {
            int gain = 50;

            if (this.selectedDevice != null) gain = this.selectedDevice.gain;

            this.mobileVolumeHeader.setText(getResources().getString(R.string.gain_mobile_device) + ": " + gain + "%");
            this.mobileVolumeSeekBar.setMax(99);
            this.mobileVolumeSeekBar.setProgress(gain - 1);
            this.mobileVolumeSeekBar.setOnSeekBarChangeListener(new GainSeekBarListener(this));
        } else {
            this.findViewById2(R.id.settings2_advanced_settings_tv).setVisibility(View.GONE);
            this.mobileVolumeContainer.setVisibility(View.GONE);
            this.relayPasswordLink.setVisibility(View.GONE);
            this.smartLocksContainer.setVisibility(View.GONE);
        }

        // The speaker slider is shown when adding a device or when the account cannot register
        // over SIP, except when the doorstation app name equals the fixed name tested here. In
        // every other case the slider is hidden.
        if (((selectedDevice == null) || !account.isSipRegistrable()) &&
                !(getResources().getString(R.string.app_name_doorstation)).equalsIgnoreCase("Acme Intercom")) {
            // Without a device, p is 50. That sets progress 49, which computeSpeakerVolume turns
            // back into volume 100.
            int p = 50;

            // Inverse of the curve used in computeSpeakerVolume()
            if (selectedDevice != null) p = (int) Math.round(Math.sqrt(selectedDevice.getVolume() * 91.743 + 4555.368) - 67.17);

            // Worked numbers: stored volume 100 gives sqrt(100 × 91.743 + 4555.368) =
            // sqrt(13729.668) ≈ 117.17, minus 67.17 = 50. Volume 255 gives about 100, and volume 1
            // gives about 1. So volumes 1..255 land in the slider's 1..100 range.
            this.speakerVolumeHeader.setText(getResources().getString(R.string.cfg_sec_speacker) + ": " + p + "%");
            this.speakerVolumeSeekBar.setMax(99);
            this.speakerVolumeSeekBar.setProgress(p - 1);
            this.speakerVolumeSeekBar.setOnSeekBarChangeListener(new
                    SecondarySpeakerSeekBarListener(this));

            // The slider is disabled and dimmed to half opacity while the account is talking. Its
            // value is still read when saving.
            if ((this.selectedDevice != null) && account.isTalking()) {
                this.speakerVolumeSeekBar.setEnabled(false);
                this.speakerVolumeSeekBar.setAlpha(0.5f);
            }
        } else {
            this.speakerVolumeHeader.setVisibility(View.GONE);
            this.speakerVolumeSeekBar.setVisibility(View.GONE);
            // When the speaker slider is hidden, the notification divider is kept only for primary
            // and indoor-station brands.
            boolean supportsNotifications = (AppUtils.isPrimaryBrand(this.context.getResources())
                    || AppUtils.isIndoorStationBrand(this.context.getResources()));
            if (!supportsNotifications) {
                this.notificationDivider.setVisibility(View.GONE);
            }
        }

        // Empty for a new device. Otherwise the device's local name is shown, and the watcher
        // below limits it.
        nameField.setText((selectedDevice != null) ? selectedDevice.localName : null);

        if (this.callback == null) this.callback = new TypedHolder(this, 12);

        // The name watcher uses the modeSeven filter and a 30-character limit. This matches the
        // 30-character truncation in saveSettings and onSaveFinished.
        FilteredTextWatcher nameWatcher = new FilteredTextWatcher(new InputFilter[]{FilterConstants.modeSeven},
                new InputFilter[]{new InputFilter.LengthFilter(30)}, R.string.invalid_char_device_comment,
                this.callback, this.getActivity());
        nameField.addTextChangedListener(nameWatcher);
        // Sets masking again with the shared PasswordTransformationMethod instance, replacing the
        // instance set earlier.
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // For an existing device the field shows the deviceId, followed by "@" and the static
        // address when the account has one, e.g. "abc1234567@host". saveSettings and
        // onSaveFinished split it on "@" again. For a new device the field shows any pending QR
        // username.
        usernameField.setText((selectedDevice != null) ? selectedDevice.deviceId : pendingUsername);

        if (selectedDevice != null) {
            String staticAddress = this.account.staticAddress;
            if (staticAddress != null && staticAddress.length() > 0) {
                usernameField.setText(usernameField.getText() + "@" + this.account.staticAddress);
            }
        }

        // The username can be edited only while adding a device. The initial values are captured
        // after the field has its final text.
        usernameField.setEnabled(selectedDevice == null);
        this.initialUsername = usernameField.getText().toString();
        this.initialPassword = passwordField.getText().toString();
        this.qrCodeIcon.setOnClickListener(new DeviceClickListener2(this, 1));
        // The username watcher applies the modeFive filter, a 10-character limit and lower-casing.
        // It is not attached in white-label and reseller builds, where updateSaveButtonState
        // accepts 10 or more characters. The password watcher has no character filter and a
        // 32-character limit.
        FilteredTextWatcher mobDevWatcher = new FilteredTextWatcher(new InputFilter[]{FilterConstants.modeFive},
                new InputFilter[]{new InputFilter.LengthFilter(10), FilterConstants.lowerCaseFilter},
                R.string.invalid_char_device_comment, this.callback, this.getActivity());
        FilteredTextWatcher passWatcher = new FilteredTextWatcher(null,
                new InputFilter[]{new InputFilter.LengthFilter(32)},
                R.string.invalid_char_device_comment, this.callback, this.getActivity());

        if (!AppUtils.isWhiteLabelBrand() && !AppUtils.isResellerBrand()) {
            usernameField.addTextChangedListener(mobDevWatcher);
        }
        passwordField.addTextChangedListener(passWatcher);
        // The layout must give the password field a right-hand compound drawable (index 2),
        // because setAlpha is called on it without a null check. Alpha 100 of 255 dims it.
        Drawable d = passwordField.getCompoundDrawables()[2];
        d.setAlpha(100);

        passwordField.setOnTouchListener(new PasswordVisibilityTouchListener(this.passwordField, true));
        // Draws the notification and peripheral rows. It runs after peripheralItems and the fields
        // above are ready.
        this.refreshNotificationViews();
        this.bleDevicesTitle.setVisibility(View.GONE);
        this.bleDevicesLink.setVisibility(View.GONE);

        if (this.selectedDevice != null) {
            boolean enabled = false;
            String ringtone = null;

            if (AppUtils.isPrimaryBrand()) {
                enabled = this.selectedDevice.enabledMotionPush;
                ringtone = this.selectedDevice.ringtoneMotion;
            } else {
                enabled = this.selectedDevice.enabledManipulationPush;
                ringtone = this.selectedDevice.ringtoneManipulation;
            }

            // Snapshot of each listed peripheral's ringtone and push flag, stored as a name/value
            // pair of strings.
            if (this.peripheralItems != null) {
                this.settingPairs = new ArrayList();

                for (Peripheral peripheral : (ArrayList<Peripheral>) this.peripheralItems) {
                    this.settingPairs.add(new NameValuePair(peripheral.ringtone, String.valueOf(peripheral.registeredPush)));
                }
            }
        }

        // Gives an existing helper the context of the rebuilt view.
        if (this.smartLockHelper != null) this.smartLockHelper.context = this.context;

        viewInitialized = true;

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Closes any open progress HUD before the view goes away. Non-primary brands also trigger
        // a non-forced refresh of the shared session.
        HudManager.dismissHud();

        if (!AppUtils.isPrimaryBrand()) this.screenSession.refresh(context, false);

        super.onDestroyView();
    }

    /**
     * Static helper for listener classes. It shows a plain OK dialog saying the feature is not
     * available in demo mode.
     */
    public static void showDemoUnavailable(DeviceSettingsFragment container) {
        AlertDialog.Builder builder = new AlertDialog.Builder(container.getActivity())
                .setPositiveButton(R.string.common_ok, null);

        AlertDialog dialog = builder.create();
        dialog.setMessage(FenbevikUtils.getAppString(R.string.demo_notavailable));
        dialog.show();
    }

    /**
     * Opens the push-notification editor with the given type, ringtone and enabled state, and
     * gives it this fragment as its settings field. A null name leaves the editor's customName
     * unchanged.
     */
    public static void showPeripheralEditor(DeviceSettingsFragment container, int type, String ringtone, boolean enabled, String name) {
        PushNotificationFragment editorFragment = new PushNotificationFragment();

        if (name != null) editorFragment.customName = name;

        editorFragment.ringtone = ringtone;
        editorFragment.enabled = enabled;
        editorFragment.type = type;
        editorFragment.settings = container;
        container.showFragment(editorFragment);
    }

    /**
     * Runs the base confirmSelection without the saving override above. The private
     * invokeSuperConfirmSelection is needed because a static method cannot call super.
     */
    public static void superConfirmSelection(DeviceSettingsFragment container) {
        container.invokeSuperConfirmSelection();
    }

    /**
     * Cancels both background tasks, stops the executor created in onResume, and lowers the
     * session's launchState to match the increment made on resume.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (this.saveTask != null) this.saveTask.cancel(true);
        if (this.peripheralSyncTask != null) this.peripheralSyncTask.cancel(true);

        executor.shutdownNow();
        this.screenSession.launchState--;
    }

    /**
     * Code 3134 is the notification-permission request made in onSaveFinished. When it is granted,
     * the URL prefetch that the save skipped runs now. Code 1651 opens the QR scanner once
     * granted, passing this class's simple name as "owner", and the result returns through
     * onActivityResult. Denials do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3134) {
            boolean permissionGranted = requestCode == 3134
                    && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (permissionGranted) this.intercomApp.prefetchUrls();
        } else if (requestCode == 1651
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent qrScan = new Intent(getActivity(), QRScan.class);
            qrScan.putExtra("owner", this.getClass().getSimpleName());
            startActivityForResult(qrScan, DEFAULT_VALUE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh executor is needed because onPause shut the previous one down.
        executor = Executors.newSingleThreadExecutor();
        this.updateSaveButtonState();
        this.screenSession.launchState++;
        // Loading starts only for a selected device of a non-demo account, and only the first
        // time, because loadTask is never cleared.
        if (this.selectedDevice != null && this.account != null && !this.account.isDemoAccount() && this.loadTask == null) {
            loadTask = new SaveTask(this, 0);
            loadTask.execute();
        }
    }

    @Override
    public void refreshTitleBar() {
        super.refreshTitleBar();

        // Runs after the base refresh so that this screen's title is the one left in place.
        this.updateTitleBar(true);
        this.setTitleRes(R.string.title_settings);
    }

    /**
     * Redraws the notification rows from the current device and account. It runs at the end of
     * onCreateView and after each applySetting. Rows are only hidden or dimmed here, never made
     * visible again, so a row hidden once stays hidden until the view is rebuilt. The peripheral
     * rows are rebuilt on every call.
     */
    public void refreshNotificationViews() {
        if ((account != null) && (selectedDevice != null)) {
            // Accounts for which isTypeSix is true label the first row as an alarm. All others
            // label it as the doorbell.
            doorbellHeader.setText(FenbevikUtils.getAppString(account.isTypeSix() ? R.string.cfg_lbl_alarm : R.string.cfg_lbl_bell));

            int def = 4;

            if (AppUtils.isPrimaryBrand(this.context.getResources())) def = 1;

            String ringtoneName = context.getResources().getStringArray(R.array.ringtone_names)[def];

            if (selectedDevice != null) ringtoneName = selectedDevice.ringtone;

            // The row shows the ringtone when push is enabled and the off label otherwise. The
            // listener gets the ringtone in both cases, so turning push back on keeps the chosen
            // tone.
            if (!this.selectedDevice.enabledPush) doorbellLinkText.setText(FenbevikUtils.getAppString(R.string.common_off));
            else doorbellLinkText.setText(ringtoneName);

            doorbellContainer.setOnClickListener(new NotificationToggleListener(this, ringtoneName, 0));

            // The doorbell row is disabled and dimmed while the account is talking or has no
            // output.
            if ((this.account != null) && (this.account.isTalking() || !this.account.hasAnyOutput())) {
                doorbellContainer.setEnabled(false);

                doorbellLinkText.setAlpha(0.5f);
                doorbellHeader.setAlpha(0.5f);
                doorbellLinkIcon.setAlpha(0.5f);
            }

            boolean supportsAdditionalNotifications = (AppUtils.isPrimaryBrand(this.context.getResources())
                    || AppUtils.isIndoorStationBrand(this.context.getResources()));
            if (supportsAdditionalNotifications) {
                additionalHeader.setText(AppUtils.isPrimaryBrand() ?
                        getResources().getString(R.string.cfg_lbl_motion) :
                        getResources().getString(R.string.manipulation));

                String additionalRingtone;

                if (AppUtils.isPrimaryBrand()) {
                    additionalRingtone = selectedDevice.ringtoneMotion;
                } else {
                    additionalRingtone = selectedDevice.ringtoneManipulation;
                }

                // Shows the ringtone unless this brand's push flag is off. Primary brands use
                // enabledMotionPush, and all others use enabledManipulationPush.
                if (!(AppUtils.isPrimaryBrand() && !selectedDevice.enabledMotionPush) &&
                        !(!AppUtils.isPrimaryBrand() && !selectedDevice.enabledManipulationPush)) {
                    additionalLinkText.setText(additionalRingtone);
                } else {
                    additionalLinkText.setText(FenbevikUtils.getAppString(R.string.common_off));
                }

                additionalContainer.setOnClickListener(new NotificationToggleListener(this, additionalRingtone, 1));

                // The motion row is disabled and dimmed when firmware major 108 or later forbids
                // motion for this device, or when motion detection is not configured on the
                // account.
                if (AppUtils.isPrimaryBrand()) {
                    boolean disable = false;

                    if (account.getFirmwareVersion().isAtLeastMajor(108)) {
                        if(!selectedDevice.allowMotion) {
                            disable = true;
                        }
                    }

                    // Motion detection is set up when the extra settings say so, or else when a PIR relaxation time is set
                    boolean motionConfigured = (account.hasExtraSettings && account.extraSettings != null)
                            ? account.extraSettings.direction != 1 : account.pirRelaxationTime >= 0;

                    if (disable || !motionConfigured) {
                        additionalContainer.setEnabled(false);
                        additionalLinkText.setAlpha(0.5f);
                        additionalHeader.setAlpha(0.5f);
                        additionalLinkIcon.setAlpha(0.5f);
                    }
                }
            } else {
                notificationDivider.setVisibility(View.GONE);
                additionalContainer.setVisibility(View.GONE);
            }

            // The storey-call row needs account support. It shows defaultRingtone when calls are
            // enabled and the off label otherwise.
            if (account.storeyCallSupport) {
                String currentRingtone = selectedDevice.defaultRingtone;
                storeyCallHeader.setText(getString(R.string.common_storey_call));
                storeyCallText.setText((selectedDevice.enabledCall) ? currentRingtone : getString(R.string.common_off));
                storeyCallContainer.setOnClickListener(new NotificationToggleListener(this, currentRingtone, 2));
            } else {
                storeyCallContainer.setVisibility(View.GONE);
                storeyCallDivider.setVisibility(View.GONE);
            }

            // The tamper-alert row needs vandalism support on the account and permission on the
            // device. It edits the same ringtoneManipulation field as the non-primary additional
            // row.
            if (account.vandalismSupport && selectedDevice.allowVandalism) {
                String currentRingtone = selectedDevice.ringtoneManipulation;
                manipulationHeader.setText(getString(R.string.push_manipulation_alert_title));
                manipulationText.setText((selectedDevice.enabledManipulationPush) ? currentRingtone : getString(R.string.common_off));
                manipulationContainer.setOnClickListener(new NotificationToggleListener(this, currentRingtone, 3));
            } else {
                manipulationContainer.setVisibility(View.GONE);
                manipulationDivider.setVisibility(View.GONE);
            }

            // The geofence row is for the primary brand only. It shows sensorType when the trigger
            // is enabled for this firmware and the off label otherwise. It is dimmed and disabled
            // for firmware major 108 or later when the device lacks permission.
            if(AppUtils.isPrimaryBrand()) {
                geofenceHeader.setText(R.string.geofencing_title);

                if(!(selectedDevice.isTriggerEnabled(account.getFirmwareVersion()))) {
                    geofenceText.setText(FenbevikUtils.getAppString(R.string.common_off));
                } else {
                    geofenceText.setText(selectedDevice.sensorType);
                }

                geofenceContainer.setOnClickListener(new DeviceClickListener2(this, 3));

                if(account.getFirmwareVersion().isAtLeastMajor(108) && !selectedDevice.hasPermission(account.getFirmwareVersion())) {
                    geofenceContainer.setEnabled(false);

                    geofenceText.setAlpha(0.5f);
                    geofenceHeader.setAlpha(0.5f);
                    geofenceIcon.setAlpha(0.5f);
                }
            } else {
                geofenceContainer.setVisibility(View.GONE);
            }
        } else {
            additionalContainer.setVisibility(View.GONE);
            doorbellContainer.setVisibility(View.GONE);
            storeyCallContainer.setVisibility(View.GONE);
            storeyCallDivider.setVisibility(View.GONE);
            manipulationContainer.setVisibility(View.GONE);
            manipulationDivider.setVisibility(View.GONE);
            notificationsHeader.setVisibility(View.GONE);
            geofenceContainer.setVisibility(View.GONE);
        }

        // Clearing the container first keeps repeated calls from stacking duplicate peripheral
        // rows.
        this.peripheralContainer.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if ((this.peripheralItems != null) && (this.peripheralItems.size() > 0)) {
            int idx = 0;

            for (Peripheral peripheral : (ArrayList<Peripheral>) this.peripheralItems) {
                String title = peripheral.getDisplayLabel();
                String ringtone = peripheral.ringtone;

                // Inside the loop, idx runs from 0 to size − 1 and is always below the list size.
                // So a divider is added above every row, including the first, and the order is
                // divider then row.
                if (inflater != null) {
                    LinearLayout container = (LinearLayout) inflater.inflate(R.layout.listview_1line_link_description_element, peripheralContainer, false);
                    TextView headerView = container.findViewById(R.id.listview_1line_link_element_header_tv);
                    TextView linkView = container.findViewById(R.id.listview_1line_link_element_link_tv);
                    View divider = inflater.inflate(R.layout.listview_divider, peripheralContainer, false);
                    headerView.setText(title);
                    if (!peripheral.registeredPush) {
                        linkView.setText(FenbevikUtils.getAppString(R.string.common_off));
                    } else {
                        linkView.setText(ringtone);
                    }

                    // The listener carries the peripheral, so a later applySetting can find it
                    // again through selectedPeripheral.
                    container.setOnClickListener(new ActionClickListener4(this, peripheral, ringtone, 0));

                    if (idx < this.peripheralItems.size()) peripheralContainer.addView(divider);
                    peripheralContainer.addView(container);
                }

                idx++;
            }
        }
    }

    /**
     * Maps the speaker slider to a device volume with a quadratic curve. With no account, or with
     * a SIP-registrable one, the result is 100. With x = progress + 1: x = 1 gives round(1.4643 +
     * 0.0109 − 0.4752) = 1; x = 50 gives round(73.215 + 27.25 − 0.4752) = 100; x = 100 gives
     * round(146.43 + 109 − 0.4752) = 255. Results therefore run from 1 to 255.
     */
    public int computeSpeakerVolume() {
        int p = 100;

        if ((this.account != null) && !this.account.isSipRegistrable()) {
            double progress = this.speakerVolumeSeekBar.getProgress() + 1;
            progress = Math.round(progress * 1.4643 + 1 * (Math.pow(progress, 2)) * 0.0109 + -0.4752);
            p = (int) progress;
        }

        return p;
    }

    /**
     * Checks the form, copies it onto selectedDevice and account, and starts a SaveTask. The save
     * result comes back through onSaveFinished. Demo accounts only get a dialog. Any exception
     * thrown while preparing is caught; then submitted and saveTask are reset and
     * onSaveFinished(false, ex) reports the error.
     */
    public void saveSettings() {
        if ((account != null) && account.isDemoAccount()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(context.getResources().getString(R.string.alert_title_demoring));
            alertDialog.setMessage(context.getResources().getString(R.string.alert_message_demosave));

            alertDialog.setNegativeButton(android.R.string.no, new DialogDismissListener(20));
            alertDialog.create().show();

            return;
        }

        // Marks a save in progress. Every early return below, and the failure path, resets it.
        this.submitted = true;

        Exception ex = null;

        try {
            // "abc1234567@host" gives deviceId abc1234567 and staticAddr host. With nothing after
            // "@", staticAddr stays null. The static address is registered with AddressResolver
            // under the key that nameToMac builds from getMacPrefix of the id.
            String[] chunks = usernameField.getText().toString().split("@");
            String deviceId = chunks[0];
            String staticAddr = null;

            if ((chunks.length > 1) && (chunks[1].length() > 0)) {
                staticAddr = chunks[1];

                AddressResolver.getInstance().addHost(FenbevikUtils.nameToMac(FenbevikUtils.getMacPrefix(deviceId)), staticAddr, false);
            }

            String password = passwordField.getText().toString();
            String localName = nameField.getText().toString();
            String ringtone = "Ding Dong";
            String commentText = "";
            boolean ringtoneEnabled = true, motionEnabled = false, confirmAction = false;
            String motionRingtone = "Alarm 1";

            // Any id containing "0000" is refused, and both credential fields are cleared. On
            // every other path deviceLoaded is first reset, then set again below when a device is
            // selected.
            if (deviceId != null && deviceId.contains("0000")) {
                DialogUtils.showOkDialogRes(R.string.alert_noadmin_add, this.context);
                usernameField.setText("");
                passwordField.setText("");

                return;
            } else {
                this.deviceLoaded = false;
            }

            // For an existing device, the notification settings come from the model rather than
            // from form widgets, because applySetting writes those rows straight into
            // selectedDevice.
            if (this.selectedDevice != null) {
                this.deviceLoaded = true;
                ringtoneEnabled = this.selectedDevice.enabledPush;

                ringtone = this.selectedDevice.ringtone;

                // A device without a ringtone gets the brand's default tone name.
                if (ringtone == null) {
                    ringtone = AppUtils.isPrimaryBrand(getResources()) ? "Porch Chime" : "Ding Dong";
                }

                if (AppUtils.isPrimaryBrand()) {
                    motionEnabled = this.selectedDevice.enabledMotionPush;
                    motionRingtone = this.selectedDevice.ringtoneMotion;
                } else {
                    motionEnabled = this.selectedDevice.enabledManipulationPush;
                    motionRingtone = this.selectedDevice.ringtoneManipulation;
                }

                // Copies each listed peripheral's ringtone and push flag onto the account
                // peripherals that are equal to it. Account peripherals that are not in the
                // filtered list keep their values.
                if (this.peripheralItems != null && this.peripheralItems.size() > 0) {
                    List toUpdate = account.peripherals;

                    for (Peripheral peripheral : (List<Peripheral>) toUpdate) {
                        for (Peripheral delta : (ArrayList<Peripheral>) this.peripheralItems) {
                            if (peripheral.equals(delta)) {
                                peripheral.ringtone = delta.ringtone;
                                peripheral.registeredPush = delta.registeredPush;
                            }
                        }
                    }
                }

                TextView callerDescription;

                // The caller text is taken only when the doorstation app name equals the fixed
                // name checked here. Otherwise commentText stays empty, and the savedCaller
                // assignment below clears it.
                if ((this.context.getResources()).getString(R.string.app_name_doorstation).equalsIgnoreCase("Acme Intercom")) {
                    callerDescription = this.sipCallerDescription;

                    if (callerDescription != null) commentText = callerDescription.getText().toString();
                }

                if (this.confirmActionSwitch != null) confirmAction = this.confirmActionSwitch.isChecked();
            }

            // White-label builds always store volume 100. Other builds use the slider curve.
            int volume = 100;

            if (!AppUtils.isWhiteLabelBrand())
                volume = computeSpeakerVolume();

            // Background mode defaults to true. The switch is read only in white-label and
            // indoor-station builds, and only while the SIP section is visible.
            boolean background = true;

            if (AppUtils.isWhiteLabelBrand() || AppUtils.isIndoorStationBrand()) {
                if (this.backgroundModeSwitch != null && this.sipSettingsContainer.getVisibility() == View.VISIBLE) {
                    background = this.backgroundModeSwitch.isChecked();
                }
            }

            int gain = 50;

            if (AppUtils.isPrimaryBrand()) {
                gain = this.mobileVolumeSeekBar.getProgress() + 1;
            }

            // An empty id shows the id_toolong message, and an id ending in "0000" shows
            // username_wrong. Both return before any model is changed.
            if (deviceId.length() < 1) {
                DialogUtils.showOkDialogRes(R.string.id_toolong, this.context);
                return;
            }

            if (deviceId.endsWith("0000")) {
                DialogUtils.showOkDialogRes(R.string.username_wrong, this.context);
                return;
            }

            // A missing account is looked up for the device. If none is found, a new IntercomInfo
            // is built from the typed id.
            if (this.account == null) {
                this.account = IntercomRegistry.getInstance().getDeviceFor(this.selectedDevice);

                if (this.account == null) this.account = new IntercomInfo(deviceId);
            }

            // A new device is looked up or created under the lower-cased id and attached to the
            // account with the false flag. onSaveFinished attaches it again with true once the
            // save has succeeded.
            if (this.selectedDevice == null) {
                this.selectedDevice = IntercomRegistry.getInstance().findPeripheral(deviceId.toLowerCase());
                if (this.selectedDevice == null) this.selectedDevice = new IntercomDevice(deviceId.toLowerCase());

                this.account.addDevice(this.selectedDevice, false);
            }

            // An empty name becomes the doorstation label plus the first six characters of the id;
            // id abc1234567 gives "<label> abc123". It is written back to the field, so
            // onSaveFinished can recognise the generated name and clear it after a failed add.
            if (localName.length() < 1 && (this.selectedDevice != null) && (selectedDevice.deviceId != null)
                    && (selectedDevice.deviceId.length() >= 6)) {
                localName = getResources().getString(R.string.doorstation)
                        + " " + selectedDevice.deviceId.substring(0, 6);
            }

            this.nameField.setText(localName);

            // staticAddress is overwritten even when null, so removing "@host" from the field
            // clears it. An empty password field keeps the stored password.
            this.account.staticAddress = staticAddr;
            if (!password.isEmpty()) this.selectedDevice.password = password;

            // Names longer than 30 characters are cut to their first 30.
            this.selectedDevice.localName = ((localName == null) ? ""
                    : (localName.length() <= 30) ? localName : localName.substring(0, 30));

            // A computed volume of 0 is stored as 100.
            this.selectedDevice.volume = volume == 0 ? 100 : volume;
            this.selectedDevice.enabledPush = ringtoneEnabled;
            this.selectedDevice.ringtone = ringtone;
            this.selectedDevice.gain = gain;

            if (AppUtils.isPrimaryBrand(this.context.getResources())) {
                this.selectedDevice.enabledMotionPush = motionEnabled;
                this.selectedDevice.ringtoneMotion = motionRingtone;
            } else {
                this.selectedDevice.enabledManipulationPush = motionEnabled;
                this.selectedDevice.ringtoneManipulation = motionRingtone;
            }

            this.selectedDevice.confirmAction = confirmAction;
            this.account.savedCaller = commentText;
            this.account.sipBackground = background;

            // When the trigger is disabled for this firmware, the geofence radius is reset to 0.
            if(!(this.selectedDevice.isTriggerEnabled(account.getFirmwareVersion())))
                this.selectedDevice.geofenceRadius =0f;

            if (this.account.isRtspAvailable()) {
                this.selectedDevice.visibleInList = (rtspSwitch.isChecked() && this.account.isRtspAvailable());
            }

            // The smart-lock list comes from the helper when one exists; otherwise it is an empty
            // list.
            this.selectedDevice.smartlocks = (this.smartLockHelper != null) ? smartLockHelper.setAddButtonVisible(false) : new ArrayList();

            // If a save is already running, this call only resets submitted and starts nothing.
            // The model changes made above remain in place.
            if (this.saveTask != null && this.saveTask.getStatus() == DeviceTask.Status.RUNNING) {
                this.submitted = false;

                return;
            }

            new SaveTask(this, 1).execute();

            return;
        } catch (Exception e) {
            ex = e;
        }

        // Reached only when an exception was caught above.
        this.submitted = false;

        if (this.saveTask != null) {
            this.saveTask.cancel(true);
            this.saveTask = null;
        }

        ex.printStackTrace();

        this.onSaveFinished(false, ex);
    }

    /**
     * Called with the save outcome. On failure it shows a message chosen by exception type,
     * cancels saveTask, resets submitted and drops a not-yet-loaded device. On success it parses
     * the form again, checks that the device type fits the brand, stores the values, registers the
     * device, starts monitoring, shows the SIP, motion and external-intercom warnings, and finally
     * confirms or finishes.
     */
    public void onSaveFinished(boolean success, Exception ex) {
        if (!success) {
            // ConnectException opens the update dialog. DeviceException and LicenseException show
            // their own messages. Anything else gets a connection message whose text depends on
            // whether the device was loaded.
            if (ex instanceof ConnectException) {
                AppUtils.showUpdateDialog(this.context);
            } else if (ex instanceof DeviceException) {
                String msg = getString(R.string.settings_wrong_viewer_password_detailed);
                this.showError(msg);
            } else if (ex instanceof LicenseException) {
                String msg = getString(R.string.common_app_licence_not_valid);
                this.showError(msg);
            } else {
                // Both generic messages embed the base URL that buildBaseUrl builds from
                // url_checkonline. The wording depends on whether an existing device was being
                // saved or a new one added.
                String msg = this.deviceLoaded
                        ? (this.getResources().getString(R.string.err_login_or_connection_url,
                        AppUtils.buildBaseUrl(context, this.context.getResources().getString(R.string.url_checkonline)))) :
                        (this.getResources().getString(R.string.ds_addfailed_generic,
                                AppUtils.buildBaseUrl(context, context.getResources().getString(R.string.url_checkonline))));

                // After a failed add, the name saveSettings generated (doorstation label plus the
                // first six id characters) is cleared, so a retry generates it again from the id
                // then entered.
                if (!deviceLoaded && this.selectedDevice != null && selectedDevice.deviceId != null
                        && selectedDevice.deviceId.length() >= 6) {
                    if ((nameField.getText().toString()).equals(getResources().getString(R.string.doorstation)
                            + " " + selectedDevice.deviceId.substring(0, 6))) {
                        nameField.setText("");
                    }
                }

                showError(msg);
            }

            HudManager.dismissHud();

            if (saveTask != null) saveTask.cancel(true);

            saveTask = null;
            submitted = false;

            // A device that was being added is dropped, so the next attempt looks it up or creates
            // it again.
            if (!deviceLoaded) this.selectedDevice = null;

            return;
        }

        // The success path parses the username field again in the same way as saveSettings, so an
        // "@host" suffix becomes the account's staticAddress.
        String[] nameAndAddressChunks = usernameField.getText().toString().split("@");
        String deviceId = nameAndAddressChunks[0];
        String staticAddr = null;
        if ((nameAndAddressChunks.length > 1) && (nameAndAddressChunks[1].length() > 0)) staticAddr = nameAndAddressChunks[1];

        if (this.selectedDevice == null)
            this.selectedDevice = IntercomRegistry.getInstance().findPeripheral(
                  deviceId.toLowerCase());

        String password = this.passwordField.getText().toString();
        String localName = this.nameField.getText().toString();
        String ringtone = "Ding Dong";
        String commentText = "";

        boolean ringtoneEnabled = true, motionEnabled = false, confirmAction = false;
        String motionRingtone = "Alarm 1";

        // Reads the notification settings from the model, as saveSettings does. Without account or
        // device the defaults above are kept.
        if ((this.account != null) && (this.selectedDevice != null)) {
            this.account.staticAddress = staticAddr;

            ringtoneEnabled = this.selectedDevice.enabledPush;
            ringtone = this.selectedDevice.ringtone;

            if (ringtone == null) ringtone = AppUtils.isPrimaryBrand(getResources())
                    ? "Porch Chime" : "Ding Dong";

            if (AppUtils.isPrimaryBrand()) {
                motionEnabled = this.selectedDevice.enabledMotionPush;
                motionRingtone = this.selectedDevice.ringtoneMotion;
            } else {
                motionEnabled = this.selectedDevice.enabledManipulationPush;
                motionRingtone = this.selectedDevice.ringtoneManipulation;
            }

            TextView callerDescription;

            // Here the caller text is read for white-label builds, a different condition from the
            // app-name check in saveSettings.
            if (AppUtils.isWhiteLabelBrand()) {
                callerDescription = this.sipCallerDescription;
                if (callerDescription != null) commentText = callerDescription.getText().toString();
            }

            if (this.confirmActionSwitch != null) confirmAction = this.confirmActionSwitch.isChecked();
        }

        int volume = 100;

        if (!AppUtils.isWhiteLabelBrand()) {
            volume = this.computeSpeakerVolume();
        }

        int gain = 50;

        if (AppUtils.isPrimaryBrand()) {
            gain = mobileVolumeSeekBar.getProgress() + 1;
        }

        boolean background = true;

        if (AppUtils.isWhiteLabelBrand() || AppUtils.isIndoorStationBrand()) {
            if (this.backgroundModeSwitch != null && sipSettingsContainer.getVisibility() == View.VISIBLE)
                background = this.backgroundModeSwitch.isChecked();
        }

        // The last decimal digit of intercomTypeId decides the outcome. White-label builds accept
        // 0, 1 or 3: type 21 ends in 1 and passes, while type 12 ends in 2, so the device is
        // removed from the registry and err_add_no_tcb is shown.
        if (AppUtils.isWhiteLabelBrand()) {
            if (this.account != null) {
                int typeId = this.account.intercomTypeId % 10;

                if (typeId != 1 && typeId != 3 && typeId != 0) {
                    IntercomRegistry.getInstance().removePeripheral(this.context, selectedDevice);
                    this.showError(this.getResources().getString(R.string.err_add_no_tcb));

                    return;
                }
            }
        }

        // Reseller builds accept last digits 0, 2 or 3. Type 15 ends in 5, so the device is
        // removed and err_add_no_myi is shown.
        if (AppUtils.isResellerBrand()) {
            if (this.account != null) {
                int typeId = this.account.intercomTypeId % 10;

                if (typeId != 2 && typeId != 3 && typeId != 0) {
                    IntercomRegistry.getInstance().removePeripheral(this.context, selectedDevice);
                    this.showError(this.getResources().getString(R.string.err_add_no_myi));

                    return;
                }
            }
        }

        // Indoor-station builds accept only accounts for which isBaseType is true.
        if (AppUtils.isIndoorStationBrand()) {
            if (this.account != null) {
                if (!this.account.isBaseType()) {
                    IntercomRegistry.getInstance().removePeripheral(this.context, selectedDevice);
                    this.showError(this.getResources().getString(R.string.err_add_no_ids));

                    return;
                }
            }
        }

        ArrayList availableRelayChoices = account.buildRelayChoices(account.relayElements, account.peripherals, selectedDevice);
        ArrayList choices = RelayOption.buildList(availableRelayChoices, false, null, null);

        // A device with no relay state gets the first choice. If that relay supports latching, its
        // state is set to 2.
        if (this.selectedDevice.state == null && availableRelayChoices.size() > 0) {
            RelayOption relayOption = (RelayOption) choices.get(0);
            this.selectedDevice.state = relayOption;

            if (relayOption.relay.hasLatchingSupport()) {
                relayOption.state = 2;
            }
        }

        // The same writes as in saveSettings, repeated after the type checks, so the registered
        // device carries the final form values.
        if (!password.isEmpty()) this.selectedDevice.password = password;

        this.selectedDevice.localName = ((localName == null) ? "" : (localName.length() <= 30) ? localName : localName.substring(0, 30));

        this.selectedDevice.volume = (volume == 0 ? 100 : volume);
        this.selectedDevice.enabledPush = ringtoneEnabled;
        this.selectedDevice.ringtone = ringtone;
        this.selectedDevice.confirmAction = confirmAction;
        this.selectedDevice.gain = gain;
        this.account.savedCaller = commentText;
        this.account.sipBackground = background;

        if (AppUtils.isPrimaryBrand()) {
            this.selectedDevice.enabledMotionPush = motionEnabled;
            this.selectedDevice.ringtoneMotion = motionRingtone;
        } else {
            this.selectedDevice.enabledManipulationPush = motionEnabled;
            this.selectedDevice.ringtoneManipulation = motionRingtone;
        }

        // The device is attached with the true flag, and the account is then stored in the
        // registry with the application context.
        IntercomRegistry registry = IntercomRegistry.getInstance();

        if (this.selectedDevice != null) {
            this.account.addDevice(this.selectedDevice, true);
            registry.addDevice(this.getAppContext(), this.account);
        }

        MonitorRegistry.getInstance().startMonitor(getAppContext(), account, this.selectedDevice);
        boolean start = true;

        // On Android 13 and later, notification permission is requested with code 3134. If
        // requestPermission returns false, the prefetch waits for onRequestPermissionsResult.
        // submitAllTasks runs in either case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            start = AppUtils.requestPermission(this.getActivity(), Manifest.permission.POST_NOTIFICATIONS, 3134);
        if (start) this.intercomApp.prefetchUrls();
        this.intercomApp.submitAllTasks();

        String sipUser;
        String sipPass;
        String sipDomain;

        // When this account has complete SIP credentials, every device of another SIP-registrable
        // account with complete credentials triggers its own warning dialog. Devices with the
        // selected device's id are skipped by case-insensitive comparison.
        if (this.account.isSipRegistrable() && (sipUser = this.account.sipUser) != null
                && sipUser.length() > 0 && (sipPass = this.account.sipPass) != null && sipPass.length() > 0
                && (sipDomain = this.account.sipDomain) != null && sipDomain.length() > 0) {
            for (IntercomInfo current : (ArrayList<IntercomInfo>) registry.getDeviceList(true)) {
                for (IntercomDevice device : (ArrayList<IntercomDevice>) current.devices) {
                    if ((device.deviceId).equalsIgnoreCase(this.selectedDevice.deviceId))
                        continue;

                    if (current.isSipRegistrable() && (sipUser = current.sipUser) != null && sipUser.length() > 0
                            && (sipPass = current.sipPass) != null && sipPass.length() > 0
                            && (sipDomain = current.sipDomain) != null && sipDomain.length() > 0) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
                        alertDialog.setTitle(this.context.getResources().getString(R.string.warning));
                        alertDialog.setMessage(this.context.getResources().getString(R.string.sip_doublesipuserwarning));
                        alertDialog.setPositiveButton(android.R.string.ok, new DialogDismissListener(21));
                        alertDialog.create().show();
                    }
                }
            }
        }

        // Save bookkeeping is reset before the dialogs and the navigation below.
        this.submitted = false;
        this.setChanges(false);
        AddressResolver.getInstance().refresh(this.context);

        // App shortcuts exist from Android 7.1, so they are only updated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) AppUtils.updateShortcuts(this.context);

        // Only when a geofence screen is attached: the device's geofence is removed when the
        // trigger is disabled for this firmware, and added at the device's latitude and longitude
        // otherwise.
        if (geofenceFragment != null) {
            if (!(this.selectedDevice.isTriggerEnabled(this.account.getFirmwareVersion()))) {
                geofenceFragment.initLocationService(this.context);
                geofenceFragment.locationService.removeGeofence(this.selectedDevice.deviceId, null);
            } else {
                geofenceFragment.initLocationService(this.context);
                geofenceFragment.locationService.addGeofence(this.selectedDevice.deviceId,
                        this.selectedDevice.latitude, this.selectedDevice.longitude);
            }
        }

        // Motion counts as not configured when extra settings say direction 1, or, without extra
        // settings, when pirRelaxationTime is negative. If motion push is on anyway, the dialog
        // returns early and skips the external-intercom check and the final confirm or finish,
        // leaving the next step to its handler.
        boolean motionConfigured = true;

        if (AppUtils.isPrimaryBrand()) {
            if (account.hasExtraSettings && account.extraSettings != null) {
                MotionSettings settings = account.extraSettings;

                if (settings.direction == 1) {
                    motionConfigured = false;
                }
            } else if (account.pirRelaxationTime < 0) {
                motionConfigured = false;
            }

            if (!motionConfigured && motionEnabled) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
                alertDialog.setTitle(this.context.getResources().getString(R.string.alert_motion_disabled_title));
                alertDialog.setMessage(this.context.getResources().getString(R.string.alert_motion_disabled_message));
                alertDialog.setPositiveButton(android.R.string.ok, new DialogClickHandler(this, 1));

                alertDialog.create().show();

                return;
            }
        }

        // With external-intercom support but no manufacturer set, a notice is shown. Navigation
        // still continues below.
        if (account.welveVelSupport) {
            String extManufacturer = account.welveVelManufacturer;
            if (extManufacturer == null || extManufacturer.length() < 1) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
                alertDialog.setTitle(this.context.getResources().getString(R.string.admin_external_intercom_title));
                alertDialog.setMessage(this.context.getResources().getString(R.string.external_intercom_not_setup));
                alertDialog.setPositiveButton(android.R.string.ok, new DialogDismissListener(22));
                alertDialog.create().show();
            }
        }

        // With a selected index of 0 or more, the base confirmSelection runs directly and bypasses
        // this class's saving override. Otherwise the screen finishes.
        if ((this.selectedIndex >= 0))
            super.confirmSelection();
        else this.onFinishRequested();
    }

    /**
     * Stores a notification choice returned from a sub-screen, marks the form changed and redraws
     * the rows. The switch uses IntArrays.minusOne(entryType). Cases 0 to 5 set the doorbell,
     * motion, manipulation, one peripheral, input sensor and storey-call fields. Any other value
     * changes no field but still marks the form changed.
     */
    public void applySetting(int entryType, String ringtone, boolean enabled) {
        switch (IntArrays.minusOne(entryType)) {
            case 0:
                if (this.selectedDevice != null) {
                    this.selectedDevice.enabledPush = enabled;
                    this.selectedDevice.ringtone = ringtone;
                }

                break;
            case 1:
                if (this.selectedDevice != null) {
                    this.selectedDevice.enabledMotionPush = enabled;
                    this.selectedDevice.ringtoneMotion = ringtone;
                }

                break;
            case 2:
                if (this.selectedDevice != null) {
                    this.selectedDevice.enabledManipulationPush = enabled;
                    this.selectedDevice.ringtoneManipulation = ringtone;
                }

                break;
            case 3:
                // The peripheral is matched with equals against selectedPeripheral, and the loop
                // stops at the first match.
                if (this.selectedPeripheral != null && this.peripheralItems != null) {
                    for (Peripheral peripheral : (ArrayList<Peripheral>) this.peripheralItems) {
                        if (!this.selectedPeripheral.equals(peripheral))
                            continue;

                        peripheral.registeredPush = enabled;
                        peripheral.ringtone = ringtone;

                        break;
                    }
                }

                break;
            case 4:
                if (this.selectedDevice != null) {
                    this.selectedDevice.enabledInput = enabled;
                    this.selectedDevice.sensorType = ringtone;
                }

                break;
            case 5:
                if (this.selectedDevice != null) {
                    this.selectedDevice.enabledCall = enabled;
                    this.selectedDevice.defaultRingtone = ringtone;
                }

                break;
        }

        this.setChanges(true);
        this.refreshNotificationViews();
    }

    /**
     * Shows an error dialog titled with the device's local name, or the user label when there is
     * none. It also drops a device that was only being added.
     */
    public void showError(String msg) {
        HudManager.dismissHud();

        String username = (this.selectedDevice != null && this.selectedDevice.localName != null)
                ? this.selectedDevice.localName
                : getString(R.string.cfg_sec_user);

        DialogUtils.showConfirmDialog(this.context, msg, username, null, null);

        if (!this.deviceLoaded) this.selectedDevice = null;
    }

    /**
     * Updates the row only while both the row and its text are visible. The helper must exist,
     * which the primary-brand path in onCreateView guarantees when the row is shown.
     */
    public void updateSmartLockText() {
        if ((this.selectedDevice != null) && (this.smartLocksContainer.getVisibility() == View.VISIBLE) && (this.smartLockText.getVisibility() == View.VISIBLE)) {
            this.smartLockText.setText(this.smartLockHelper.getSummary(this.account.relais));
        }
    }

    /**
     * Enables save and remove once the username length is valid: 10 or more characters in
     * white-label and reseller builds, exactly 10 elsewhere. It never disables them, and it skips
     * the update while either field is missing. The password content is not checked.
     */
    public void updateSaveButtonState() {
        String userEntered = null;

        if (this.usernameField != null) userEntered = this.usernameField.getText().toString();

        String passwordEntered = null;

        if (this.passwordField != null) passwordEntered = this.passwordField.getText().toString();

        if ((userEntered != null) && (passwordEntered != null)) {
            boolean valid = false;

            if ((AppUtils.isResellerBrand() || AppUtils.isWhiteLabelBrand()) && (userEntered.length() >= 10)) valid = true;
            else if (userEntered.length() == 10) valid = true;

            if (valid) {
                this.saveButton.setEnabled(true);
                this.removeButton.setEnabled(true);
            }
        }
    }

    /**
     * "LAN" and "WLAN" are matched case-insensitively and fill the network template. Any other
     * non-null type keeps the previous text but still shows the view. A null type hides it.
     * Nothing happens once the fragment is detached.
     */
    public void updateNetworkStatus() {
        if (getActivity() != null) {
            if (this.networkType != null) {
                if (this.networkType.equalsIgnoreCase("LAN")) {
                    this.networkStatusText.setText(String.format(getResources().getString(R.string.network), getResources().getString(R.string.lan)));
                } else if (this.networkType.equalsIgnoreCase("WLAN")) {
                    this.networkStatusText.setText(String.format(getResources().getString(R.string.network), getResources().getString(R.string.wlan)));
                }

                this.networkStatusText.setVisibility(View.VISIBLE);
            } else {
                this.networkStatusText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lets the static superConfirmSelection reach the base implementation, which a static method
     * cannot call through super.
     */
    private void invokeSuperConfirmSelection() {
        super.confirmSelection();
    }
}
