/*
 * Admin settings screen for one intercom: it loads the device's configuration with parallel
 * AsyncTasks, fills a long scroll view from info, settings and configSync, and writes edits back
 * through a second batch of tasks. onCreateView looks up the views, then either loadDevice runs or
 * startLoading and startAccessTasks queue their tasks on the thread pool. onLoadTaskFinished waits
 * until every load task is FINISHED and no cloud schedule list is pending, then calls bindViews,
 * applySchedules and the motion setup. Saving runs validateAndSave, save and onTaskSaved, which
 * leaves the screen only when every save task finished with saveOk still set. The static
 * saveSettings makes its device requests synchronously and returns one combined result.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.fenbevik.fenbevik.R;

import admin.ble.fob.BleFobDetailFragment2;
import app.admin.InfoPanelFragment;
import app.admin.DoorbellChooserFragment;
import app.admin.ListDialogFragment;
import app.admin.ListInputDialog;
import app.admin.ListInputItem;
import app.admin.display.AdminDisplayFragment;
import app.admin.display.AdminDisplayFragment2;
import app.admin.display.AdminDisplaySmallFragment;
import app.admin.display.DisplayTilesFragment;
import app.admin.keypad.KeypadCodeCreateFragment;
import app.admin.keypad.KeypadCodeEditFragment;
import app.admin.keypad.KeypadCodeFragment;
import config.Peripheral2;
import app.admin2.AccessDetailFragment;
import app.admin2.AccessRulesFragment;
import app.admin2.AdminSimSettingsFragment;
import app.admin2.AdminTimetableFragment;
import app.admin2.CameraFragment;
import app.admin2.CloudRecordingProFragment;
import app.admin2.ModulePortsFragment;
import app.admin2.Refreshable2;
import app.admin2.RelaysFragment;
import app.admin2.SipSettingsFragment;
import app.admin2.TimetableActionsFragment;
import app.admin2.TransponderObserver;
import welvevel.ManufacturerFragment;
import app.session.CloudRecordingSession;
import app.device.DeviceSettings;
import app.device.EventType;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NameValuePair;
import app.device.PageState;
import app.device.TimeZoneData;
import app.device.ValueObserver;
import app.device.Weekdays;
import app.device2.BleModule;
import app.device2.DeviceModule;
import app.device2.DisplayModule;
import app.device2.FingerprintModule;
import app.device2.KeypadModule;
import app.device2.ModulePort;
import app.device2.MultiTenantModule;
import app.device2.QrCodeModule;
import app.dialog.HudManager;
import app.fenbevik.FenbevikStation;
import app.fenbevik.core.ScheduleType;
import app.fenbevik.core.TimetableEditor;
import app.enroll.AccessDataTask;
import app.enroll.SaveTask;
import app.enroll.StatusCheckTask;
import app.enroll.SimpleAccessTask;
import app.enroll.FinishListener;
import app.enroll.LoadTask;
import app.enroll.LoadListener;
import app.filter.FilterConstants;
import app.fingerprint.FingerprintAccessFragment;
import app.access.KeypadListAdapter;
import app.access.AccessListAdapter;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import app.model.ItemComparator;
import app.dialog.ListDialog;
import app.dialog.MotionDialog;
import app.dialog.SliderDialog;
import app.qrcode.QrCodeEditFragment;
import app.transport.IntArrays;
import app.ui.peripheral.PeripheralDetailFragment;
import app.ui.peripheral.PeripheralListFragment;
import app.util.AppUtils;
import app.util.DeviceSetupTask;
import app.util.DialogShowListener;
import app.util.DialogUtils;
import app.util.FenbevikUtils;
import app.util.StringUtils;
import fenbevik.transponder.TransponderDetailFragment;
import fenbevik.transponder.TransponderEditFragment;
import fenbevik.transponder.TransponderListFragment;
import fenbevik.transponder.TransponderManagementFragment;
import intercom.config.DeviceConfigSync;
import intercom.config.JsonCallback;
import intercom.config.CloudRecordingItem;
import intercom.config.ScheduleRequest;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.activities.QRScan;
import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralCreateFragment;
import de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralEditFragment;
import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigureDetailPeripheralFragment;
import de.solnotia.intercomlib.models.admin.AccessRule;
import de.solnotia.intercomlib.models.admin.CredentialType;
import de.solnotia.intercomlib.models.admin.DeviceModel;
import de.solnotia.intercomlib.models.admin.EnumHelpers;
import de.solnotia.intercomlib.models.admin.Manufacturer;
import de.solnotia.intercomlib.models.admin.DtmfInput;
import de.solnotia.intercomlib.models.admin.MotionSettings;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.admin.SimInfo;
import de.solnotia.intercomlib.models.admin.SipSettings;
import de.solnotia.intercomlib.models.admin.Transponder;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessToken;
import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;
import de.solnotia.intercomlib.models.admin.devicemodules.Keycode;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.view.FilteredTextWatcher;
import de.solnotia.intercomlib.view.element.MenuListElement;

import status.StatusCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AdminSettingsFragment extends BaseDeviceFragment
        implements CloudRecordingItem, FinishListener, LoadListener {
    /**
     * Static, so every instance of this class sees the same value, and the value lives on after
     * the fragment is gone.
     */
    public static IntercomDevice sharedDevice;
    public AccessListAdapter accessListAdapter;
    public ViewGroup cloudProTrialLink;
    public TextView buttonLedSelection;
    public PeripheralListFragment peripheralListFragment;
    public RelativeLayout cloudProDoorbellRow;
    public TextView notificationVersionText;
    public QrCodeEditFragment qrCodeFragment;
    public TextView cloudProDoorbellText;
    public RelativeLayout buttonSoundRow;
    public PeripheralDetailFragment peripheralFragment;
    public Switch cloudProDoorbellSwitch;
    public TextView buttonSoundSelection;
    /** The custom sound upload in progress, if any. */
    public app.enroll.CustomSoundUploadTask uploadTask;
    /**
     * Set in startLoading from the device's own id, and passed with cloudPassword to the
     * CloudRecordingSession built there.
     */
    public String cloudUser;
    public SipSettingsFragment sipSettingsFragment;
    public RelativeLayout cloudProMotionRow;
    public RelativeLayout irLightRow;
    public String cloudPassword;
    public RelaysFragment relaysFragment;
    public Switch cloudProMotionSwitch;
    public TextView irLightSelection;
    /**
     * Device users from defaultMode.loadUsers(). onCreateView closes the screen when it is empty,
     * setResultIntent edits it, and the users warning and the keycode edit screen read it.
     */
    public ArrayList users;
    public CameraFragment cameraFragment;
    public CloudRecordingProFragment cloudRecordingFragment;
    public InfoPanelFragment infoPanelFragment;
    public RelativeLayout cloudProStorageRow;
    public ViewGroup imageSettingsLink;
    public String sipRelay1;
    /**
     * When set, saveSettings sends a config update that sets qivicon-base, but only if every step
     * before it succeeded.
     */
    public boolean removeQivicon;
    public TextView cloudProStorageSelection;
    public ViewGroup doorbellScheduleLinks;
    public String sipRelay2;
    /**
     * Set through markUsersChanged. refreshTitleBar consumes it: it scrolls to the users row when
     * a user has no keycode, clears it and refreshes the warning icon.
     */
    public boolean usersChanged;
    public LinearLayout lightOnRingLayout;
    public ViewGroup sipSettingsLink;
    /**
     * The doorbell numbers or "all" that setPrivacy last accepted. bindViews derives the privacy
     * switch from it, and null counts as switched on.
     */
    public ArrayList privacyUsers;
    /**
     * The toast shown last. Each new hint cancels it first, so hints replace each other instead of
     * queueing up.
     */
    public Toast toast;
    public Switch lightOnRingSwitch;
    public ViewGroup simSettingsLink;
    public boolean lightOnRing;
    /**
     * Every task of the second load wave. createAccessTask and createLoadTask append to it
     * themselves, so the loop at the end of startAccessTasks starts theirs too.
     */
    public ArrayList accessTasks;
    public LinearLayout privacyLayout;
    public ViewGroup modulePortsLink;
    public String ownerEmail;
    public SimpleAccessTask keypadLoadTask;
    public Switch privacySwitch;
    public RelativeLayout wiegandRow;
    public boolean confirmOwnerEmail;
    public SimpleAccessTask bleLoadTask;
    public LinearLayout motionLayout;
    public TextView wiegandSelection;
    public CloudRecordingSession cloudSession;
    public SimpleAccessTask fingerprintLoadTask;
    public TextView motionHeader;
    public TextView silentModeSelection;
    /**
     * Cloud recording schedules as PageState. Ids of 1000 and above form one group, which
     * applySchedules calls pro, and lower ids form the other. defaultSchedules builds the starting
     * set, and onRequest overwrites entries by id.
     */
    public List schedules;
    public SimpleAccessTask qrCodeLoadTask;
    public Switch motionSwitch;
    public RelativeLayout silentModeRow;
    public DeviceConfigSync configSync;
    /** The firewall rules and forwarded devices, loaded with the config (see BackgroundTask 5). */
    public final StatusCallback configSource = new StatusCallback();
    /** The door controller values (doorcontroller-1 to -5) read from the device (BackgroundTask 3). */
    public DeviceSetupTask deviceSetupTask;
    /** The load of the time zones the device offers, started from the time zone row. */
    public AsyncTask detailsTask;
    public AccessDataTask keypadAccessTask;
    public TextView motionEnableText;
    public ViewGroup firmwareUpdateLink;
    public DeviceSettings settings;
    public AccessDataTask fingerprintAccessTask;
    public ViewGroup motionSettingsLink;
    public ViewGroup rebootLink;
    /**
     * Raised once per schedule request in saveSettings. onRequest counts the SAVE_SCHEDULE answers
     * in savedSchedules against it.
     */
    public int pendingScheduleSaves;
    public AccessDataTask qrCodeAccessTask;
    public LinearLayout transponderLayout;
    public ViewGroup privacySettingsLink;
    public int savedSchedules;
    public AccessDataTask bleAccessTask;
    public LinearLayout axisLayout;
    public TextView privacySettingsHeader;
    /**
     * Cleared by loadDevice. startLoading does nothing while it is false, and onLoadTaskFinished
     * binds the screen only when both this flag and loadOk hold.
     */
    public boolean loadSucceeded;
    public BackgroundTask2 peripheralsTask;
    /** Peripherals of the device and the ones still waiting to be paired, as BackgroundTask2 loaded them. */
    public ArrayList peripherals;
    /**
     * Read together with peripherals, the stations that are still waiting to be paired.
     */
    public ArrayList pendingPeripherals;
    public Switch axisSwitch;
    public ViewGroup firewallWhitelistLink;
    /**
     * Set by loadDevice. A view created after a load has already started skips loadDevice and
     * starts both task waves directly.
     */
    public boolean loadStarted;
    /** Set once bindViews has filled the screen. */
    public boolean viewsBound;
    /** Keeps the screen open after the next successful save. */
    public boolean stayOnPage;
    /** Screens showing the transponder lists, told when a list changes. */
    public final ArrayList transponderListeners = new ArrayList();
    /** Set once the cloud recording state has been fetched and the schedule list requested. */
    public boolean cloudRecordingLoaded;
    public AsyncTask pendingTask;
    public EditText axisMacField;
    public ViewGroup firewallDevicesLink;
    /**
     * These four flags hold the active state of each recording schedule as the first list load
     * found it. applySchedules captures them once, guarded by firstScheduleLoad.
     */
    public boolean proDoorbellActive;
    public SettingsAsyncTask soundTask;
    public EditText axisUrlField;
    public ImageView firewallInfoIcon;
    public boolean freeDoorbellActive;
    public StatusCheckTask simTask;
    public EditText axisUserField;
    public RelativeLayout firewallForwardRow;
    public boolean proMotionActive;
    public boolean cloudRecordingEnabled;
    public EditText axisPasswordField;
    public Switch firewallForwardSwitch;
    public boolean freeMotionActive;
    public boolean relaysConfigurable;
    public LinearLayout sipRelaysLayout;
    public LinearLayout accessModulesLayout;
    /**
     * Set in startLoading next to schedulesLoading. applySchedules clears it after it has copied
     * the initial active states.
     */
    public boolean firstScheduleLoad;
    /**
     * Name-value pairs queued by addSetting. save adds BackgroundTask 10 only when this list
     * exists and is not empty.
     */
    public ArrayList settingsChanges;
    public EditText sipRelay1Field;
    public ViewGroup timezoneLink;
    /**
     * Makes the first onCreateView load the users and start loading. A later view creation only
     * reruns onLoadTaskFinished to rebind the screen.
     */
    public boolean initialized;
    public EditText sipRelay2Field;
    public TextView timezoneSelection;
    /**
     * Set to true in startLoading before any task runs. Any load that reports failure to
     * onLoadTaskFinished clears it, and nothing sets it back until the next startLoading.
     */
    public boolean loadOk;
    /**
     * Makes the missing-owner-email alert show once per fragment, however often the load
     * completes.
     */
    public boolean ownerEmailAlertShown;
    public LinearLayout favoritesLayout;
    public ViewGroup timeBasedActionsLink;
    public Button saveButton;
    public LinearLayout favoritesElements;
    /**
     * When set, onCreateView and refreshTitleBar leave everything to the base class and bind
     * nothing of their own.
     */
    public boolean skipSetup;
    public ScrollView scrollView;
    public LinearLayout peripheralsLayout;
    /**
     * Makes the local mode notice in onLoadTaskFinished show only once.
     */
    public boolean localModeInfoShown;
    public LinearLayout mainLayout;
    public ViewGroup peripheralsLink;
    public RelativeLayout usersButton;
    public LinearLayout connectLayout;
    public List moduleList;
    public EditText ownerMailField;
    public TextView connectTitle;
    /**
     * Tasks of the first load wave. onLoadTaskFinished treats the load as done only when each of
     * them, other than the one reporting, is FINISHED.
     */
    public ArrayList loadTasks;
    public List accessList;
    public RelativeLayout ownerMailRow;
    public RelativeLayout loxoneRow;
    /**
     * Tasks of the current save. Rebuilt by each save, and read by onTaskSaved to tell when all of
     * them have ended.
     */
    public ArrayList saveTasks;
    public LinearLayout welveVelLayout;
    public RelativeLayout onvifRow;
    /**
     * save sets it to true, and any task that reports failure to onTaskSaved clears it.
     */
    public boolean saveOk;
    public TextView manufacturerText;
    public Switch onvifSwitch;
    public boolean dataChanged;
    public TextView intercomTypeText;
    public ViewGroup substreamLink;
    /**
     * True from the LIST_SCHEDULES request in startLoading until onRequest handles the answer.
     * While it is set, onLoadTaskFinished does not bind the screen.
     */
    public boolean schedulesLoading;
    public LinearLayout welveVelLink;
    public RelativeLayout sddpRow;
    public List manufacturers;
    public LinearLayout deviceTitleLayout;
    public Switch sddpSwitch;
    public Manufacturer manufacturer;
    public EditText deviceTitleField;
    public ViewGroup qiviconLink;
    public DeviceModel deviceModel;
    public LinearLayout cloudRecordingLayout;
    public RelativeLayout homekitRow;
    public MotionDialog motionDialog;
    public ImageView cloudFreeInfoIcon;
    public Switch homekitSwitch;
    public Uri selectedUri;
    public TextView cloudFreeDoorbellText;
    public RelativeLayout ntpRow;
    public RelativeLayout cloudFreeDoorbellRow;
    public EditText ntpField;
    public AccessListAdapter accessItemAdapter;
    /** List screen of the keypad codes of the module opened last. */
    public KeypadListAdapter keypadAdapter;
    public Switch cloudFreeDoorbellSwitch;
    public ViewGroup relaysLink;
    public ModulePortsFragment modulePortsFragment;
    public RelativeLayout cloudFreeMotionRow;
    public ViewGroup touchDisplayLayout;
    public AdminSimSettingsFragment simSettingsFragment;
    public Switch cloudFreeMotionSwitch;
    public MenuListElement touchGeneral;
    public AccessRulesFragment accessRulesFragment;
    public RelativeLayout cloudFreeStorageRow;
    public MenuListElement touchWelcome;
    public AdminDisplayFragment2 displayFragment;
    public TextView cloudFreeStorageSelection;
    public MenuListElement touchScreenSaver;
    public ListDialogFragment listDialogFragment;
    public LinearLayout cloudProLayout;
    public LinearLayout infoPanelLink;
    public KeypadCodeCreateFragment keycodeCreateFragment;
    public ImageView cloudProInfoIcon;
    public RelativeLayout notificationVersionRow;
    public KeypadCodeEditFragment keycodeEditFragment;
    public ImageView notificationVersionInfoIcon;
    public RelativeLayout buttonLedRow;
    /**
     * The HTTP settings (enabled, mac, url, user, password) that bindViews shows. saveSettings
     * replaces it with a fresh snapshot from info after a successful save.
     */
    public DeviceSetupTask axisSettings = new DeviceSetupTask();
    /**
     * The four maps below are keyed by CredentialType: the loaded transponder lists, the entries
     * touched locally since the last load, the LoadTask of each type, and its ConnectionLoadTask
     * poller.
     */
    public final HashMap transponders = new HashMap<>();
    public final HashMap changedTransponders = new HashMap<>();
    public final HashMap transponderTasks = new HashMap<>();
    public final HashMap transponderStatusTasks = new HashMap<>();
    /** Users of each credential type, as loaded by the ConnectionLoadTask of that type. */
    public final HashMap membersByOwner = new HashMap<>();
    /**
     * Maps each cloud recording Switch to the PageState it controls. bindScheduleRow fills it, and
     * the storage duration pickers, their labels and updateScheduleStates read it.
     */
    public final HashMap schedulesBySwitch = new HashMap<>();
    /**
     * Kept in a field so bindViews can remove and re-add the same watcher around setText.
     */
    public final TextChangeWatcher2 ownerMailWatcher = new TextChangeWatcher2(this, 1);
    /**
     * One watcher instance is shared by all four HTTP setting fields.
     */
    public final TextChangeWatcher2 axisWatcher = new TextChangeWatcher2(this, 2);

    /**
     * Opens a ListInputDialog prefilled with one row per entry of list, with AllowedUsersListener
     * as its listener. Each row's text watcher applies USER_FILTER and a 500 character limit, and
     * shows the 2-byte-limit message on bad input.
     */
    public static void showAllowedUsersDialog(SipSettingsFragment fragment, ArrayList list, FragmentActivity activity) {
        ListInputDialog dialog = new ListInputDialog();
        dialog.title = fragment.getContext().getString(R.string.admin_sip_settings_allow_incoming_calls_user);
        AllowedUsersListener listener = new AllowedUsersListener(fragment);
        String hint = fragment.getContext().getString(R.string.admin_sip_settings_allow_incoming_calls_user_hint);
        fragment.getContext();
        InputFilter[] filters = {FilterConstants.USER_FILTER};
        InputFilter[] lengthFilters = {new InputFilter.LengthFilter(500)};
        FilteredTextWatcher watcher = new FilteredTextWatcher(filters, lengthFilters,
                R.string.common_invalid_input_2byte_limit, null, activity);
        dialog.listener = listener;
        dialog.items = new ArrayList<>();
        // list must hold only Strings; any other element fails the cast while the rows are being
        // built.
        for (String user : (ArrayList<String>) list) {
            dialog.items.add(new ListInputItem(user));
        }
        dialog.hint = hint;
        dialog.watcher = watcher;
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Builds the station's detail screen by reflection: the class name is the package of
     * ConfigureDetailPeripheralFragment plus "ConfigureDetail", the peripheral's simple class name
     * and "Fragment". A peripheral class named Gate gives ConfigureDetailGateFragment in that
     * package. Any failure, such as no such class, a class of the wrong type or no usable
     * no-argument constructor, is printed and nothing opens.
     */
    public static void openPeripheralDetail(AdminSettingsFragment fragment, Peripheral peripheral, Peripheral2 station,
            boolean editable, IntercomInfo info) {
        try {
            // the detail fragment class is looked up by the peripheral's class name
            ConfigureDetailPeripheralFragment detail = (ConfigureDetailPeripheralFragment) Class.forName(ConfigureDetailPeripheralFragment.class
                    .getPackage().getName() + ".ConfigureDetail" + peripheral.getClass().getSimpleName() + "Fragment")
                    .newInstance();
            // An editable detail is a station just added, which has nothing to delete yet.
            detail.peripheral = peripheral;
            detail.isNew = editable;
            detail.config = station;
            detail.currentUser = info;
            // A session is looked up only for a FenbevikStation when info is given, using the
            // station's user; otherwise detail.session keeps whatever the new fragment set.
            if (station instanceof FenbevikStation && info != null) {
                detail.session = IntercomRegistry.getInstance().findPeripheral(((FenbevikStation) station).user);
            }
            fragment.connectPeripheral(detail, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The names the settings row listeners use for the members below. */
    public static void showLockedSwitchDialog(AdminSettingsFragment fragment, Switch toggle, boolean first,
            boolean second, boolean third) {
        showCloudDeletionWarning(fragment, toggle, first, second, third);
    }

    /**
     * Forwards unchanged to onCloudRecordingToggled.
     */
    public static void applyRecordingSwitch(AdminSettingsFragment fragment, Switch toggle, boolean free) {
        onCloudRecordingToggled(fragment, toggle, free);
    }

    /**
     * Forwards unchanged to openPeripheralDetail.
     */
    public static void selectDoorbell(AdminSettingsFragment fragment, Peripheral peripheral, Peripheral2 station,
            boolean editable, IntercomInfo info) {
        openPeripheralDetail(fragment, peripheral, station, editable, info);
    }

    /**
     * Refreshes only the users warning icon.
     */
    public final void updateLinkIndicators() {
        updateUsersWarning();
    }

    /**
     * This and isAccessCheckEnabled both answer from usesKeycodes(), so they cannot differ.
     */
    public final boolean isAccessEnabled() {
        return usesKeycodes();
    }

    public final boolean isAccessCheckEnabled() {
        return usesKeycodes();
    }

    /**
     * Runs the device side of a save synchronously through defaultMode and returns whether every
     * step succeeded. Most steps check success first, so a failure stops the requests that follow
     * it. The cloud schedule requests, the config sync save, the display and relay requests are
     * sent regardless, and only the access rules step returns early, on an IOException.
     */
    public static boolean saveSettings(AdminSettingsFragment fragment) {
        ArrayList list = new ArrayList<>();
        boolean cloudEnabled = fragment.cloudRecordingEnabled;
        DoorcomClient client = BaseDeviceFragment.defaultMode;
        boolean success;
        // With cloud recording on, this branch makes no request and leaves success true.
        if (cloudEnabled && fragment.info.hasCloudRecording()) {
            if (fragment.cloudRecordingLayout != null) {
                if (fragment.cloudFreeDoorbellSwitch.isChecked() && !fragment.cloudFreeMotionSwitch.isChecked()) {
                    list.add("motion");
                } else if (!fragment.cloudFreeMotionSwitch.isChecked() || fragment.cloudFreeDoorbellSwitch.isChecked()) {
                    if (fragment.cloudFreeMotionSwitch.isChecked() && fragment.cloudFreeDoorbellSwitch.isChecked()) {
                        list.clear();
                    } else {
                        list.add("all");
                    }
                } else {
                    list.add("1");
                }
            }
            success = true;
        } else if (!fragment.cloudRecordingEnabled) {
            int count = fragment.info.numDoorbells;
            if (count > 1 && count <= 10) {
                for (int i = 1; i <= fragment.info.numDoorbells; i++) {
                    if (!fragment.privacySwitch.isChecked()) {
                        list.add(String.valueOf(i));
                    }
                }
            } else if (!fragment.privacySwitch.isChecked()) {
                list.add("all");
            }
            success = true;
            try {
                success = client.setPrivacy(fragment.context, fragment.device, fragment.info, list);
                if (success) {
                    // Cached only when the device accepted the list, so bindViews shows what was
                    // really stored.
                    fragment.privacyUsers = list;
                }
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        } else {
            success = true;
        }
        // Light-on-ring is sent only on small, non-TV screens for supported models whose MAC has
        // the special prefix, and only when the earlier steps succeeded.
        boolean largeScreen = AppUtils.isLargeScreen(fragment.context.getResources());
        if (!largeScreen && IntercomInfo.isSupportedModel(fragment.info.modelName) && !AppUtils.isTelevision(fragment.context.getResources())
                && FenbevikUtils.isSpecialMacPrefix(fragment.info.getMacAddress())) {
            if (success) {
                try {
                    success = client.setLightOnRing(fragment.context, fragment.device, fragment.info,
                            fragment.lightOnRingSwitch.isChecked());
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
            } else {
                success = false;
            }
        }
        if (AppUtils.isFullVersion()) {
            // Without feature 99 the older motion values are written: a relaxation time of 10 when
            // motion is on, -1 when it is off or unknown, and a trigger time of 0. The save itself
            // is skipped once success is false.
            if (!fragment.configSync.info.getFirmwareVersion().hasFeature(99)) {
                try {
                    IntercomInfo info = fragment.info;
                    ValueObserver motionValue = fragment.settings.motionValue;
                    Object value;
                    boolean motionEnabled;
                    // A missing observer or a null value counts as motion off, which gives a
                    // relaxation time of -1.
                    if (motionValue != null && (value = motionValue.value) != null) {
                        motionEnabled = (Boolean) value;
                    } else {
                        motionEnabled = false;
                    }
                    info.pirRelaxationTime = !motionEnabled ? -1 : 10;
                    IntercomInfo current = fragment.info;
                    current.pirTriggerTime = 0;
                    success = success && client.saveMotionSettings(fragment.context, current, fragment.device);
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
            }
            // One SAVE_SCHEDULE request goes out per schedule whatever success is; these answers
            // come back through onRequest and do not change the value returned here.
            if (fragment.info.hasCloudRecording() && !fragment.info.localMode) {
                for (PageState schedule : (List<PageState>) fragment.schedules) {
                    fragment.pendingScheduleSaves++;
                    CloudRecordingSession session = fragment.cloudSession;
                    LinkedHashMap map = new LinkedHashMap<>();
                    map.put("action", "update");
                    map.put("schedID", String.valueOf(schedule.id));
                    map.put("always", String.valueOf(1));
                    Weekdays days = schedule.days;
                    // weekdays as a bit mask
                    int week;
                    // Sunday is bit 0 and Saturday bit 6. Monday, Wednesday and Friday give 2 + 8
                    // + 32 = 42, and every day gives 127. onRequest decodes the same bits.
                    if (days.sunday) {
                        week = 1;
                    } else {
                        week = 0;
                    }
                    if (days.monday) {
                        week += 2;
                    }
                    if (days.tuesday) {
                        week += 4;
                    }
                    if (days.wednesday) {
                        week += 8;
                    }
                    if (days.thursday) {
                        week += 16;
                    }
                    if (days.friday) {
                        week += 32;
                    }
                    if (days.saturday) {
                        week += 64;
                    }
                    map.put("week", String.valueOf(week));
                    map.put("active", String.valueOf(IntArrays.minusOne(schedule.state) != 1 ? 0 : 1));
                    // Only a fallback: the installed package's versionName replaces it unless the
                    // lookup throws NameNotFoundException.
                    String version = "v1.1.218";
                    try {
                        Context appContext = IntercomApp.appContext;
                        version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {}
                    map.put("appversion", version);
                    // Schedules with an id below 1000 are sent with video 1 and the others with 0.
                    map.put("video", String.valueOf(schedule.id < 1000 ? 1 : 0));
                    map.put("eventtype", CloudRecordingSession.eventTypeName(null, schedule.events));
                    // duration is sent as stored. The storage pickers read it as milliseconds, so
                    // 3 days is sent as 259200000.
                    map.put("storageduration", String.valueOf(schedule.duration));
                    session.request(map, new JsonCallback(session, 0), ScheduleRequest.SAVE_SCHEDULE);
                }
            }
        }
        // Skipped, and the save counted as failed, when an earlier step failed. Only HTTP 200
        // counts as success.
        if (fragment.removeQivicon) {
            if (success) {
                IntercomDevice device = fragment.device;
                IntercomInfo info = fragment.info;
                Context context = fragment.context;
                try {
                    success = client.request(context, device.deviceId, device.password,
                            "/local/Doorcom/config.cgi?action=update&qivicon-base=+", info.getAddress())
                            .getResponseCode() == 200;
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
            } else {
                success = false;
            }
        }
        // Both SIP relay values are sent in turn. The second is skipped once the first fails, and
        // an IOException from either one fails the save.
        if (fragment.info.isSip && AppUtils.isSipVariant()) {
            try {
                if (success) {
                    String relay = fragment.sipRelay1Field.getText().toString();
                    IntercomDevice device = fragment.device;
                    success = client.setSipRelay(1, fragment.context, relay, device.deviceId, device.password,
                            fragment.info.getAddress());
                } else {
                    success = false;
                }
                if (success) {
                    String relay = fragment.sipRelay2Field.getText().toString();
                    IntercomDevice device = fragment.device;
                    success = client.setSipRelay(2, fragment.context, relay, device.deviceId, device.password,
                            fragment.info.getAddress());
                } else {
                    success = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        }
        // The HTTP settings are saved only when user, password and URL are all non-empty; the MAC
        // may be empty. Otherwise this block leaves success as it was.
        if (AppUtils.isAxisVariant()) {
            String user = fragment.axisUserField.getText().toString();
            String password = fragment.axisPasswordField.getText().toString();
            String url = fragment.axisUrlField.getText().toString();
            String mac = fragment.axisMacField.getText().toString();
            boolean enabled = fragment.axisSwitch.isChecked();
            if (user != null && password != null && url != null && user.length() > 0 && password.length() > 0
                    && url.length() > 0) {
                IntercomInfo info = fragment.info;
                info.axisUrl = url;
                info.axisUser = user;
                info.axisPassword = password;
                info.axisMac = mac;
                try {
                    success = success && client.saveAxisSettings(fragment.context, info, fragment.device);
                    if (success) {
                        IntercomInfo current = fragment.info;
                        DeviceSetupTask axis = new DeviceSetupTask();
                        axis.enabled = current.axisEnabled;
                        axis.mac = current.axisMac;
                        axis.url = current.axisUrl;
                        axis.user = current.axisUser;
                        axis.password = current.axisPassword;
                        // After a successful save the shown snapshot is rebuilt from info, so a
                        // later bindViews shows the saved values.
                        fragment.axisSettings = axis;
                        // The active device entry in the registry gets the same values plus the
                        // switch state and is persisted; when there is no active entry this part
                        // is skipped.
                        IntercomInfo stored = IntercomRegistry.getInstance().getActiveDevice(true);
                        if (stored != null) {
                            stored.axisUser = user;
                            stored.axisMac = mac;
                            stored.axisPassword = password;
                            stored.axisUrl = url;
                            stored.axisEnabled = enabled;
                            IntercomRegistry.saveHttpSettings(fragment.context, stored);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
            }
        }
        fragment.ownerMailField.getText().toString();
        IntercomInfo info = fragment.info;
        // In local mode the owner email is not sent. Status 200 stores ownerEmail in the client's
        // shared preferences, 400 posts UiRunnable 0 and still counts as success, and any other
        // status fails the save.
        if (!info.localMode) {
            try {
                if (false) {
                    throw new IOException();
                }
                int status = client.saveOwnerEmail(fragment.context, info, fragment.device,
                        fragment.ownerMailField.getText().toString());
                if (status == 200) {
                    SharedPreferences.Editor editor = fragment.context.getSharedPreferences(DoorcomClient.class.getName(), 0).edit();
                    editor.putString("owneremail", fragment.ownerEmail);
                    editor.apply();
                } else if (status == 400) {
                    // Posted through the main looper so the follow-up runs on the UI thread,
                    // whichever thread calls this method.
                    new Handler(Looper.getMainLooper()).post(new UiRunnable(fragment, 0));
                }
                success = success && (status == 200 || status == 400);
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        }
        try {
            // The config sync's own pending values are saved on every call. An IOException fails
            // the save, but the steps after it still run.
            fragment.configSync.saveConfig();
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        DisplayModule display = fragment.info.getDisplayModule();
        // The display screen's general settings (copied into the display module when it closes)
        // go back with the hub's save, as the other display screens send theirs (KeypadCheckTask).
        if (fragment.displayFragment != null && display != null) {
            IntercomDevice device = fragment.device;
            try {
                // Sent with a 30 second timeout even when success is already false. The result is
                // true only for HTTP 200 with all earlier steps successful.
                success = client.openConnectionWithTimeout(device.deviceId, device.password,
                        DoorcomClient.appendQuery("/local/Doorcom/keypad.cgi", display.buildSettingsParams()), 30000,
                        fragment.context, null, 1, fragment.info.isCloudRecordingAllowed()).getResponseCode() == 200 && success;
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        }
        RelaysFragment relaysFragment = fragment.relaysFragment;
        // The relays go back only when the relay screen handed a change to the hub, under the
        // output keys the account answers report them with (as a door controller's settings).
        if (relaysFragment != null && relaysFragment.adapter != null && relaysFragment.hasChanges()) {
            // Each key carries the values of every relay in info.relayElements in one parameter.
            // Names are added only when the first relay has a real name.
            List<RelayModel> relays = fragment.info.relayElements;
            LinkedHashMap params = new LinkedHashMap<>();
            params.put("outputtriggertimes", RelayModel.getTriggerTimes(relays));
            params.put("outputdefaultstates", RelayModel.getTriggerDirections(relays));
            params.put("outputtoggle-modes", RelayModel.getToggleModes(relays));
            if (relays.size() > 0 && relays.get(0).getRealName() != null) {
                params.put("outputnames", RelayModel.getNames(relays));
            }
            try {
                fragment.configSync.postParams(params, "/local/Doorcom/config.cgi?action=update");
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        }
        AccessRulesFragment rulesFragment = fragment.accessRulesFragment;
        // Rules are saved only when the rules screen marked a change and info holds a rule list.
        // An IOException here returns false at once.
        if (rulesFragment != null && rulesFragment.state.changed) {
            IntercomInfo current = fragment.info;
            List rules = current.accessRules;
            if (rules != null) {
                try {
                    BaseDeviceFragment.defaultMode.saveAccessRules(rules, current.peripherals, fragment.device, current,
                            fragment.context);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return success;
    }

    /**
     * Shows a confirm dialog that cannot be dismissed with back or outside touches. Cancel passes
     * the switch to NoOpClickListener mode 4; Continue passes the switch and the three flags to
     * CloudRecordingSwitchListener.
     */
    public static void showCloudDeletionWarning(AdminSettingsFragment fragment, Switch toggle, boolean first,
            boolean second, boolean third) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
        builder.setTitle(fragment.getString(R.string.admin_configure_doorcom_cloudrecording_deletion_warning_title))
                .setCancelable(false)
                .setMessage(fragment.getString(R.string.admin_configure_doorcom_cloudrecording_deletion_warning))
                .setNegativeButton(R.string.common_cancel, new NoOpClickListener(toggle, 4))
                .setPositiveButton(R.string.common_continue,
                        new CloudRecordingSwitchListener(fragment, toggle, first, second, third));
        builder.create().show();
    }

    /**
     * When the switch has just been turned on and no active schedule of its group exists, shows a
     * hint toast and cancels any earlier one. free matches schedules with an id of 1000 or more,
     * and the other group matches lower ids. For example, with free true and only a schedule of id
     * 1 active, nothing matches and the free hint shows. Both switch pairs are then written into
     * the schedules' states, whether the switch is on or off.
     */
    public static void onCloudRecordingToggled(AdminSettingsFragment fragment, Switch toggle, boolean free) {
        if (toggle.isChecked()) {
            boolean found = false;
            for (PageState schedule : (List<PageState>) fragment.schedules) {
                if (free && schedule.id >= 1000 && schedule.isActive()
                        || !free && schedule.id < 1000 && schedule.isActive()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                Toast current = fragment.toast;
                FragmentActivity activity;
                int message;
                if (free) {
                    if (current != null) {
                        current.cancel();
                    }
                    activity = fragment.getActivity();
                    message = R.string.admin_configure_doorcom_cloudrecording_free_notify_enabled;
                } else {
                    if (current != null) {
                        current.cancel();
                    }
                    activity = fragment.getActivity();
                    message = R.string.admin_configure_doorcom_cloudrecording_pro_notify_enabled;
                }
                fragment.toast = DialogUtils.showToastRes(message, activity);
            }
        }
        fragment.updateScheduleStates(fragment.cloudFreeMotionSwitch, fragment.cloudFreeDoorbellSwitch);
        fragment.updateScheduleStates(fragment.cloudProMotionSwitch, fragment.cloudProDoorbellSwitch);
    }

    /**
     * Lists the module's port items with a "none" entry inserted first. A lockable keypad with a
     * non-empty keypadLayout preselects that code; anything else preselects "none". DeviceManager
     * mode 0 receives the choice together with the "none" label.
     */
    public static void showDefaultKeycodeDialog(AdminSettingsFragment fragment, KeypadModule module) {
        DoorbellChooserFragment dialog = new DoorbellChooserFragment();
        dialog.resumeMessage = fragment.getString(R.string.admin_configure_doorcom_keypadsettings_default_keycode);
        ArrayList list = new ArrayList<>(module.portItems);
        String none = fragment.getString(R.string.none);
        AccessItem noneItem = new AccessItem(none);
        list.add(0, noneItem);
        dialog.items = list;
        dialog.comparator = AccessItem.COMPARATOR;
        // A lockable keypad holds the default code in keypadLayout.
        boolean hasDefault = module.lockable;
        String defaultCode = hasDefault ? module.keypadLayout : null;
        dialog.setSelectedDoorbell(defaultCode != null && !"".equals(defaultCode) ? new AccessItem(defaultCode) : noneItem);
        dialog.listener = new DeviceManager(fragment, none, module, 0);
        fragment.connectPeripheral(dialog, null);
    }

    /**
     * Request code 3 routes the scan result to onActivityResult, which passes it on to
     * qrCodeFragment. The owner extra carries this class's simple name.
     */
    public static void startQrScan(AdminSettingsFragment fragment) {
        Intent intent = new Intent(fragment.context, QRScan.class);
        intent.putExtra("owner", fragment.getClass().getSimpleName());
        fragment.startActivityForResult(intent, 3);
    }

    /**
     * Binds the storage duration picker of one group. The schedule mapped to the doorbell switch
     * is used when there is one, else the motion switch's; with neither, nothing is bound. free
     * offers 1 to 7 days plus a 0 entry, the other group 1 to 7. Any exception is printed and
     * leaves the row unbound.
     */
    public final void bindStorageDuration(boolean free) {
        try {
            int selected = 0;
            Integer[] days;
            Switch doorbellSwitch;
            Switch motionSwitch;
            RelativeLayout row;
            if (free) {
                days = new Integer[]{1, 2, 3, 4, 5, 6, 7, 0};
                doorbellSwitch = this.cloudFreeDoorbellSwitch;
                motionSwitch = cloudFreeMotionSwitch;
                row = this.cloudFreeStorageRow;
            } else {
                days = new Integer[]{1, 2, 3, 4, 5, 6, 7};
                doorbellSwitch = cloudProDoorbellSwitch;
                motionSwitch = cloudProMotionSwitch;
                row = cloudProStorageRow;
            }
            HashMap bySwitch = this.schedulesBySwitch;
            Switch key;
            if (bySwitch.get(doorbellSwitch) != null) {
                key = doorbellSwitch;
            } else {
                key = motionSwitch;
            }
            if (bySwitch.get(key) != null) {
                ListDialog dialog = new ListDialog();
                dialog.scrollable = true;
                dialog.title = getString(R.string.admin_configure_doorcom_cloudrecording_days_to_save_title);
                Context context = this.context;
                String[] labels = new String[days.length];
                for (int i = 0; i < days.length; i++) {
                    labels[i] = StringUtils.getStringByName(context, "admin_configure_doorcom_cloudrecording_days_" + days[i]);
                }
                dialog.items = labels;
                // duration is in milliseconds: 259200000 / 86400000 = 3, which selects index 2. A
                // value that is not in the table leaves index 0 selected.
                int storedDays = ((PageState) bySwitch.get(key)).duration / 86400000;
                for (int i = 0; i < days.length; i++) {
                    if (storedDays == days[i].intValue()) {
                        selected = i;
                        break;
                    }
                }
                dialog.select(selected);
                // The observer gets the same days table, so a chosen index maps back to its number
                // of days.
                dialog.addObserver(new IntervalObserver(this, doorbellSwitch, days, motionSwitch));
                DialogUtils.bindSingleChoicePicker(row, dialog, getActivity().getFragmentManager());
                updateStorageDurationLabels();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the motion dialog only with the full version, feature 99 and a motion sensor.
     * Sensitivity and frequency come from settings, the allowed range is 2 to 5, and the zone grid
     * in settings is fixed at 4 columns by 3 rows.
     */
    public final void setupMotionDialog() {
        if (AppUtils.isFullVersion() && configSync.info.getFirmwareVersion().hasFeature(99) && hasMotion()) {
            motionDialog = new MotionDialog();
            getString(R.string.title_settings);
            ValueObserver motionValue = settings.motionValue;
            if (motionValue != null) {
                Object value = motionValue.value;
                if (value != null) {
                    Boolean enabled = (Boolean) value;
                }
            }
            motionDialog.area = settings.getMotionSettings();
            getString(R.string.admin_motion_title_base);
            motionDialog.zonesTitle = getString(R.string.common_zones);
            motionDialog.sensitivityTitle = getString(R.string.common_sensitivity);
            motionDialog.frequencyTitle = getString(R.string.admin_motion_alarm_frequency);
            MotionDialog dialog = motionDialog;
            dialog.minValue = 2;
            dialog.maxValue = 5;
            DeviceSettings current = settings;
            dialog.sensitivity = current.motionSensitivity;
            dialog.frequency = current.motionFrequency;
            current.motionColumns = 4;
            current.motionRows = 3;
            // Each set bit of the zone mask becomes a BitSet index, lowest bit first: mask 10
            // (binary 1010) sets zones 1 and 3. The unsigned shift also ends the loop for a
            // negative mask.
            int mask = current.motionZoneMask;
            BitSet zones = new BitSet();
            int bit = 0;
            for (; mask != 0; mask >>>= 1) {
                if (mask % 2 != 0) {
                    zones.set(bit);
                }
                bit++;
            }
            motionDialog.zones = zones;
        }
    }

    /**
     * With welveVelSupport the chosen device model decides, and the answer is false until a model
     * is chosen. Otherwise it is whether configSync loaded motion settings.
     */
    public final boolean hasMotion() {
        if (info.welveVelSupport) {
            DeviceModel model = deviceModel;
            if (model != null) {
                return model.motionSensorSupport;
            }
            return false;
        }
        return configSync.motionLoaded;
    }

    /**
     * Sends the loaded list of type to every registered observer, null when none has been loaded
     * yet.
     */
    public final void notifyTransponderListeners(CredentialType type) {
        for (TransponderObserver listener : (ArrayList<TransponderObserver>) transponderListeners) {
            List list = (List) transponders.get(type);
            List changed = (List) changedTransponders.get(type);
            listener.onTranspondersChanged(list);
        }
    }

    /**
     * The selection confirm goes through the same email and configuration checks as the save
     * action.
     */
    @Override
    public final void confirmSelection() {
        validateAndSave();
    }

    /**
     * A new peripheral gets PeripheralCreateFragment. An existing one gets a screen found by
     * reflection like openPeripheralDetail, but with the prefix "Configure", and a missing class
     * falls back to PeripheralEditFragment. The rest goes on a new thread through SettleRunnable,
     * behind a spinner.
     */
    public final void openPeripheral(Peripheral peripheral, boolean create) {
        peripheralFragment = null;
        if (create) {
            peripheralFragment = new PeripheralCreateFragment();
        } else {
            Class fragmentClass;
            try {
                fragmentClass = Class.forName(ConfigureDetailPeripheralFragment.class.getPackage().getName() + ".Configure"
                        + peripheral.getClass().getSimpleName() + "Fragment");
            } catch (ClassNotFoundException e) {
                fragmentClass = PeripheralEditFragment.class;
            }
            try {
                peripheralFragment = (PeripheralEditFragment) fragmentClass.newInstance();
            } catch (Exception e) {
                // When instantiation fails, peripheralFragment stays null, so no spinner or thread
                // starts.
                e.printStackTrace();
            }
        }
        if (peripheralFragment != null) {
            HudManager.showSpinnerHud(context, FenbevikUtils.getAppString(R.string.common_process_load_pending));
            new Thread(new SettleRunnable(0, this, peripheral, create)).start();
        }
    }

    /**
     * Passes the slider's layout and view ids to the item under short keys, and opens the item
     * through ActionClickListener3 mode 2 when the row is tapped.
     */
    public final void bindSlider(View view, SliderDialog slider) {
        HashMap map = new HashMap<>();
        map.put("loId", R.layout.seekbar_with_title);
        map.put("tvTId", R.id.sbTitle);
        map.put("tvPId", R.id.sbPercent);
        map.put("sbId", R.id.sb);
        ListDialogFragment item = new ListDialogFragment();
        item.info = slider;
        item.arguments = map;
        view.setOnClickListener(new ActionClickListener3(this, item, 2));
    }

    /**
     * The manufacturer label shows its title or "not configured". The type label shows the model's
     * title only when a manufacturer and a model are both set.
     */
    public final void updateWelveVelLabels() {
        String notConfigured = getString(R.string.admin_external_intercom_link_not_configured);
        Manufacturer current = manufacturer;
        if (current == null) {
            manufacturerText.setText(notConfigured);
        } else {
            manufacturerText.setText(current.title);
        }
        if (manufacturer != null) {
            DeviceModel model = deviceModel;
            if (model != null) {
                intercomTypeText.setText(model.title);
                return;
            }
        }
        intercomTypeText.setText(notConfigured);
    }

    /**
     * Creates the change list on first use. A pair already contained by NameValuePair.equals is
     * not added a second time.
     */
    @Override
    public final void addSetting(String name, String value) {
        if (settingsChanges == null) {
            settingsChanges = new ArrayList<>();
        }
        NameValuePair pair = new NameValuePair(name, value);
        if (!settingsChanges.contains(pair)) {
            settingsChanges.add(pair);
        }
    }

    /**
     * Shows the warning icon on the users row when some ordinary user has no keycode. With a
     * keypad or multi-tenant module, a user counts as missing when the resolved doorbell value is
     * not among the keycodes. Without one, it counts as missing when that value parses to 2 or 3;
     * it stays 1 when it does not parse. Special ids are skipped, and every user is skipped while
     * usesKeycodes() is false.
     */
    public final void updateUsersWarning() {
        try {
            IntercomInfo current = info;
            ArrayList items = current.getAccessItems(true);
            List keycodes;
            if (!current.hasKeypadModule() && !current.hasMultiTenantModule()) {
                keycodes = null;
            } else {
                keycodes = AccessItem.fromKeycodes(items);
            }
            boolean missing = false;
            for (IntercomDevice user : (ArrayList<IntercomDevice>) users) {
                if (IntercomDevice.isSpecialId(user.deviceId) || !usesKeycodes()) {
                    continue;
                }
                int level = 1;
                try {
                    boolean multiTenant = info.isSipRegistrable();
                    IntercomInfo i1 = info;
                    level = Integer.parseInt(user.resolveDoorbell(multiTenant, i1.isSip, i1.hasNoSipAccount(),
                            info.getPhoneNumberList(), info.isDoorbellPresent(), info.sipUser));
                } catch (NumberFormatException e) {}
                IntercomInfo i2;
                if (keycodes != null && !keycodes.contains(new Keycode(user.resolveDoorbell(info.isSipRegistrable(),
                        (i2 = info).isSip, i2.hasNoSipAccount(), info.getPhoneNumberList(), info.isDoorbellPresent(),
                        info.sipUser))) || keycodes == null && level < 4 && level > 1) {
                    missing = true;
                }
            }
            // The icon lives in the users row's shared layout. When it is absent, nothing is shown
            // or hidden.
            ImageView icon = (ImageView) usersButton.findViewById(R.id.listview_1line_link_element_link_description_iv);
            if (icon != null) {
                if (missing) {
                    icon.setImageDrawable(getResources().getDrawable(2131231120));
                    icon.setVisibility(View.VISIBLE);
                    return;
                }
                icon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the link row and reports the back press as handled whenever canGoBack() allows it.
     * Otherwise the base handling gets it.
     */
    public final boolean handleBack() {
        if (canGoBack()) {
            View link = welveVelLink;
            if (link != null) {
                link.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    /**
     * Sets each group's storage label from the schedule mapped to its doorbell switch, or its
     * motion switch when the doorbell has none. 604800000 ms gives the days_7 string. A group with
     * no mapped schedule keeps its old text.
     */
    public final void updateStorageDurationLabels() {
        HashMap bySwitch = this.schedulesBySwitch;
        if (bySwitch != null) {
            Switch freeKey;
            if (bySwitch.get(this.cloudFreeDoorbellSwitch) != null) {
                freeKey = this.cloudFreeDoorbellSwitch;
            } else {
                freeKey = cloudFreeMotionSwitch;
            }
            if (freeKey != null) {
                PageState schedule = (PageState) bySwitch.get(freeKey);
                if (schedule != null) {
                    cloudFreeStorageSelection.setText(StringUtils.getStringByName(context,
                            "admin_configure_doorcom_cloudrecording_days_" + (schedule.duration / 86400000)));
                }
            }
            Switch proKey;
            if (bySwitch.get(cloudProDoorbellSwitch) != null) {
                proKey = cloudProDoorbellSwitch;
            } else {
                proKey = cloudProMotionSwitch;
            }
            if (proKey != null) {
                PageState schedule = (PageState) bySwitch.get(proKey);
                if (schedule != null) {
                    cloudProStorageSelection.setText(StringUtils.getStringByName(context,
                            "admin_configure_doorcom_cloudrecording_days_" + (schedule.duration / 86400000)));
                }
            }
        }
    }

    /**
     * Records the transponder as changed and copies its name onto each equal entry of the loaded
     * list, then notifies the observers. Both lists for type must exist by then, or the call
     * throws.
     */
    @Override
    public final void onTransponderAdded(CredentialType type, Transponder transponder) {
        ((List) changedTransponders.get(type)).add(transponder);
        List list = (List) transponders.get(type);
        if (list.contains(transponder)) {
            for (int i = 0; i < list.size(); i++) {
                if (((Transponder) list.get(i)).equals(transponder)) {
                    ((Transponder) list.get(i)).name = transponder.name;
                }
            }
        }
        notifyTransponderListeners(type);
    }

    /**
     * Rebuilds one block per supported credential type and skips values()[0]. The enable switch is
     * shown and wired only when settings marks the type toggleable. The management and history
     * links open through DeviceClickListener modes 0 and 1.
     */
    public final void populateTransponderSettings() {
        transponderLayout.removeAllViews();
        for (int i = 1; i < CredentialType.values().length; i++) {
            CredentialType type = CredentialType.values()[i];
            // The title resource name is built from the type's key, as
            // admin_transponder_<key>_head.
            String title = StringUtils.getStringByName(context, "admin_transponder_" + type.key + "_head");
            if (settings.hasTransponderType(type)) {
                try {
                    HashMap toggles = settings.transponderToggles;
                    boolean toggleable;
                    if (toggles.containsKey(type)) {
                        toggleable = (Boolean) toggles.get(type);
                    } else {
                        toggleable = false;
                    }
                    View view = ((LayoutInflater) getActivity().getSystemService("layout_inflater"))
                            .inflate(R.layout.admin_transponder_settings_elements, transponderLayout, false);
                    ((TextView) view.findViewById(R.id.admin1_transponder_title_tv)).setText(title);
                    View enableLayout = (LinearLayout) view.findViewById(R.id.admin1_transponder_enable_ll);
                    Switch enableSwitch = (Switch) view.findViewById(R.id.admin1_transponder_enable_sw);
                    View managementLink = (ViewGroup) view.findViewById(R.id.admin1_transponder_management_link);
                    setHeaderText(managementLink, R.string.admin_transponder_management);
                    View historyLink = (ViewGroup) view.findViewById(R.id.admin1_transponder_history_link);
                    setHeaderText(historyLink, R.string.admin_transponder_history);
                    if (toggleable) {
                        // Checked before the listener is attached, so showing the stored value
                        // does not count as a change.
                        enableSwitch.setChecked(settings.isTransponderEnabled(type));
                        enableSwitch.setOnCheckedChangeListener(new CheckedChangeListener2(this, type, 0));
                    }
                    managementLink.setOnClickListener(new DeviceClickListener(this, type, 0));
                    historyLink.setOnClickListener(new DeviceClickListener(this, type, 1));
                    if (!toggleable) {
                        enableLayout.setVisibility(View.GONE);
                    }
                    transponderLayout.addView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs BackgroundTask 12 on the default AsyncTask executor.
     */
    @Override
    public final void reload() {
        new BackgroundTask(this, 12).execute(new Void[0]);
    }

    public final void validateAndSave() {
        String mail = this.ownerMailField.getText().toString().toLowerCase().trim();
        if (!AppUtils.isAxisVariant() && !AppUtils.isFullVersion()
                || mail.length() >= 5 && Patterns.EMAIL_ADDRESS.matcher(mail).matches() || info.localMode) {
            if (info.welveVelSupport && (manufacturer == null || deviceModel == null)) {
                DialogUtils.showOkDialogRes(R.string.admin_external_intercom_configuration_needed, this.context);
            } else if (confirmOwnerEmail) {
                EditText mailField = this.ownerMailField;
                String title = getString(R.string.admin_owner_mail_confirmation_title);
                String hint = getString(R.string.admin_owner_mail_confirmation_hint);
                String message = String.format(getString(R.string.admin_owner_mail_confirmation_message),
                        this.ownerMailField.getText());
                Context context = this.context;
                FirewallSettingsCallbacks callback = new FirewallSettingsCallbacks(this, 1);
                FragmentActivity activity = getActivity();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The confirmation field fills the dialog's width, has wide side padding and shows
                // the confirmation hint.
                EditText input = new EditText(context);
                input.setInputType(33);
                input.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                input.setHint(hint);
                input.setPadding(55, 50, 55, input.getPaddingBottom());
                builder.setView(input);
                builder.setCancelable(false);
                builder.setMessage(message).setTitle(title)
                        .setNegativeButton(R.string.common_cancel, new NoOpClickListener(mailField, 8))
                        .setPositiveButton(R.string.common_continue, null);
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogShowListener(input, mailField, callback, activity));
                // The watcher gets the dialog and the owner field, and runs on each change of the
                // typed text.
                input.addTextChangedListener(new TextChangeWatcher(dialog, mailField));
                dialog.show();
            } else {
                save();
            }
            return;
        }
        // An invalid email stops the save here with an OK-only dialog that cannot be dismissed
        // without its button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(getString(R.string.common_invalid_email));
        builder.setMessage(getString(R.string.admin_configure_doorcom_requiredsettings_message))
                .setCancelable(false).setPositiveButton(getString(R.string.common_ok), new DialogDismissListener(4));
        builder.create().show();
    }

    /**
     * Consumed by the next refreshTitleBar.
     */
    @Override
    public final void markUsersChanged() {
        usersChanged = true;
    }

    /**
     * Warns when a cloud motion switch is on but motion detection is off. This only happens while
     * the fragment is resumed and the device has motion, and the new toast replaces the previous
     * one.
     */
    public final void updateMotionNotice(boolean motionEnabled) {
        if (isResumed() && hasMotion()) {
            CompoundButton freeMotion = cloudFreeMotionSwitch;
            if (freeMotion != null && (freeMotion.isChecked() || cloudProMotionSwitch.isChecked()) && !motionEnabled) {
                Toast current = toast;
                if (current != null) {
                    current.cancel();
                }
                toast = DialogUtils.showToastRes(R.string.admin_configure_doorcom_cloudrecording_notify_needsmotion,
                        getActivity());
            }
        }
    }

    @Override
    public final DeviceSettings getDeviceSettings() {
        return settings;
    }

    @Override
    public final String getOwnerEmail() {
        return ownerEmail;
    }

    /**
     * Does nothing until loadSucceeded is set. currentStation and currentDoor are rebuilt before
     * any task is made. Tasks 1 and 3 are always added, 2 unless in local mode, 8 and 7 by feature
     * 108 and favorites support, 0 for cloud recording, 9 for SIP, and 4 for welveVelSupport. All
     * run together on the thread pool, so they finish in any order.
     */
    public final void startLoading() {
        if (loadSucceeded) {
            currentStation = new DeviceManager(device, info);
            currentDoor = new TimetableEditor(device, info, currentStation);
            (loadTasks = new ArrayList<>()).add(new BackgroundTask(this, 1));
            if (!info.localMode) {
                loadTasks.add(new BackgroundTask(this, 2));
            }
            loadTasks.add(new BackgroundTask(this, 3));
            if (AppUtils.isFullVersion()) {
                if (configSync.info.getFirmwareVersion().hasFeature(108)) {
                    IntercomInfo current = info;
                    if (current.getFirmwareVersion().hasFeature(108) && !current.isTypeSeventeen()) {
                        loadTasks.add(new BackgroundTask(this, 8));
                    }
                    if (info.favoritesSupported) {
                        loadTasks.add(new BackgroundTask(this, 7));
                    }
                }
                if (info.hasCloudRecording() && !info.localMode) {
                    loadTasks.add(new BackgroundTask(this, 0));
                }
            }
            if (info.isSip && AppUtils.isSipVariant()) {
                loadTasks.add(new BackgroundTask(this, 9));
            }
            if (info.welveVelSupport) {
                loadTasks.add(new BackgroundTask(this, 4));
            }
            // Reset before any task starts, so onLoadTaskFinished begins from success.
            loadOk = true;
            // With cloud recording, the schedule list starts from defaultSchedules and a
            // LIST_SCHEDULES request is sent. schedulesLoading holds the screen back until
            // onRequest handles the answer.
            if (cloudRecordingEnabled && info.hasCloudRecording()) {
                schedulesLoading = true;
                firstScheduleLoad = true;
                // the cloud takes the device's login, as the archive's session does
                cloudUser = device.deviceId;
                cloudPassword = device.password;
                ((List) (cloudSession = new CloudRecordingSession(cloudUser, cloudPassword, info.tokenHash)).data).add(this);
                ArrayList list = new ArrayList<>();
                schedules = list;
                list.addAll(defaultSchedules());
                CloudRecordingSession session = cloudSession;
                LinkedHashMap map = new LinkedHashMap<>();
                map.put("action", "list");
                session.request(map, new JsonCallback(session, 1), ScheduleRequest.LIST_SCHEDULES);
            }
            for (AsyncTask task : (ArrayList<AsyncTask>) loadTasks) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    /**
     * Null when info has not been set.
     */
    @Override
    public final SipSettings getSipSettings() {
        IntercomInfo current = info;
        return current != null ? current.sipSettings : null;
    }

    /**
     * Builds and starts the second load wave: sound settings, a status poller and a LoadTask per
     * transponder type, the keypad or multi-tenant access tasks, the fingerprint, QR and BLE
     * module tasks, task 6, peripherals and SIM status. Each task is added to accessTasks, and all
     * of them are started in one pass at the end on the thread pool.
     */
    public final void startAccessTasks() {
        accessTasks = new ArrayList<>();
        if (AppUtils.isFullVersion() && configSync.info.getFirmwareVersion().hasFeature(102)
                && (IntercomInfo.isSupportedModel(info.modelName) || configSync.info.getFirmwareVersion().hasFeature(110))
                && info.isSip) {
            IntercomInfo current = info;
            IntercomDevice device = this.device;
            Context context = this.context;
            ConfigUpdateListener callback = new ConfigUpdateListener(this, 0);
            SettingsAsyncTask task = soundTask = new SettingsAsyncTask(current, device, context, callback);
            accessTasks.add(task);
        }
        // For each supported credential type after the first, a ConnectionLoadTask and a LoadTask
        // that uses it as poller are both stored by type, so openTransponderList and
        // reloadTransponders can find them.
        for (int i = 1; i < CredentialType.values().length; i++) {
            CredentialType type = CredentialType.values()[i];
            if (settings.hasTransponderType(type)) {
                ConnectionLoadTask statusTask = new ConnectionLoadTask(this, type);
                accessTasks.add(statusTask);
                transponderStatusTasks.put(type, statusTask);
                // the transponders added, renamed or removed here since the last load
                changedTransponders.put(type, new ArrayList<>());
                Context context = this.context;
                IntercomDevice device = this.device;
                IntercomInfo current = info;
                DoorcomClient client = BaseDeviceFragment.defaultMode;
                LoadTask loadTask = new LoadTask(type, client, context, device, current);
                loadTask.fragment = this;
                loadTask.poller = statusTask;
                loadTask.listeners.add(this);
                accessTasks.add(loadTask);
                transponderTasks.put(type, loadTask);
            }
        }
        if (info.hasKeypadModule() || info.hasMultiTenantModule()) {
            MultiTenantModule tenantModule = info.getMultiTenantModule();
            KeypadModule keypadModule = info.getKeypadModule();
            IntercomDevice device = this.device;
            IntercomInfo current = info;
            Context context = this.context;
            TimetableEditor editor = currentDoor;
            DeviceConfigSync sync = configSync;
            DoorcomClient client = BaseDeviceFragment.defaultMode;
            // Both keypad tasks receive the multi-tenant module first, then the keypad module, for
            // whichever of them exist.
            AccessDataTask accessTask = keypadAccessTask = new AccessDataTask(client, device, current, context, false, editor, sync);
            if (tenantModule != null) {
                accessTask.addResult(tenantModule);
            }
            if (keypadModule != null) {
                keypadAccessTask.addResult(keypadModule);
            }
            AccessDataTask keypadTask = keypadAccessTask;
            keypadTask.setView(this);
            keypadTask.addListener(new ForwardingHandler(this, 0));
            accessTasks.add(keypadAccessTask);
            SimpleAccessTask loadTask = keypadLoadTask = new SimpleAccessTask(client, this.device, info, this.context, false,
                    currentDoor, null);
            if (tenantModule != null) {
                loadTask.addResult(tenantModule);
            }
            if (keypadModule != null) {
                keypadLoadTask.addResult(keypadModule);
            }
            SimpleAccessTask keypadLoad = keypadLoadTask;
            keypadLoad.setView(this);
            keypadLoad.addListener(new ForwardingHandler(this, 1));
            accessTasks.add(keypadLoadTask);
        }
        // Module kinds 5, 7 and 6 are cast to fingerprint, QR code and BLE modules. Only the first
        // module of each kind gets tasks, and each helper call adds two tasks to accessTasks.
        if (!info.getModules(5).isEmpty()) {
            ArrayList list = info.getModules(5);
            FingerprintModule module;
            if (!list.isEmpty()) {
                module = (FingerprintModule) list.get(0);
            } else {
                module = null;
            }
            fingerprintAccessTask = createAccessTask(module);
            fingerprintLoadTask = createLoadTask(module);
        }
        if (!info.getModules(7).isEmpty()) {
            ArrayList list = info.getModules(7);
            QrCodeModule module;
            if (!list.isEmpty()) {
                module = (QrCodeModule) list.get(0);
            } else {
                module = null;
            }
            qrCodeAccessTask = createAccessTask(module);
            qrCodeLoadTask = createLoadTask(module);
        }
        if (!info.getModules(6).isEmpty()) {
            ArrayList list = info.getModules(6);
            BleModule module;
            if (!list.isEmpty()) {
                module = (BleModule) list.get(0);
            } else {
                module = null;
            }
            bleAccessTask = createAccessTask(module);
            bleLoadTask = createLoadTask(module);
        }
        if (configSync.hasSettings() && configSync.info.getFirmwareVersion().hasFeature(126)) {
            accessTasks.add(new BackgroundTask(this, 6));
        }
        if (AppUtils.isFullVersion() && configSync.info.getFirmwareVersion().hasFeature(106)) {
            IntercomInfo current = info;
            if (current.peripheralsSupported && !current.isTypeSix()) {
                BackgroundTask2 task = peripheralsTask = new BackgroundTask2(this);
                accessTasks.add(task);
            }
        }
        // Cleared first, so the SIM task is built with a null SimInfo.
        settings.simSettings = null;
        if (AppUtils.isFullVersion() && info.isSMSSupported()) {
            IntercomDevice device = this.device;
            IntercomInfo current = info;
            SimInfo sim = settings.simSettings;
            Context context = this.context;
            FirewallSettingsCallbacks callback = new FirewallSettingsCallbacks(this, 21);
            StatusCheckTask task = new StatusCheckTask(device, current, sim, context, callback);
            task.pendingNotify = false;
            simTask = task;
            accessTasks.add(task);
        }
        for (AsyncTask task : (ArrayList<AsyncTask>) accessTasks) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    public final List getTransponders(CredentialType type) {
        return (List) transponders.get(type);
    }

    /**
     * Starts the save batch: BackgroundTask 11 always; a SaveTask when there is a keypad, a
     * multi-tenant module, an info panel or configSync settings; and BackgroundTask 10 when
     * addSetting queued changes. All run in parallel, and onTaskSaved decides when the batch is
     * done.
     */
    public final void save() {
        (saveTasks = new ArrayList<>()).add(new BackgroundTask(this, 11));
        boolean infoPanel = info.hasInfoPanel();
        boolean keypad = info.hasKeypadModule();
        if (keypad || info.hasMultiTenantModule() || infoPanel || configSync.hasSettings()) {
            ArrayList tasks = saveTasks;
            DisplayModule display = info.getDisplayModule();
            DeviceSettings current = settings;
            boolean keypadSound = current.keypadSound;
            int keypadLight = current.getKeypadLight();
            // Without an info panel the two panel values are 0 and -1.
            int displayMode = infoPanel ? info.getInfoModule().width : 0;
            int displayTimeout = infoPanel ? info.getInfoModule().height : -1;
            String defaultCode = null;
            if (keypad) {
                KeypadModule module = info.getKeypadModule();
                // The default code is sent only for a lockable keypad, and null otherwise.
                if (module.lockable) {
                    defaultCode = module.keypadLayout;
                }
            }
            IntercomDevice device = this.device;
            IntercomInfo currentInfo = info;
            Context context = this.context;
            SaveTask task = new SaveTask();
            // The task's fields carry, in order: keypad sound, keypad light, the info panel's LED
            // mode and brightness, and the default code.
            task.payload = display;
            task.account = device;
            task.context = context;
            task.service = BaseDeviceFragment.defaultMode;
            task.view = this;
            task.overwrite = keypadSound;
            task.mode = keypadLight;
            task.retries = displayMode;
            task.delay = displayTimeout;
            task.path = defaultCode;
            task.settings = currentInfo;
            tasks.add(task);
        }
        ArrayList changes = settingsChanges;
        if (changes != null && changes.size() > 0) {
            saveTasks.add(new BackgroundTask(this, 10));
        }
        HudManager.showSpinnerHud(this.context, FenbevikUtils.getAppString(R.string.common_process_save_pending));
        // The flag starts true. Any task reporting failure to onTaskSaved clears it.
        saveOk = true;
        for (AsyncTask task : (ArrayList<AsyncTask>) saveTasks) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    public final List getChangedTransponders(CredentialType type) {
        return (List) changedTransponders.get(type);
    }

    /**
     * Reuses one SipSettingsFragment across openings. Its ring time limit and the DTMF inputs are
     * refreshed each time, config is a new SipSettings built from the current ones, and
     * setChanged(false) clears the edit flag left from any earlier opening.
     */
    public final void openSipSettings() {
        if (sipSettingsFragment == null) {
            sipSettingsFragment = new SipSettingsFragment();
        }
        // The ring time limit offered is capped by how long the device streams a call.
        sipSettingsFragment.ringTimeValue = info.maxVideoStreamingTime;
        SipSettings sip = getSipSettings();
        if (sip != null) {
            // The DTMF inputs are rebuilt from the timetable entries, as for a station's SIP settings.
            DoorcomClient.instance.dtmfInputs = DtmfInput.parseDtmfInputs(currentDoor.entries);
        }
        SipSettingsFragment fragment = sipSettingsFragment;
        // The device's own SIP settings, not a station's.
        fragment.peripheral = null;
        fragment.settings = sip;
        fragment.config = new SipSettings(sip);
        fragment.setChanged(false);
        SipSettingsFragment shown = sipSettingsFragment;
        shown.controller = this;
        // FirewallSettingsCallbacks mode 20 is passed to the SIP screen as its state.
        shown.state = new FirewallSettingsCallbacks(this, 20);
        connectPeripheral(shown, null);
    }

    @Override
    public final List getUsers() {
        return users;
    }

    /**
     * Preselects the position of the current zone id in the zone names, -1 when it is not listed.
     * FirewallSettingsCallbacks mode 3 receives the pick.
     */
    public final void showTimezonePicker() {
        Context context = this.context;
        String title = getString(R.string.admin_timezone);
        String[] names = info.timeZone.names();
        TimeZoneData timeZone = info.timeZone;
        DialogUtils.showSingleChoiceList(context, title, names, timeZone.names.indexOf(timeZone.zoneId),
                new FirewallSettingsCallbacks(this, 3));
    }

    /**
     * True for a lockable keypad module or for any multi-tenant module.
     */
    @Override
    public final boolean usesKeycodes() {
        return info.hasKeypadModule() && info.getKeypadModule() != null && info.getKeypadModule().lockable
                || info.hasMultiTenantModule();
    }

    /**
     * True for the full version with feature 94, or for an OEM or SIP build whose MAC lacks the
     * special prefix.
     */
    public final boolean hasImageSettings() {
        return AppUtils.isFullVersion() && configSync.info.getFirmwareVersion().hasFeature(94)
                || (AppUtils.isOemVariant() || AppUtils.isSipVariant())
                && !FenbevikUtils.isSpecialMacPrefix(info.getMacAddress());
    }

    /**
     * Ties a recording switch to its schedule; a null row or schedule does nothing. Outside local
     * mode, an active subscription enables the pro storage row and the given row, the switch shows
     * the schedule's state only if its row is enabled, and the pair goes into schedulesBySwitch.
     * In local mode the row, the switch and the free storage row are disabled and nothing is
     * mapped.
     */
    public final void bindScheduleRow(ViewGroup row, Switch toggle, PageState schedule) {
        if (row == null) {
            return;
        }
        if (schedule == null) {
            return;
        }
        IntercomInfo current = info;
        if (!current.localMode) {
            if (current.cloudSubscription != null && current.cloudSubscriptionActive) {
                DialogUtils.setEnabledRecursive(cloudProStorageRow, true);
                cloudProStorageSelection.setTextColor(-7829368);
                DialogUtils.setEnabledRecursive(row, true);
            }
            if (row.isEnabled()) {
                toggle.setChecked(schedule.isActive());
            }
            schedulesBySwitch.put(toggle, schedule);
        } else {
            DialogUtils.setEnabledRecursive(cloudFreeStorageRow, false);
            toggle.setEnabled(false);
            DialogUtils.setEnabledRecursive(row, false);
        }
    }

    /**
     * Removes the transponder from the changed list of its type, clears the name of any equal
     * entry still in that list, and notifies the observers.
     */
    @Override
    public final void onTransponderRemoved(CredentialType type, Transponder transponder) {
        List list = (List) changedTransponders.get(type);
        list.remove(transponder);
        for (int i = 0; i < list.size(); i++) {
            if (((Transponder) list.get(i)).equals(transponder)) {
                ((Transponder) list.get(i)).name = null;
            }
        }
        notifyTransponderListeners(type);
    }

    /**
     * Picks the first ring schedule (INPUT_1 on type-six devices) and the first motion schedule of
     * each group, treating ids of 1000 and above as pro. Only the first event of each schedule is
     * looked at. On the first call after a list load, the four active states are copied into the
     * *Active flags. Then it hides the doorbell rows when there are no doorbells, no keycodes and
     * the device is not type six, binds the four rows, and builds both storage pickers.
     */
    public final void applySchedules() {
        try {
            List list = schedules;
            if (list == null) {
                return;
            }
            boolean inputDevice = info.isTypeSix();
            Iterator iterator = list.iterator();
            PageState freeDoorbell = null;
            PageState freeMotion = null;
            PageState proDoorbell = null;
            PageState proMotion = null;
            while (iterator.hasNext()) {
                PageState schedule = (PageState) iterator.next();
                // Stops scanning once all four schedules are found.
                if (freeDoorbell != null && freeMotion != null && proDoorbell != null && proMotion != null) {
                    break;
                }
                EventType event = (EventType) schedule.events.get(0);
                boolean pro = schedule.id >= 1000;
                if (freeDoorbell == null || proDoorbell == null) {
                    if (!pro && (inputDevice && event == EventType.INPUT_1 || !inputDevice && event == EventType.RING)) {
                        freeDoorbell = schedule;
                    }
                    if (pro && (inputDevice && event == EventType.INPUT_1 || !inputDevice && event == EventType.RING)) {
                        proDoorbell = schedule;
                    }
                }
                if (!pro && freeMotion == null && event == EventType.MOTION) {
                    freeMotion = schedule;
                }
                if (pro && proMotion == null && event == EventType.MOTION) {
                    proMotion = schedule;
                }
            }
            if (firstScheduleLoad) {
                firstScheduleLoad = false;
                if (proDoorbell != null) {
                    proDoorbellActive = proDoorbell.isActive();
                }
                if (freeDoorbell != null) {
                    freeDoorbellActive = freeDoorbell.isActive();
                }
                if (proMotion != null) {
                    proMotionActive = proMotion.isActive();
                }
                if (freeMotion != null) {
                    freeMotionActive = freeMotion.isActive();
                }
            }
            if (info.numDoorbells == 0 && !usesKeycodes() && !info.isTypeSix()) {
                this.cloudFreeDoorbellRow.setVisibility(View.GONE);
                cloudProDoorbellRow.setVisibility(View.GONE);
            }
            bindScheduleRow(this.cloudFreeDoorbellRow, cloudFreeDoorbellSwitch, proDoorbell);
            bindScheduleRow(cloudProDoorbellRow, cloudProDoorbellSwitch, freeDoorbell);
            bindScheduleRow(cloudFreeMotionRow, cloudFreeMotionSwitch, proMotion);
            bindScheduleRow(cloudProMotionRow, cloudProMotionSwitch, freeMotion);
            bindStorageDuration(true);
            bindStorageDuration(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new LoadTask that reuses the stored status poller of the type. It runs through execute(),
     * AsyncTask's serial executor, while the startup tasks use the thread pool.
     */
    @Override
    public final void reloadTransponders(CredentialType type) {
        Context context = this.context;
        IntercomDevice device = this.device;
        IntercomInfo current = info;
        DoorcomClient client = BaseDeviceFragment.defaultMode;
        LoadTask task = new LoadTask(type, client, context, device, current);
        task.poller = (ConnectionLoadTask) transponderStatusTasks.get(type);
        task.listeners.add(this);
        task.execute(new Void[0]);
    }

    /**
     * Writes each switch's checked state into the schedule mapped to it: 2 for checked, 1 for
     * unchecked. Schedules mapped to neither switch keep their state, which saveSettings later
     * sends as the active flag.
     */
    public final void updateScheduleStates(Switch motionToggle, Switch doorbellToggle) {
        for (PageState schedule : (List<PageState>) schedules) {
            HashMap bySwitch = this.schedulesBySwitch;
            int state = 1;
            if (motionToggle != null && bySwitch.get(doorbellToggle) == schedule) {
                schedule.state = doorbellToggle.isChecked() ? 2 : 1;
            }
            if (doorbellToggle != null && bySwitch.get(motionToggle) == schedule) {
                if (motionToggle.isChecked()) {
                    state = 2;
                }
                schedule.state = state;
            }
        }
    }

    /**
     * Fills info.accessRules with copies of the given rules, reusing the existing list object when
     * there is one. Screens that were handed that list see the new contents. A null list leaves
     * the rules empty.
     */
    @Override
    public final void setAccessRules(List list) {
        IntercomInfo current = info;
        List rules = current.accessRules;
        if (rules == null) {
            current.accessRules = new ArrayList<>();
        } else {
            rules.clear();
        }
        if (list != null) {
            for (AccessRule rule : (List<AccessRule>) list) {
                info.accessRules.add(new AccessRule(rule));
            }
        }
    }

    /**
     * With welveVelSupport the chosen model decides, and the answer is false until one is chosen.
     * Otherwise it is the device's own video support.
     */
    public final boolean hasCamera() {
        IntercomInfo current = info;
        if (current.welveVelSupport) {
            DeviceModel model = deviceModel;
            if (model != null) {
                return model.videoSupport;
            }
            return false;
        }
        return current.videoSupport;
    }

    /**
     * Stores the list itself under its type; onLoaded and the getters read the same entry.
     */
    @Override
    public final void setTransponders(CredentialType type, ArrayList list) {
        transponders.put(type, list);
    }

    /** Same as {@link #saveSchedule}, under the name the settings callbacks use. */
    public final void openTimetableEntry(TimetableEditor editor, ScheduleType scheduleType, String title, String subtitle,
            Date start, Date end, boolean oneTime) {
        saveSchedule(editor, scheduleType, title, subtitle, start, end, oneTime);
    }

    /** Same as {@link #saveBasics}, under the name the settings callbacks use. */
    public final void openTimetable(TimetableEditor editor, String title, String subtitle, String name,
            Refreshable2 refreshable, boolean localMode) {
        saveBasics(editor, title, subtitle, name, refreshable, localMode);
    }

    /**
     * Only opens TimetableActionsFragment with these values; no request is made here.
     */
    @Override
    public final void saveSchedule(TimetableEditor editor, ScheduleType scheduleType, String title, String subtitle,
            Date start, Date end, boolean oneTime) {
        TimetableActionsFragment fragment = new TimetableActionsFragment();
        fragment.scheduleType = scheduleType;
        fragment.start = start;
        fragment.end = end;
        fragment.oneTime = oneTime;
        fragment.editor = editor;
        fragment.title = title;
        fragment.subtitle = subtitle;
        connectPeripheral(fragment, null);
    }

    /**
     * Only opens AdminTimetableFragment with these values and the refresh target; nothing is sent
     * here.
     */
    @Override
    public final void saveBasics(TimetableEditor editor, String title, String subtitle, String name,
            Refreshable2 refreshable, boolean localMode) {
        AdminTimetableFragment fragment = new AdminTimetableFragment();
        fragment.refreshable = refreshable;
        fragment.name = name;
        fragment.localMode = localMode;
        fragment.editor = editor;
        fragment.title = title;
        fragment.subtitle = subtitle;
        connectPeripheral(fragment, null);
    }

    /**
     * Chooses the create screen by module.revision: 5 fingerprint, 6 BLE fob, 7 QR code, anything
     * else the keypad code screen, which is reused across calls. The screens get
     * FirewallSettingsCallbacks modes 12, 13, 7 and 11, and the new rules and module data come
     * from info.
     */
    @Override
    public final void createAccessItem(TimetableEditor editor, DeviceModule module) {
        int type = module.revision;
        if (type == 5) {
            FingerprintAccessFragment fragment = new FingerprintAccessFragment();
            fragment.moduleName = module.label;
            fragment.editor = editor;
            fragment.accessRules = info.accessRules;
            fragment.module = module;
            fragment.resultListener = new FirewallSettingsCallbacks(this, 12);
            connectPeripheral(fragment, null);
        } else {
            boolean enabled = true;
            if (type == 6) {
                BleFobDetailFragment2 fragment = new BleFobDetailFragment2();
                fragment.accessModel = new FirewallSettingsCallbacks(this, 13);
                fragment.items = info.accessRules;
                fragment.isAddMode = true;
                fragment.init(this, BaseDeviceFragment.defaultMode, editor, currentStation);
                fragment.detailModel = (BleModule) module;
                connectPeripheral(fragment, null);
            } else if (type == 7) {
                DeviceModule qrModule = (QrCodeModule) module;
                QrCodeEditFragment fragment = qrCodeFragment = new QrCodeEditFragment();
                fragment.setItem(null);
                fragment.moduleName = qrModule.label;
                fragment.resultListener = new FirewallSettingsCallbacks(this, 7);
                fragment.module = qrModule;
                fragment.editor = editor;
                connectPeripheral(fragment, null);
            } else {
                if (this.keycodeCreateFragment == null) {
                    this.keycodeCreateFragment = new KeypadCodeCreateFragment();
                }
                KeypadCodeFragment fragment = this.keycodeCreateFragment;
                fragment.accessItem = new AccessItem();
                fragment.locked = false;
                fragment.moduleName = module.label;
                fragment.editor = editor;
                fragment.accessRules = info.accessRules;
                fragment.module = module;
                fragment.accessControl = configSync.hasSettings();
                // A new code may open the door when the module is enabled or the display module
                // allows it. Light switching follows the same rule with the display's
                // canSwitchLight.
                this.keycodeCreateFragment.canOpenDoor = module.isEnabled()
                        || info.getDisplayModule() != null && info.getDisplayModule().canOpenDoor;
                this.keycodeCreateFragment.canSwitchLight = !module.isEnabled()
                        && (info.getDisplayModule() == null || !info.getDisplayModule().canSwitchLight) ? false : enabled;
                AccessDetailFragment detail = this.keycodeCreateFragment;
                detail.resultListener = new FirewallSettingsCallbacks(this, 11);
                connectPeripheral(detail, null);
            }
        }
    }

    /**
     * Cloud session callback. SAVE_SCHEDULE answers are only counted. LIST_SCHEDULES clears
     * schedulesLoading. A missing list puts the device into local mode; otherwise each listed
     * entry updates the schedule with the same id. Either way onLoadTaskFinished(null, true) then
     * checks whether the screen can be bound.
     */
    @Override
    public final void onRequest(ScheduleRequest request) {
        ScheduleRequest scheduleRequest = request;
        if (scheduleRequest == ScheduleRequest.SAVE_SCHEDULE) {
            savedSchedules++;
            ArrayList list = new ArrayList<>(Arrays.asList(new String[]{""}));
            if (savedSchedules >= pendingScheduleSaves && list.size() <= 0) {
                HudManager.showSuccessHud(context, FenbevikUtils.getAppString(R.string.succ_save));
            }
        } else if (scheduleRequest == ScheduleRequest.LIST_SCHEDULES) {
            schedulesLoading = false;
            // Only a list the cloud refused (no schedules came, JsonCallback) leaves the hub in local mode.
            if (cloudSession.scheduleList == null) {
                info.localMode = true;
            } else {
                // Each listed schedule is taken into the hub's schedule of its id, with the keys the save writes.
                for (int i = 0; i < cloudSession.scheduleList.length(); i++) {
                    // An entry that is not a JSON object comes back null and matches no schedule.
                    JSONObject listed = cloudSession.scheduleList.optJSONObject(i);
                    for (PageState schedule : (List<PageState>) schedules) {
                        if (listed != null && String.valueOf(schedule.id).equals(listed.optString("schedID"))) {
                            // An active value of "1" becomes state 2, and anything else becomes 1.
                            schedule.state = "1".equals(listed.optString("active")) ? 2 : 1;
                            schedule.events = CloudRecordingSession.parseTypes(listed.optString("eventtype", null));
                            // The week bits mirror saveSettings: 42 gives Monday, Wednesday and
                            // Friday.
                            int week = listed.optInt("week");
                            Weekdays days = schedule.days = new Weekdays();
                            days.sunday = (week & 1) != 0;
                            days.monday = (week & 2) != 0;
                            days.tuesday = (week & 4) != 0;
                            days.wednesday = (week & 8) != 0;
                            days.thursday = (week & 16) != 0;
                            days.friday = (week & 32) != 0;
                            days.saturday = (week & 64) != 0;
                            // A missing storageduration reads as 0 days.
                            schedule.duration = listed.optInt("storageduration");
                        }
                    }
                }
            }
            onLoadTaskFinished(null, true);
        }
    }

    /**
     * Chooses the edit screen by module.revision like createAccessItem, with
     * FirewallSettingsCallbacks modes 9, 8 (plus ConfigUpdateListener 2 for the BLE fob), 7 and
     * 10. For revision 6 the item must be a BleFob, and for 7 an AccessToken, or the cast throws.
     */
    @Override
    public final void editAccessItem(AccessItem item, DeviceModule module, TimetableEditor editor) {
        int type = module.revision;
        boolean enabled = false;
        if (type == 5) {
            FingerprintAccessFragment fragment = new FingerprintAccessFragment();
            fragment.accessItem = item;
            fragment.locked = false;
            fragment.accessControl = false;
            fragment.moduleName = module.label;
            fragment.editor = editor;
            fragment.accessRules = info.accessRules;
            fragment.module = module;
            fragment.resultListener = new FirewallSettingsCallbacks(this, 9);
            connectPeripheral(fragment, null);
        } else if (type == 6) {
            BleFob fob = (BleFob) item;
            BleModule bleModule = (BleModule) module;
            BleFobDetailFragment2 fragment = new BleFobDetailFragment2();
            fragment.fob = fob;
            fragment.resultHandler = new ConfigUpdateListener(this, 2);
            fragment.items = info.accessRules;
            fragment.init(this, BaseDeviceFragment.defaultMode, editor, currentStation);
            fragment.detailModel = bleModule;
            fragment.accessModel = new FirewallSettingsCallbacks(this, 8);
            connectPeripheral(fragment, null);
        } else if (type == 7) {
            AccessToken token = (AccessToken) item;
            DeviceModule qrModule = (QrCodeModule) module;
            QrCodeEditFragment fragment = qrCodeFragment = new QrCodeEditFragment();
            fragment.setItem(token);
            fragment.moduleName = qrModule.label;
            fragment.resultListener = new FirewallSettingsCallbacks(this, 7);
            fragment.module = qrModule;
            fragment.editor = editor;
            connectPeripheral(fragment, null);
        } else {
            if (this.keycodeEditFragment == null) {
                this.keycodeEditFragment = new KeypadCodeEditFragment();
            }
            KeypadCodeEditFragment fragment = this.keycodeEditFragment;
            fragment.editor = editor;
            fragment.accessItem = item;
            fragment.locked = false;
            fragment.module = module;
            fragment.moduleName = module.label;
            fragment.users = users;
            fragment.accessRules = info.accessRules;
            fragment.accessControl = configSync.hasSettings();
            // Door opening and light switching are offered when the module is enabled or the
            // display module allows them.
            this.keycodeEditFragment.canOpenDoor = module.isEnabled()
                    || info.getDisplayModule() != null && info.getDisplayModule().canOpenDoor;
            this.keycodeEditFragment.canSwitchLight = module.isEnabled()
                    || info.getDisplayModule() != null && info.getDisplayModule().canSwitchLight ? true : enabled;
            AccessDetailFragment detail = this.keycodeEditFragment;
            detail.resultListener = new FirewallSettingsCallbacks(this, 10);
            connectPeripheral(detail, null);
        }
    }

    /**
     * When both the changed list of type and the new list exist, names from the changed entries
     * are copied onto the new list before it replaces the old one. The observers are then
     * notified.
     */
    @Override
    public final void onLoaded(CredentialType type, ArrayList list) {
        HashMap changed = changedTransponders;
        Object existing = changed.get(type);
        HashMap loaded = transponders;
        if (existing != null && list != null) {
            Transponder.copyNames(list, (List) changed.get(type));
        }
        loaded.put(type, list);
        notifyTransponderListeners(type);
    }

    /**
     * Opens the detail screen of an existing transponder, with FirewallSettingsCallbacks mode 6
     * for its result.
     */
    @Override
    public final void openTransponderDetail(CredentialType type, Transponder transponder) {
        TransponderDetailFragment fragment = new TransponderDetailFragment();
        fragment.credentialType = type;
        fragment.transponder = transponder;
        fragment.creating = false;
        fragment.resultListener = new FirewallSettingsCallbacks(this, 6);
        connectPeripheral(fragment, null);
    }

    /**
     * Opens the edit screen of an existing transponder, with FirewallSettingsCallbacks mode 5 for
     * its result.
     */
    @Override
    public final void openTransponderEdit(CredentialType type, Transponder transponder) {
        TransponderEditFragment fragment = new TransponderEditFragment();
        fragment.credentialType = type;
        fragment.transponder = transponder;
        fragment.creating = false;
        fragment.resultListener = new FirewallSettingsCallbacks(this, 5);
        connectPeripheral(fragment, null);
    }

    /**
     * While the type's LoadTask is RUNNING, a spinner shows and the task is given this screen to
     * open when it ends. Once it is FINISHED, the list opens at once. A PENDING task is replaced
     * by a new LoadTask that loads the list and then opens the screen.
     */
    @Override
    public final void openTransponderList(CredentialType type, ArrayList list) {
        TransponderListFragment fragment = new TransponderManagementFragment();
        HashMap tasks = this.transponderTasks;
        if (tasks != null) {
            ((LoadTask) tasks.get(type)).getStatus();
            AsyncTask.Status finished = AsyncTask.Status.FINISHED;
            if (((LoadTask) tasks.get(type)).getStatus() != AsyncTask.Status.PENDING) {
                if (((LoadTask) tasks.get(type)).getStatus() == AsyncTask.Status.RUNNING) {
                    HudManager.showSpinnerHud(this.context, FenbevikUtils.getAppString(R.string.common_process_load_pending));
                    ((LoadTask) tasks.get(type)).target = fragment;
                    ((LoadTask) tasks.get(type)).showError = true;
                    return;
                }
                fragment.credentialType = type;
                fragment.credentials = list;
                // Sorts the caller's list in place with ItemComparator mode 8 before it is shown.
                Collections.sort(list, new ItemComparator(8));
                connectPeripheral(fragment, null);
                return;
            }
        }
        HudManager.showSpinnerHud(this.context, FenbevikUtils.getAppString(R.string.common_process_load_pending));
        Context context = this.context;
        IntercomDevice device = this.device;
        IntercomInfo current = info;
        DoorcomClient client = BaseDeviceFragment.defaultMode;
        tasks.put(type, new LoadTask(type, client, context, device, current));
        ((LoadTask) tasks.get(type)).showError = true;
        ((LoadTask) tasks.get(type)).fragment = this;
        ((LoadTask) tasks.get(type)).target = fragment;
        ((LoadTask) tasks.get(type)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /** Same as {@link #onFinished}, under the name the access task callbacks use. */
    public final void onAccessItemsLoaded(DeviceModule module, List list, List list1, String message) {
        onFinished(module, list, list1, message);
    }

    /**
     * Only module revisions 2 and 3 refresh the users warning; other revisions are ignored.
     */
    @Override
    public final void onFinished(DeviceModule module, List list, List list1, String message) {
        int type = module.revision;
        if (type == 2 || type == 3) {
            updateUsersWarning();
        }
    }

    /**
     * Applies an optional remove and add to list, hands the list to accessItemAdapter when one
     * exists, and rebinds the whole screen. Exceptions are printed.
     */
    @Override
    public final void updateAccessItem(DeviceModule module, AccessItem removed, AccessItem added, List list) {
        try {
            if ((removed != null || added != null) && list != null) {
                if (removed != null) {
                    list.remove(removed);
                }
                if (added != null) {
                    list.add(added);
                }
            }
            AccessListAdapter adapter = accessItemAdapter;
            if (adapter != null) {
                adapter.update(module, null, list, null);
            }
            bindViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onTransponderUpdated(CredentialType type, Transponder transponder) {
        List list = (List) changedTransponders.get(type);
        if (list.indexOf(transponder) != -1) {
            for (int i = 0; i < list.size(); i++) {
                if (((Transponder) list.get(i)).equals(transponder)) {
                    ((Transponder) list.get(i)).name = transponder.name;
                }
            }
        }
        notifyTransponderListeners(type);
    }

    /**
     * A deleteUser extra removes the user with that id, by IntercomDevice equality. An addUser
     * extra reloads the whole list instead.
     */
    @Override
    public final void setResultIntent(Intent intent) {
        if (intent.getStringExtra("deleteUser") != null) {
            users.remove(new IntercomDevice(intent.getStringExtra("deleteUser")));
        } else if (intent.getStringExtra("addUser") != null) {
            users = BaseDeviceFragment.defaultMode.loadUsers();
        }
    }

    /**
     * Request 3 is the scan from startQrScan: on RESULT_OK its data string goes to qrCodeFragment,
     * if one is open. Request 4 with RESULT_OK keeps the returned Uri.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        MainContainerActivity.markRestartPending();
        if (requestCode == 3) {
            if (resultCode == -1 && intent != null) {
                intent.getStringExtra("data");
                QrCodeEditFragment fragment = qrCodeFragment;
                if (fragment != null) {
                    fragment.onScanResult(intent.getStringExtra("data"));
                }
            }
        } else if (requestCode == 4 && resultCode == -1) {
            selectedUri = intent.getData();
        }
    }

    /**
     * On the first path it sets the layout, reads the cloud and relay flags from resources and
     * looks up every view. It then either starts loading or rebinds, and checks the user count.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        if (skipSetup) {
            super.onCreateView(inflater, group, bundle);
        } else {
            layoutId = R.layout.admin1;
            keepHeader = false;
            super.onCreateView(inflater, group, bundle);
            cloudRecordingEnabled = getResources().getBoolean(R.bool.has_cloud_recording);
            relaysConfigurable = getResources().getBoolean(R.bool.has_relays_configuration);
            // Permits every StrictMode check on the calling thread, so blocking calls made there
            // are not reported.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            System.currentTimeMillis();
            (saveButton = (Button) findViewById2(R.id.saveButton)).setOnClickListener(new ActionClickListener5(this, 16));
            // The full version hides the save button.
            if (AppUtils.isFullVersion()) {
                saveButton.setVisibility(View.GONE);
            }
            scrollView = (ScrollView) findViewById2(R.id.admin1_sv);
            (mainLayout = (LinearLayout) findViewById2(R.id.admin1_main_ll)).setVisibility(View.INVISIBLE);
            setHeaderText(usersButton = (RelativeLayout) findViewById2(R.id.admin1_users_add_btn), R.string.title_settings);
            ownerMailField = (EditText) findViewById2(R.id.admin1_owner_mail_et);
            ownerMailRow = (RelativeLayout) findViewById2(R.id.admin1_owner_mail_rl);
            welveVelLayout = (LinearLayout) findViewById2(R.id.admin1_external_intercom_ll);
            RelativeLayout manufacturerRow = (RelativeLayout) findViewById2(R.id.admin1_external_intercom_manufacturer_rl);
            manufacturerText = (TextView) findViewById2(R.id.admin1_external_intercom_manufacturer_tv);
            RelativeLayout typeRow = (RelativeLayout) findViewById2(R.id.admin1_external_intercom_type_rl);
            intercomTypeText = (TextView) findViewById2(R.id.admin1_external_intercom_type_tv);
            welveVelLink = (LinearLayout) findViewById2(R.id.admin1_external_intercom_link_rl);
            deviceTitleLayout = (LinearLayout) findViewById2(R.id.admin1_device_title_ll);
            deviceTitleField = (EditText) findViewById2(R.id.admin1_device_title_et);
            cloudRecordingLayout = (LinearLayout) findViewById2(R.id.admin1_cloud_recording_container_ll);
            LinearLayout cloudFreeLayout = (LinearLayout) findViewById2(R.id.admin1_cloud_recording_free_container_ll);
            cloudFreeInfoIcon = (ImageView) findViewById2(R.id.admin1_cloudrecording_free_info_iv);
            cloudFreeDoorbellRow = (RelativeLayout) findViewById2(R.id.admin1_cloudrecording_free_doorbell_rl);
            cloudFreeDoorbellText = (TextView) findViewById2(R.id.admin1_cloudrecording_free_doorbell_tv);
            this.cloudFreeDoorbellSwitch = (Switch) findViewById2(R.id.admin1_cloudrecording_free_doorbell_sw);
            cloudFreeMotionRow = (RelativeLayout) findViewById2(R.id.admin1_cloudrecording_free_motion_rl);
            TextView freeMotionText = (TextView) findViewById2(R.id.admin1_cloudrecording_free_motion_tv);
            cloudFreeMotionSwitch = (Switch) findViewById2(R.id.admin1_cloudrecording_free_motion_sw);
            cloudFreeStorageRow = (RelativeLayout) findViewById2(R.id.admin1_cloudrecording_free_storage_duration_rl);
            cloudFreeStorageSelection = (TextView) findViewById2(R.id.admin1_cloudrecording_free_storage_duration_selection_tv);
            cloudProLayout = (LinearLayout) findViewById2(R.id.admin1_cloud_recording_pro_container_ll);
            cloudProInfoIcon = (ImageView) findViewById2(R.id.admin1_cloudrecording_pro_info_iv);
            notificationVersionInfoIcon = (ImageView) findViewById2(R.id.admin1_connect_notification_version_info_iv);
            setHeaderText(cloudProTrialLink = (ViewGroup) findViewById2(R.id.admin1_cloudrecording_pro_trial_link),
                    R.string.admin_configure_doorcom_cloudrecording_pro_subscription);
            cloudProDoorbellRow = (RelativeLayout) findViewById2(R.id.admin1_cloudrecording_pro_doorbell_rl);
            cloudProDoorbellText = (TextView) findViewById2(R.id.admin1_cloudrecording_pro_doorbell_tv);
            cloudProDoorbellSwitch = (Switch) findViewById2(R.id.admin1_cloudrecording_pro_doorbell_sw);
            cloudProMotionRow = (RelativeLayout) findViewById2(R.id.admin1_cloudrecording_pro_motion_rl);
            TextView proMotionText = (TextView) findViewById2(R.id.admin1_cloudrecording_pro_motion_tv);
            cloudProMotionSwitch = (Switch) findViewById2(R.id.admin1_cloudrecording_pro_motion_sw);
            cloudProStorageRow = (RelativeLayout) findViewById2(R.id.admin1_cloudrecording_pro_storage_duration_rl);
            cloudProStorageSelection = (TextView) findViewById2(R.id.admin1_cloudrecording_pro_storage_duration_selection_tv);
            lightOnRingLayout = (LinearLayout) findViewById2(R.id.admin1_light_on_ring_ll);
            lightOnRingSwitch = (Switch) findViewById2(R.id.admin1_light_on_ring_sw);
            privacyLayout = (LinearLayout) findViewById2(R.id.admin1_privacy_ll);
            privacySwitch = (Switch) findViewById2(R.id.admin1_privacy_sw);
            motionLayout = (LinearLayout) findViewById2(R.id.admin1_motion_ll);
            motionHeader = (TextView) findViewById2(R.id.admin1_motion_header_tv);
            motionSwitch = (Switch) findViewById2(R.id.admin1_motion_enable_sw);
            motionEnableText = (TextView) findViewById2(R.id.admin1_motion_enable_tv);
            setHeaderText(motionSettingsLink = (ViewGroup) findViewById2(R.id.admin1_motion_settings_link),
                    R.string.title_settings);
            transponderLayout = (LinearLayout) findViewById2(R.id.admin1_transponder_settings_ll);
            axisLayout = (LinearLayout) findViewById2(R.id.admin1_axis_http_settings_ll);
            axisSwitch = (Switch) findViewById2(R.id.admin1_axis_http_settings_enable_sw);
            axisMacField = (EditText) findViewById2(R.id.admin1_axis_http_settings_mac_et);
            axisUrlField = (EditText) findViewById2(R.id.admin1_axis_http_settings_url_et);
            axisUserField = (EditText) findViewById2(R.id.admin1_axis_http_settings_user_et);
            axisPasswordField = (EditText) findViewById2(R.id.admin1_axis_http_settings_pass_et);
            sipRelaysLayout = (LinearLayout) findViewById2(R.id.admin1_sip_relays_ll);
            sipRelay1Field = (EditText) findViewById2(R.id.admin1_sip_relays_1_et);
            sipRelay2Field = (EditText) findViewById2(R.id.admin1_sip_relays_2_et);
            favoritesLayout = (LinearLayout) findViewById2(R.id.admin1_favorites_ll);
            favoritesElements = (LinearLayout) findViewById2(R.id.admin1_favorites_elements_ll);
            peripheralsLayout = (LinearLayout) findViewById2(R.id.admin1_peripherals_ll);
            setHeaderText(peripheralsLink = (ViewGroup) findViewById2(R.id.admin1_peripherals_settings_link),
                    R.string.title_settings);
            connectLayout = (LinearLayout) findViewById2(R.id.admin1_connect_ll);
            connectTitle = (TextView) findViewById2(R.id.admin1_connect_title_tv);
            loxoneRow = (RelativeLayout) findViewById2(R.id.admin1_connect_loxone_rl);
            Switch loxoneSwitch = (Switch) findViewById2(R.id.admin1_connect_loxone_sw);
            onvifRow = (RelativeLayout) findViewById2(R.id.admin1_connect_onvif_rl);
            onvifSwitch = (Switch) findViewById2(R.id.admin1_connect_onvif_sw);
            setHeaderText(substreamLink = (ViewGroup) findViewById2(R.id.admin1_nvr_substream_mode_link),
                    R.string.admin_connect_nvr_substream_title);
            sddpRow = (RelativeLayout) findViewById2(R.id.admin1_connect_sddp_rl);
            sddpSwitch = (Switch) findViewById2(R.id.admin1_connect_sddp_sw);
            qiviconLink = (ViewGroup) findViewById2(R.id.admin1_connect_qivicon_link);
            homekitRow = (RelativeLayout) findViewById2(R.id.admin1_connect_homekit_rl);
            homekitSwitch = (Switch) findViewById2(R.id.admin1_connect_homekit_sw);
            LinearLayout expertLayout = (LinearLayout) findViewById2(R.id.admin1_expert_settings_ll);
            ntpRow = (RelativeLayout) findViewById2(R.id.admin1_ntp_rl);
            ntpField = (EditText) findViewById2(R.id.admin1_ntp_et);
            setHeaderText(relaysLink = (ViewGroup) findViewById2(R.id.admin1_relays_link),
                    R.string.admin_configure_doorcom_outputrelay);
            touchDisplayLayout = (ViewGroup) findViewById2(R.id.admin1_touch_display_settings_ll);
            touchGeneral = (MenuListElement) findViewById2(R.id.admin1_touch_display_settings_general_mle);
            touchWelcome = (MenuListElement) findViewById2(R.id.admin1_touch_display_settings_welcome_screen_mle);
            touchScreenSaver = (MenuListElement) findViewById2(R.id.admin1_touch_display_settings_screen_saver_mle);
            setHeaderText(infoPanelLink = (LinearLayout) findViewById2(R.id.admin1_infopanel_link),
                    R.string.admin_infopanel_title);
            notificationVersionRow = (RelativeLayout) findViewById2(R.id.admin1_connect_notification_version_rl);
            buttonLedRow = (RelativeLayout) findViewById2(R.id.admin1_button_led_rl);
            buttonLedSelection = (TextView) findViewById2(R.id.admin1_button_led_selection_tv);
            notificationVersionText = (TextView) findViewById2(R.id.admin1_connect_notification_version_tv);
            buttonSoundRow = (RelativeLayout) findViewById2(R.id.admin1_button_sound_rl);
            buttonSoundSelection = (TextView) findViewById2(R.id.admin1_button_sound_selection_tv);
            irLightRow = (RelativeLayout) findViewById2(R.id.admin1_ir_light_rl);
            irLightSelection = (TextView) findViewById2(R.id.admin1_ir_light_selection_tv);
            setHeaderText(imageSettingsLink = (ViewGroup) findViewById2(R.id.admin1_imagesettings_link),
                    R.string.admin_configure_doorcom_imagesettings_title);
            doorbellScheduleLinks = (ViewGroup) findViewById2(R.id.admin1_schedule_for_doorbell_links_ll);
            setHeaderText(sipSettingsLink = (ViewGroup) findViewById2(R.id.admin1_sip_settings_link),
                    R.string.admin_sip_settings_title);
            setHeaderText(simSettingsLink = (ViewGroup) findViewById2(R.id.admin1_sim_settings_link),
                    R.string.admin_sim_settings_title);
            setHeaderText(modulePortsLink = (ViewGroup) findViewById2(R.id.admin1_module_ports_link),
                    R.string.module_ports_title);
            setHeaderText(firmwareUpdateLink = (ViewGroup) findViewById2(R.id.admin1_fw_update_link),
                    R.string.admin_force_fw_update_check_status);
            setHeaderText(rebootLink = (ViewGroup) findViewById2(R.id.admin1_reboot_device_link),
                    R.string.admin_process_reboot_title);
            accessModulesLayout = (LinearLayout) findViewById2(R.id.admin1_access_control_modules_container_ll);
            timezoneLink = (ViewGroup) findViewById2(R.id.admin1_timezone_link);
            timezoneSelection = (TextView) findViewById2(R.id.admin1_timezone_selection_tv);
            wiegandRow = (RelativeLayout) findViewById2(R.id.admin1_wiegand_protocol_rl);
            wiegandSelection = (TextView) findViewById2(R.id.admin1_wiegand_protocol_tv);
            privacySettingsHeader = (TextView) (privacySettingsLink = (ViewGroup) findViewById2(R.id.admin1_privacy_settings))
                    .findViewById(R.id.listview_1line_link_element_header_tv);
            // The pro rows start disabled; bindScheduleRow enables them only with an active
            // subscription.
            DialogUtils.setEnabledRecursive(cloudProDoorbellRow, false);
            DialogUtils.setEnabledRecursive(cloudProMotionRow, false);
            DialogUtils.setEnabledRecursive(cloudProStorageRow, false);
            silentModeSelection = (TextView) findViewById2(R.id.admin1_ir_silent_mode_tv);
            silentModeRow = (RelativeLayout) findViewById2(R.id.admin1_silent_mode_rl);
            firewallWhitelistLink = (ViewGroup) findViewById2(R.id.admin1_firewall_whitelist);
            firewallDevicesLink = (ViewGroup) findViewById2(R.id.admin1_firewall_connected_devices);
            firewallInfoIcon = (ImageView) findViewById2(R.id.admin1_firewall_forward_connected_devices_info_iv);
            firewallForwardRow = (RelativeLayout) findViewById2(R.id.admin1_firewall_forward_connected_devices_rl);
            firewallForwardSwitch = (Switch) findViewById2(R.id.admin1_firewall_forward_connected_devices_sw);
            setHeaderText(timeBasedActionsLink = (ViewGroup) findViewById2(R.id.admin1_expert_settings_timebased_actions_rl),
                    R.string.admin_time_based_actions_title);
            System.currentTimeMillis();
            getActivity().getWindow().setSoftInputMode(3);
            // The first creation loads the users, then starts the device load, or starts both task
            // waves when a load has already begun. A recreated view reruns onLoadTaskFinished to
            // rebind.
            if (!initialized) {
                initialized = true;
                users = BaseDeviceFragment.defaultMode.loadUsers();
                if (!loadStarted) {
                    loadDevice();
                } else {
                    startLoading();
                    startAccessTasks();
                }
            } else {
                onLoadTaskFinished(null, true);
            }
            // No users closes the screen. A single user left after a reset gets a notice.
            if (users.size() == 0) {
                onFinishRequested();
            } else if (users.size() == 1 && info.usersReset) {
                DialogUtils.showOkDialogRes(R.string.alert_all_users_removed, context);
            }
        }
        return rootView;
    }

    /**
     * Request 1651 with the first permission granted starts the QR scan.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (requestCode == 1651 && results.length > 0 && results[0] == 0) {
            startQrScan(this);
        }
    }

    /**
     * Synchronized, so overlapping reports are handled one at a time. The reporting task counts as
     * finished even though AsyncTask marks it FINISHED only after its callback returns. A null
     * task, as onRequest and a rebind pass, needs every task to be finished already. Exceptions
     * are printed.
     */
    public final synchronized void onLoadTaskFinished(AsyncTask task, boolean ok) {
        try {
            ArrayList tasks = this.loadTasks;
            if (tasks != null) {
                // Failure sticks: a later successful report does not restore loadOk.
                if (!ok) {
                    loadOk = ok;
                }
                tasks.size();
                Iterator iterator = this.loadTasks.iterator();
                boolean allFinished = true;
                while (iterator.hasNext()) {
                    AsyncTask other = (AsyncTask) iterator.next();
                    if (other != task && other.getStatus() != AsyncTask.Status.FINISHED) {
                        allFinished = false;
                    }
                }
                // Binds only when all loads are done and no schedule list is pending. Success
                // needs loadOk and loadSucceeded; otherwise the save button hides and an "Error"
                // HUD shows.
                if (allFinished && !schedulesLoading) {
                    if (loadOk && loadSucceeded) {
                        HudManager.dismissHud();
                        bindViews();
                        applySchedules();
                        // The missing-owner-email alert waits until a device with welveVelSupport
                        // has a model and a manufacturer, and never shows in local mode.
                        if (ownerEmail == null && !ownerEmailAlertShown) {
                            IntercomInfo current = info;
                            if ((!current.welveVelSupport || deviceModel != null && manufacturer != null)
                                    && !current.localMode) {
                                ownerEmailAlertShown = true;
                                AlertDialog dialog = new AlertDialog.Builder(context)
                                        .setPositiveButton(R.string.common_ok, null).create();
                                dialog.setMessage(FenbevikUtils.getAppString(R.string.alert_no_owneremail));
                                dialog.show();
                            }
                        }
                        setupMotionDialog();
                        updateMotionNotice(settings.getMotionSettings().enabled);
                    } else {
                        View view = (Button) findViewById2(R.id.saveButton);
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        HudManager.showSuccessHud(context, "Error");
                    }
                }
            }
            // Runs on every report, whether or not the load is done; the local mode notice shows
            // once.
            updateUsersWarning();
            if (info.localMode && !localModeInfoShown) {
                localModeInfoShown = true;
                DialogUtils.showConfirmDialog(context, getString(R.string.admin_local_mode_text), getString(R.string.admin),
                        null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each clearFocus has its own try, so a missing view does not stop the others or the base
     * call.
     */
    @Override
    public final void hideKeyboard() {
        try {
            ownerMailField.clearFocus();
        } catch (Exception e) {}
        try {
            deviceTitleField.clearFocus();
        } catch (Exception e) {}
        try {
            this.mainLayout.requestFocus();
        } catch (Exception e) {}
        super.hideKeyboard();
    }

    /**
     * map holds one response code per request. The first code that is neither 200 nor 404 stops
     * here, with an error HUD unless some code is -1 or 404. So {200, 500} shows the error, and
     * {404, 500} stops silently. When every code is 200 or 404, the tiles screen opens for a TDSP
     * module and the small screen otherwise.
     */
    public final void showDeviceResults(ConcurrentHashMap map, DisplayModule module) {
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (((Integer) entry.getValue()).intValue() == 200 || ((Integer) entry.getValue()).intValue() == 404) {
                continue;
            }
            if (!map.containsValue(-1) && !map.containsValue(404)) {
                HudManager.showErrorHud(getContext(), FenbevikUtils.getAppString(R.string.common_device_error));
            }
            return;
        }
        HudManager.dismissHud();
        AdminDisplayFragment fragment;
        if (module.isTdspModule()) {
            fragment = new DisplayTilesFragment();
        } else {
            fragment = new AdminDisplaySmallFragment();
        }
        fragment.loadSettings(module);
        if (info.hasKeypadModule()) {
            fragment.accessItems = info.getAccessItems(false);
        }
        connectPeripheral(fragment, null);
    }

    /**
     * After a users change, scrolls to the users row when any ordinary user's doorbell value has
     * no keycode item, then clears the flag and refreshes the warning.
     */
    @Override
    public final void refreshTitleBar() {
        super.refreshTitleBar();
        if (!skipSetup) {
            updateTitleBar(true);
            setTitleRes(R.string.admin);
            if (usersChanged) {
                ArrayList items = AccessItem.fromKeycodes(info.getAccessItems(true));
                for (int i = 0; i < users.size(); i++) {
                    IntercomInfo current;
                    if (!IntercomDevice.isSpecialId(((IntercomDevice) users.get(i)).deviceId)
                            && !items.contains(new AccessItem(((IntercomDevice) users.get(i)).resolveDoorbell(
                                    info.isSipRegistrable(), (current = info).isSip, current.hasNoSipAccount(),
                                    info.getPhoneNumberList(), info.isDoorbellPresent(), info.sipUser)))) {
                        scrollView.smoothScrollTo(0, usersButton.getTop());
                        break;
                    }
                }
                usersChanged = false;
                updateUsersWarning();
            }
        }
    }

    /**
     * Synchronized and uses the same completion test as onLoadTaskFinished. When all tasks end
     * well, it dismisses the HUD, clears the change flag and, unless stayOnPage was set, switches
     * to selectedIndex's page (resetting it to -1) or finishes. stayOnPage covers one save only.
     * Any failure shows the retry error.
     */
    public final synchronized void onTaskSaved(AsyncTask task, boolean ok) {
        if (!ok) {
            this.saveOk = ok;
        }
        boolean allFinished = true;
        for (AsyncTask other : (ArrayList<AsyncTask>) saveTasks) {
            if (other != task && other.getStatus() != AsyncTask.Status.FINISHED) {
                allFinished = false;
            }
        }
        if (allFinished) {
            if (this.saveOk) {
                HudManager.dismissHud();
                setChanges(false);
                if (!stayOnPage) {
                    int page = selectedIndex;
                    if (page >= 0) {
                        setActionBarIcon(page);
                        selectedIndex = -1;
                    } else {
                        onFinishRequested();
                    }
                }
                stayOnPage = false;
            } else {
                HudManager.showErrorHud(context, FenbevikUtils.getAppString(R.string.err_save_retry));
            }
        }
    }

    /**
     * Fills every row from info and settings and attaches listeners. It runs after the load and
     * again from updateAccessItem, so the parts that add child views clear their container first.
     */
    public final void bindViews() {
        viewsBound = true;
        if (getActivity() != null) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
            if (info.notificationModeSupported) {
                int mode = settings.notificationMode;
                // Mode 1 is shown as mode 2 in the notification picker.
                if (mode == 1) {
                    mode = 2;
                }
                ListDialog dialog = new ListDialog();
                dialog.title = getString(R.string.admin_connect_notification_mode_title);
                String[] items = new String[2];
                Context context = this.context;
                items[0] = context.getResources()
                        .getString(R.string.admin_connect_notification_mode_new_and_deprecated);
                items[1] = context.getResources()
                        .getString(R.string.admin_connect_notification_mode_only_new);
                dialog.items = items;
                dialog.select(mode != 0 ? IntArrays.minusOne(mode) - 1 : 0);
                dialog.setSelectedText(FenbevikUtils.notificationModeName(mode, this.context));
                dialog.addObserver(settings.notificationObserver);
                dialog.addObserver(new SettingsObserver(this, 0));
                int current = settings.notificationMode;
                int ordinal;
                if (current != 0) {
                    ordinal = IntArrays.minusOne(current);
                } else {
                    ordinal = 0;
                }
                TextView view = notificationVersionText;
                String[] shortItems = new String[2];
                Context context1 = this.context;
                shortItems[0] = context1.getResources()
                        .getString(R.string.admin_connect_notification_mode_new_and_deprecated_short);
                shortItems[1] = context1.getResources()
                        .getString(R.string.admin_connect_notification_mode_only_new_short);
                // The same ordinal picks the short label: ordinal 0 and 1 give the first, 2 the
                // second.
                view.setText(shortItems[ordinal != 0 ? ordinal - 1 : ordinal]);
                DialogUtils.bindSingleChoicePicker(notificationVersionRow, dialog, getActivity().getFragmentManager());
                this.notificationVersionInfoIcon.setOnClickListener(new ActionClickListener(this, 0));
            }
            doorbellScheduleLinks.removeAllViews();
            if (AppUtils.isFullVersion() && this.device != null) {
                // One schedule link per doorbell, or a single input link on type-six devices.
                // Titles get a number only when there are several doorbells, and the listener
                // receives that number as a string.
                int count = info.isTypeSix() ? 1 : info.numDoorbells;
                int index = 0;
                while (index < count) {
                    index++;
                    String number = String.valueOf(index);
                    View view = layoutInflater.inflate(R.layout.listview_1line_link_element_with_divider,
                            doorbellScheduleLinks, false);
                    StringBuilder builder;
                    int titleId;
                    if (this.device != null && info.isTypeSix()) {
                        builder = new StringBuilder("");
                        titleId = R.string.timetable_schedule_actions_input_title;
                    } else {
                        builder = new StringBuilder("");
                        titleId = R.string.timetable_schedule_actions_doorbell_title;
                    }
                    String title = builder.append(getString(titleId)).toString();
                    if (info.numDoorbells > 1) {
                        title = title + " " + number;
                    }
                    if (view != null) {
                        ((TextView) view.findViewById(R.id.listview_1line_link_element_header_tv))
                                .setText(title);
                    }
                    view.setOnClickListener(new ActionClickListener3(this, number, 0));
                    doorbellScheduleLinks.addView(view);
                }
            }
            usersButton.setOnClickListener(new ActionClickListener5(this, 0));
            // The email row is disabled in local mode, where saveSettings does not send the email.
            DialogUtils.setEnabledRecursive(this.ownerMailRow, !info.localMode);
            // A rebind shows the stored email again, which is no edit to confirm on save.
            ownerMailField.removeTextChangedListener(ownerMailWatcher);
            ownerMailField.setText(ownerEmail);
            ownerMailField.addTextChangedListener(ownerMailWatcher);
            this.deviceTitleField.setText(settings.title);
            // Each bind adds a new TextChangeWatcher2 mode 0, and a 16-character TITLE_FILTER
            // watcher, to the title field.
            this.deviceTitleField.addTextChangedListener(new TextChangeWatcher2(this, 0));
            TextView titleField = this.deviceTitleField;
            getActivity();
            InputFilter[] filters = {FilterConstants.TITLE_FILTER};
            InputFilter[] lengthFilters = {new InputFilter.LengthFilter(16)};
            FragmentActivity activity = getActivity();
            titleField.addTextChangedListener(new FilteredTextWatcher(filters, lengthFilters,
                    R.string.common_invalid_input_2byte_limit, null, activity));
            if (info.welveVelSupport) {
                ((TextView) welveVelLink.findViewById(R.id.listview_1line_link_element_header_tv))
                        .setText(R.string.admin_external_intercom_link_title);
                welveVelLink.setOnClickListener(new ActionClickListener5(this, 1));
                updateWelveVelLabels();
            }
            // Both info icons open the same VIEW intent. The pro switches are enabled only with an
            // active subscription, and in local mode the subscription link is disabled.
            if (cloudRecordingEnabled && info.hasCloudRecording()) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(getString(R.string.admin_configure_doorcom_cloudrecording_pro_info_link_url)));
                ActionClickListener3 infoListener = new ActionClickListener3(this, intent, 1);
                cloudFreeInfoIcon.setOnClickListener(infoListener);
                this.cloudProInfoIcon.setOnClickListener(infoListener);
                cloudFreeMotionSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 1));
                this.cloudFreeDoorbellSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 2));
                cloudProDoorbellSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 3));
                ((TextView) cloudProTrialLink.findViewById(R.id.listview_1line_link_element_header_tv))
                        .setText(R.string.admin_configure_doorcom_cloudrecording_pro_subscription);
                cloudProTrialLink.setOnClickListener(new ActionClickListener5(this, 2));
                IntercomInfo current = info;
                boolean subscribed;
                if (current.cloudSubscription != null && current.cloudSubscriptionActive) {
                    subscribed = true;
                } else {
                    subscribed = false;
                }
                cloudProDoorbellSwitch.setEnabled(subscribed);
                cloudProMotionSwitch.setEnabled(subscribed);
                cloudProMotionSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 4));
                if (info.localMode) {
                    DialogUtils.setEnabledRecursive(cloudProTrialLink, false);
                }
            }
            // Same device conditions as the light-on-ring step of saveSettings, but only outside
            // the full version and the HTTP variant.
            if (!AppUtils.isAxisVariant() && IntercomInfo.isSupportedModel(info.modelName) && !AppUtils.isFullVersion()
                    && FenbevikUtils.isSpecialMacPrefix(info.getMacAddress())) {
                lightOnRingSwitch.setChecked(lightOnRing);
                lightOnRingSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 5));
            }
            if (!cloudRecordingEnabled && IntercomInfo.isSupportedModel(info.modelName)) {
                Switch toggle = privacySwitch;
                ArrayList list = privacyUsers;
                // On when no privacy list is known, or when the list contains neither "all" nor
                // "1", as saveSettings sends after a checked switch.
                toggle.setChecked(list == null || !list.contains("all") && !privacyUsers.contains(String.valueOf(1)));
                privacySwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 6));
            }
            if (AppUtils.isFullVersion()) {
                MotionSettings motion = settings.getMotionSettings();
                TextView view;
                int titleId;
                // The header is pir_config without feature 99, and the 4d or 3d title with it,
                // chosen by hasExtraSettings.
                if (!configSync.info.getFirmwareVersion().hasFeature(99)) {
                    view = motionHeader;
                    titleId = R.string.pir_config;
                } else if (info.hasExtraSettings) {
                    view = motionHeader;
                    titleId = R.string.admin_motion_title_4d;
                } else {
                    view = motionHeader;
                    titleId = R.string.admin_motion_title_3d;
                }
                view.setText(getString(titleId));
                motionSwitch.setChecked(motion.enabled);
                motionSwitch.setOnCheckedChangeListener(new MotionCheckedListener(this, motion));
                try {
                    // The motion settings link needs feature 99 and is enabled only while motion
                    // is on.
                    if (configSync.info.getFirmwareVersion().hasFeature(99)) {
                        motionSettingsLink.setOnClickListener(new ActionClickListener5(this, 3));
                        boolean motionOn = motion.enabled;
                        DialogUtils.setEnabledRecursive(motionSettingsLink, motionOn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (accessModulesLayout != null) {
                    IntercomInfo current = info;
                    // The modules section is hidden without welveVelSupport and without any
                    // keypad, multi-tenant, fingerprint or BLE module. Otherwise it gets one block
                    // per qualifying port.
                    if (!current.welveVelSupport && !current.hasMultiTenantModule() && !current.hasKeypadModule()
                            && current.getModules(5).isEmpty() && current.getModules(6).isEmpty()) {
                        accessModulesLayout.setVisibility(View.GONE);
                    } else {
                        accessModulesLayout.removeAllViews();
                        LayoutInflater portInflater = (LayoutInflater) getActivity()
                                .getSystemService("layout_inflater");
                        List ports = info.modulePorts;
                        if (ports != null) {
                            for (ModulePort port : (List<ModulePort>) ports) {
                                String type = port.typeName;
                                // A port qualifies when its type starts with KPD or passes the
                                // multi-tenant, fingerprint, BLE or QR test. It must then be a
                                // DeviceModule, as the cast needs.
                                if (type != null && type.startsWith("KPD") || MultiTenantModule.matches(type)
                                        || FingerprintModule.matches(type) || BleModule.isBleToken(type)
                                        || QrCodeModule.isQrToken(type)) {
                                    View portView = portInflater.inflate(R.layout.module_port_keypad,
                                            accessModulesLayout, false);
                                    DeviceModule module = (DeviceModule) port;
                                    View managementLink = (ViewGroup) portView.findViewById(R.id.admin1_keypad_management_link);
                                    setHeaderText(managementLink, R.string.admin_configure_doorcom_keypadsettings_codes);
                                    TextView header = (TextView) portView.findViewById(R.id.admin1_keypad_header_tv);
                                    View historyLink = (ViewGroup) portView.findViewById(R.id.admin1_keypad_history_link);
                                    setHeaderText(historyLink, R.string.admin_configure_doorcom_keypadsettings_history);
                                    View defaultCodeLayout = (LinearLayout) portView.findViewById(R.id.admin1_keypad_default_code_ll);
                                    View defaultCodeLink = (ViewGroup) portView.findViewById(R.id.admin1_keypad_default_code_link);
                                    setHeaderText(defaultCodeLink, R.string.admin_configure_doorcom_keypadsettings_default_keycode);
                                    View lightningRow = (RelativeLayout) portView.findViewById(R.id.admin1_keypad_lightning_rl);
                                    TextView lightningSelection = (TextView) portView.findViewById(R.id.admin1_keypad_lightning_selection_tv);
                                    View keypadSoundRow = (RelativeLayout) portView.findViewById(R.id.admin1_keypad_button_sound_rl);
                                    Switch keypadSoundSwitch = (Switch) portView.findViewById(R.id.admin1_keypad_button_sound_sw);
                                    managementLink.setOnClickListener(new ActionClickListener2(this, module, 1));
                                    historyLink.setOnClickListener(new ActionClickListener2(this, module, 2));
                                    defaultCodeLink.setOnClickListener(new ActionClickListener2(this, module, 0));
                                    ListDialog lightning = new ListDialog();
                                    lightning.title = getString(R.string.admin_configure_doorcom_keypadsettings_lightning);
                                    lightning.addObserver(new TextObserver(this, lightningSelection));
                                    // KPD ports use the keypad light from settings. Multi-tenant
                                    // ports with a light use their own lightMode through
                                    // ViewUpdateObserver 4. Other ports get no items, and their
                                    // lightning row is hidden below.
                                    if (type != null && type.startsWith("KPD")) {
                                        lightning.items = FenbevikUtils.ledModeNames(this.context, info.rgbLed);
                                        lightning.select(FenbevikUtils.ledModeIndex(settings.getKeypadLight(), info.rgbLed));
                                        lightning.setSelectedText(FenbevikUtils.ledModeName(this.context, settings.getKeypadLight()));
                                        lightning.addObserver(settings.keypadLightObserver);
                                    } else if (MultiTenantModule.matches(type)) {
                                        MultiTenantModule tenant = (MultiTenantModule) port;
                                        if (tenant.hasLight) {
                                            int lightMode = tenant.lightMode;
                                            lightning.items = FenbevikUtils.ledModeNames(this.context, true);
                                            lightning.select(FenbevikUtils.ledModeIndex(lightMode, true));
                                            lightning.setSelectedText(FenbevikUtils.ledModeName(this.context, lightMode));
                                            lightning.addObserver(new ViewUpdateObserver(tenant, 4));
                                        }
                                    }
                                    lightningSelection.setText(lightning.selectedText);
                                    DialogUtils.bindSingleChoicePicker(lightningRow, lightning, getActivity().getFragmentManager());
                                    keypadSoundSwitch.setChecked(settings.keypadSound);
                                    keypadSoundSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 0));
                                    header.setText(module.getTitleRes());
                                    // The sound row stays only for keypads that are not internal
                                    // and not one of the other module kinds.
                                    if (MultiTenantModule.matches(type) || FingerprintModule.matches(type)
                                            || BleModule.isBleToken(type)
                                            || module instanceof KeypadModule && ((KeypadModule) module).internalModule
                                            || QrCodeModule.isQrToken(type)) {
                                        keypadSoundRow.setVisibility(View.GONE);
                                    }
                                    // The default code row also needs feature 112 and a
                                    // configurable module.
                                    if (!configSync.info.getFirmwareVersion().hasFeature(112) || !module.isConfigurable()
                                            || MultiTenantModule.matches(type) || FingerprintModule.matches(type)
                                            || BleModule.isBleToken(type)
                                            || module instanceof KeypadModule && ((KeypadModule) module).internalModule
                                            || QrCodeModule.isQrToken(type)) {
                                        defaultCodeLayout.setVisibility(View.GONE);
                                    }
                                    // The lightning row is hidden with welveVelSupport, for
                                    // multi-tenant ports without a light, for internal keypads and
                                    // for the other module kinds.
                                    if (info.welveVelSupport
                                            || MultiTenantModule.matches(type) && !((MultiTenantModule) port).hasLight
                                            || FingerprintModule.matches(type) || BleModule.isBleToken(type)
                                            || module instanceof KeypadModule && ((KeypadModule) module).internalModule
                                            || QrCodeModule.isQrToken(type)) {
                                        lightningRow.setVisibility(View.GONE);
                                    }
                                    accessModulesLayout.addView(portView);
                                }
                            }
                        }
                    }
                }
            }
            LayoutInflater inflater = layoutInflater;
            // Each of the four fields gets its text before this pass attaches the shared watcher.
            // The fields are editable only while the saved settings are enabled.
            if (AppUtils.isAxisVariant()) {
                DeviceSetupTask axis = this.axisSettings;
                axisSwitch.setChecked(axis.enabled);
                axisSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 7));
                axisMacField.setText((String) axis.mac);
                axisUrlField.setText((String) axis.url);
                axisUserField.setText((String) axis.user);
                axisPasswordField.setText((String) axis.password);
                TextView view = axisMacField;
                TextChangeWatcher2 watcher = axisWatcher;
                view.addTextChangedListener(watcher);
                axisUrlField.addTextChangedListener(watcher);
                axisUserField.addTextChangedListener(watcher);
                axisPasswordField.addTextChangedListener(watcher);
                boolean enabled = axis.enabled;
                axisMacField.setEnabled(enabled);
                axisUrlField.setEnabled(enabled);
                axisUserField.setEnabled(enabled);
                axisPasswordField.setEnabled(enabled);
            }
            if (info.isSip && AppUtils.isSipVariant()) {
                sipRelay1Field.setText(sipRelay1);
                sipRelay2Field.setText(sipRelay2);
            }
            // Favorites need the full version and feature 108. Entries of protocol 2 are skipped
            // on devices without SIP, and each entry opens through ChoiceClickListener with its
            // protocol.
            if (AppUtils.isFullVersion() && configSync.info.getFirmwareVersion().hasFeature(108)) {
                ViewGroup elements = this.favoritesElements;
                if (elements != null) {
                    elements.removeAllViews();
                }
                int[] favorites = IntArrays.copyPrefix(2);
                // the first entry is shown without a divider
                boolean first = true;
                for (int favorite : favorites) {
                    if (favorite == 2 && !info.isSip) {
                        continue;
                    }
                    String title = StringUtils.getStringByName(IntercomApp.appContext,
                            "favorites_" + EnumHelpers.protocolName(favorite) + "_title");
                    View view;
                    if (first) {
                        view = inflater.inflate(R.layout.listview_1line_link_element, this.favoritesElements, false);
                    } else {
                        view = inflater.inflate(R.layout.listview_1line_link_element_with_divider,
                                this.favoritesElements, false);
                    }
                    first = false;
                    ((TextView) view.findViewById(R.id.listview_1line_link_element_header_tv)).setText(title);
                    view.setOnClickListener(new ChoiceClickListener(this, favorite, 0));
                    this.favoritesElements.addView(view);
                }
            }
            peripheralsLink.setOnClickListener(new ActionClickListener5(this, 4));
            connectTitle.setText(getString(R.string.admin_connect_title,
                    getString(R.string.app_name_doorstation)));
            // Checked before their listeners are set, as the other switches: showing the device's values is no edit.
            onvifSwitch.setChecked(settings.onvifEnabled);
            onvifSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 8));
            sddpSwitch.setChecked(settings.sddpEnabled);
            sddpSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 9));
            homekitSwitch.setChecked(settings.homekitEnabled);
            homekitSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 10));
            // The picker offers off, MJPG and H.264. A minusOne ordinal of 1 or 2 selects that
            // index, and anything else selects off.
            TextView substreamText = (TextView) substreamLink.findViewById(R.id.listview_1line_link_element_link_tv);
            substreamText.setText(FenbevikUtils.substreamModeName(settings.substreamMode, this.context));
            ListDialog substream = new ListDialog();
            substream.title = getString(R.string.admin_connect_nvr_substream_title);
            String[] modes = new String[3];
            Context context = this.context;
            modes[0] = context.getResources().getString(R.string.ledmode_always_off);
            modes[1] = context.getResources().getString(R.string.admin_connect_nvr_substream_mjpg);
            modes[2] = context.getResources().getString(R.string.admin_connect_nvr_substream_h264);
            substream.items = modes;
            int substreamMode = settings.substreamMode;
            int substreamIndex;
            if (substreamMode != 0) {
                int ordinal = IntArrays.minusOne(substreamMode);
                if (ordinal == 1) {
                    substreamIndex = 1;
                } else if (ordinal == 2) {
                    substreamIndex = 2;
                } else {
                    substreamIndex = 0;
                }
            } else {
                substreamIndex = 0;
            }
            substream.select(substreamIndex);
            substream.setSelectedText(FenbevikUtils.substreamModeName(settings.substreamMode, this.context));
            substream.addObserver(new SubstreamObserver(this, substreamText));
            DialogUtils.bindSingleChoicePicker(substreamLink, substream, getActivity().getFragmentManager());
            // The substream picker is enabled only while onvifEnabled is set.
            DialogUtils.setEnabledRecursive(substreamLink, settings.onvifEnabled);
            String qiviconId = info.qiviconId;
            // Only a non-empty qiviconId gets the remove link.
            if (qiviconId != null && !"".equals(qiviconId)) {
                ((TextView) qiviconLink.findViewById(R.id.listview_1line_link_element_header_tv))
                        .setText(R.string.admin_connect_qivicon_title);
                ((TextView) qiviconLink.findViewById(R.id.listview_1line_link_element_link_tv))
                        .setText(R.string.common_remove);
                qiviconLink.setOnClickListener(new QiviconRemoveListener(this));
            }
            DeviceSettings current = settings;
            // The NTP server field is filled and watched only when NTP is supported.
            if (current.ntpSupported) {
                ntpField.setText((String) current.ntpServer.value);
                ntpField.addTextChangedListener(new TextChangeWatcher2(this, 3));
            }
            TextView relaysTitle = (TextView) this.relaysLink.findViewById(R.id.listview_1line_link_element_header_tv);
            List peripherals = info.peripherals;
            // The relays link is titled inputs and outputs when the device has peripherals, and
            // output relay otherwise.
            relaysTitle.setText(peripherals != null && peripherals.size() > 0
                    ? R.string.admin_peripheral_inputs_outputs_title
                    : R.string.admin_configure_doorcom_outputrelay);
            this.relaysLink.setOnClickListener(new ActionClickListener5(this, 5));
            if (info.hasTouchDisplay()) {
                ActionClickListener generalListener = new ActionClickListener(this, 1);
                DisplayModule display = info.getDisplayModule();
                this.touchGeneral.setOnClickListener(generalListener);
                // The screen saver link needs screensaverFlag, and the welcome link needs a TDSP
                // or DSP module.
                if (info.getDisplayModule().screensaverFlag) {
                    touchScreenSaver.setOnClickListener(new ClickListener(this, display, 0));
                } else {
                    touchScreenSaver.setVisibility(View.GONE);
                }
                if (!display.isTdspModule() && !display.isDspModule()) {
                    touchWelcome.setVisibility(View.GONE);
                } else {
                    touchWelcome.setOnClickListener(new ClickListener(this, display, 1));
                }
            }
            if (AppUtils.isFullVersion() && !info.isTypeSix() && info.hasInfoPanel()) {
                infoPanelLink.setOnClickListener(new ActionClickListener5(this, 6));
            }
            // Button LED uses the same mode names and indices as the keypad light, with rgbLed
            // deciding the set.
            if (AppUtils.isFullVersion() && !info.isTypeSix()) {
                ListDialog led = new ListDialog();
                led.title = getString(R.string.admin_configure_doorcom_buttonled_title);
                led.items = FenbevikUtils.ledModeNames(this.context, info.rgbLed);
                led.select(FenbevikUtils.ledModeIndex(settings.getButtonLed(), info.rgbLed));
                led.setSelectedText(FenbevikUtils.ledModeName(this.context, settings.getButtonLed()));
                led.addObserver(settings.buttonLedObserver);
                led.addObserver(new ViewUpdateObserver(this, 0));
                buttonLedSelection.setText(led.selectedText);
                DialogUtils.bindSingleChoicePicker(buttonLedRow, led, getActivity().getFragmentManager());
            }
            if (AppUtils.isFullVersion() && !info.isTypeSix() && configSync.info.getFirmwareVersion().hasFeature(102)) {
                buttonSoundSelection.setText((String) settings.buttonSound.store);
                buttonSoundRow.setOnClickListener(new SoundSettingsClickListener(this));
            }
            if (configSync.info.getFirmwareVersion().hasFeature(94) && !FenbevikUtils.isSpecialMacPrefix(info.getMacAddress())) {
                ListDialog irLight = new ListDialog();
                irLight.title = getString(R.string.admin_configure_doorcom_irlightled_title);
                String[] irModes = new String[2];
                Context context1 = this.context;
                irModes[0] = context1.getResources().getString(R.string.ledmode_auto);
                irModes[1] = context1.getResources().getString(R.string.ledmode_always_off);
                irLight.items = irModes;
                DeviceSettings settings1 = settings;
                // The stored IR string goes through irLightMode. Ordinal 0 selects index 1 (always
                // off), ordinal 3 selects index 0 (auto), and anything else leaves no selection
                // (-1).
                int irMode = FenbevikUtils.irLightMode(IntercomApp.appContext, (String) settings1.irLight.value);
                int irIndex;
                if (irMode != 0) {
                    int ordinal = IntArrays.minusOne(irMode);
                    if (ordinal == 0) {
                        irIndex = 1;
                    } else if (ordinal == 3) {
                        irIndex = 0;
                    } else {
                        irIndex = -1;
                    }
                } else {
                    irIndex = -1;
                }
                irLight.select(irIndex);
                Context context2 = this.context;
                DeviceSettings settings2 = settings;
                irLight.setSelectedText(FenbevikUtils.ledModeName(context2,
                        FenbevikUtils.irLightMode(IntercomApp.appContext, (String) settings2.irLight.value)));
                irLight.addObserver(settings.irLight);
                irLight.addObserver(new ViewUpdateObserver(this, 1));
                irLightSelection.setText(irLight.selectedText);
                DialogUtils.bindSingleChoicePicker(irLightRow, irLight, getActivity().getFragmentManager());
            }
            if (AppUtils.isFullVersion()) {
                privacySettingsHeader.setText(R.string.cfg_lbl_privacy);
                SliderDialog slider = new SliderDialog();
                slider.title = getString(R.string.cfg_lbl_privacy);
                slider.description = getString(R.string.admin_privacy_watch_always_time_description);
                Context context1 = this.context;
                HashMap labels = new HashMap<>();
                labels.put(0,
                        context1.getResources()
                        .getString(R.string.admin_data_policy_watch_aways_time_title));
                slider.labels = labels;
                // Values are offset by 59. A privacyValue of 120 shows as 61, on a scale up to
                // privacyMax - 59, in minutes.
                int max = settings.privacyMax;
                HashMap maxValues = new HashMap<>();
                maxValues.put(0, max - 59);
                slider.maxValues = maxValues;
                DeviceSettings settings1 = settings;
                HashMap values = new HashMap<>();
                values.put(0, settings1.privacyValue - 59);
                slider.setValues(values);
                slider.unit = "m";
                slider.listener = new FirewallSettingsCallbacks(this, 0);
                slider.addObserver(settings.privacyObserver);
                slider.addObserver(new ViewUpdateObserver(this, 2));
                bindSlider(privacySettingsLink, slider);
            }
            if (hasImageSettings()) {
                imageSettingsLink.setOnClickListener(new ActionClickListener(this, 2));
            }
            // The sound mode picker needs feature 108 and selects the index minusOne gives for the
            // stored mode.
            if (configSync.info.getFirmwareVersion().hasFeature(108)) {
                ListDialog sound = new ListDialog();
                sound.title = getString(R.string.diagnostic_sound_mode);
                String[] soundModes = new String[2];
                Context context1 = this.context;
                soundModes[0] = context1.getResources().getString(R.string.diagnostic_sound_mode_standard);
                soundModes[1] = context1.getResources().getString(R.string.diagnostic_sound_mode_silent);
                sound.items = soundModes;
                sound.select(IntArrays.minusOne(settings.getSoundMode()));
                Context context2 = this.context;
                sound.setSelectedText(FenbevikUtils.soundModeName(settings.getSoundMode(), context2));
                sound.addObserver(settings.soundModeObserver);
                sound.addObserver(new ViewUpdateObserver(this, 3));
                silentModeSelection.setText(sound.selectedText);
                DialogUtils.bindSingleChoicePicker(silentModeRow, sound, getActivity().getFragmentManager());
            }
            sipSettingsLink.setOnClickListener(new ActionClickListener5(this, 7));
            simSettingsLink.setOnClickListener(new ActionClickListener5(this, 8));
            setHeaderText(firewallWhitelistLink, R.string.firewall_configure_whitelist_title);
            firewallWhitelistLink.setOnClickListener(new ActionClickListener5(this, 9));
            setHeaderText(firewallDevicesLink, R.string.firewall_configure_connected_devices_title);
            firewallDevicesLink.setOnClickListener(new ActionClickListener5(this, 10));
            timeBasedActionsLink.setOnClickListener(new ActionClickListener5(this, 11));
            firewallInfoIcon.setOnClickListener(new ActionClickListener5(this, 12));
            firewallForwardSwitch.setChecked(settings.firewallForward);
            firewallForwardSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 11));
            modulePortsLink.setOnClickListener(new ActionClickListener5(this, 13));
            // A null entry is put first for off, so index 0 is off and the k-th protocol sits at
            // k. With protocols ["26","34"] the labels are off, then the protocol text with 26 and
            // with 34. An unknown current protocol selects off.
            if (settings.wiegandProtocols.size() > 0) {
                List protocols = settings.wiegandProtocols;
                ArrayList list = new ArrayList<>(protocols);
                ArrayList labels = new ArrayList<>();
                for (String protocol : (ArrayList<String>) list) {
                    labels.add(getString(R.string.common_protocol) + " " + protocol);
                }
                list.add(0, null);
                labels.add(0, getString(R.string.common_off));
                int indexOf = list.indexOf(settings.wiegandProtocol);
                int selected;
                if (indexOf < 0) {
                    selected = 0;
                } else {
                    selected = indexOf;
                }
                ListDialog wiegand = new ListDialog();
                wiegand.scrollable = true;
                wiegand.title = getString(R.string.wiegand_protocol);
                wiegand.items = (String[]) labels.toArray(new String[labels.size()]);
                wiegand.select(selected);
                wiegand.addObserver(new ObserverAdapter(this, labels, list, 0));
                wiegandSelection.setText((CharSequence) labels.get(selected));
                DialogUtils.bindSingleChoicePicker(wiegandRow, wiegand, getActivity().getFragmentManager());
            }
            firmwareUpdateLink.setOnClickListener(new ActionClickListener5(this, 14));
            if (info.hasTimezone()) {
                TimeZoneData timeZone = info.timeZone;
                if (timeZone != null) {
                    // Underscores in the zone id are shown as " - ".
                    timezoneSelection.setText(timeZone.zoneId.replace("_", " - "));
                }
                timezoneLink.setOnClickListener(new ActionClickListener5(this, 15));
            } else {
                timezoneLink.setVisibility(View.GONE);
            }
            rebootLink.setOnClickListener(new RebootDialogClickListener(this));
            boolean needsManufacturer;
            // A device with welveVelSupport and no chosen manufacturer or model opens
            // ManufacturerFragment on top, unless the screen was restored from saved state. The
            // main layout is then kept invisible behind it.
            if (info.welveVelSupport && (manufacturer == null || deviceModel == null) && !hasSavedState) {
                needsManufacturer = true;
            } else {
                needsManufacturer = false;
            }
            if (needsManufacturer) {
                ManufacturerFragment fragment = new ManufacturerFragment();
                fragment.manufacturers = manufacturers;
                fragment.manufacturerSettings = this.device;
                fragment.deviceInfo = info;
                fragment.controller = this;
                connectPeripheral(fragment, null);
            }
            updateVisibility();
            if (needsManufacturer) {
                this.mainLayout.setVisibility(View.INVISIBLE);
            }
            // Posted to the root view, so ActionRunnable 0 runs after this bind has returned.
            rootView.post(new ActionRunnable(this, 0));
        }
    }

    /**
     * Hides each row whose build, firmware feature or device condition fails. Rows that more than
     * one test may hide are reset to visible first, so repeated calls give the same result. The
     * main layout is made visible at the end.
     */
    public final void updateVisibility() {
        if (!info.getFirmwareVersion().supports(FenbevikUtils.profileD) || info.isTypeSeventeen()
                || IntercomInfo.isFenbeVikD30(info.modelName)) {
            timeBasedActionsLink.setVisibility(View.GONE);
        }
        if (!info.isTypeSeventeen()) {
            firewallWhitelistLink.setVisibility(View.GONE);
            firewallDevicesLink.setVisibility(View.GONE);
        }
        if (!settings.firewallForwardSupported) {
            firewallForwardRow.setVisibility(View.GONE);
        }
        if (!AppUtils.isFullVersion()) {
            firmwareUpdateLink.setVisibility(View.GONE);
            rebootLink.setVisibility(View.GONE);
        }
        if (!info.welveVelSupport) {
            welveVelLayout.setVisibility(View.GONE);
        }
        if (!info.notificationModeSupported) {
            this.notificationVersionRow.setVisibility(View.GONE);
        }
        cloudProLayout.setVisibility(View.VISIBLE);
        cloudFreeMotionRow.setVisibility(View.VISIBLE);
        cloudProMotionRow.setVisibility(View.VISIBLE);
        cloudRecordingLayout.setVisibility(View.VISIBLE);
        View view;
        if (AppUtils.isFullVersion()) {
            IntercomInfo current = info;
            // The cloud section needs the full version, cloud recording and no earlier cloud
            // failure. Within it, the pro group is dropped when keycodes are used and the motion
            // rows are dropped without motion.
            if (!current.cloudRecordingFailed && current.hasCloudRecording()) {
                if (!hasCamera()) {
                    cloudProMotionRow.setVisibility(View.GONE);
                }
                if (info.isTypeSix()) {
                    cloudFreeDoorbellText.setText(R.string.history_cloud_events_input1);
                    cloudProDoorbellText.setText(R.string.history_cloud_events_input1);
                }
                if (usesKeycodes()) {
                    cloudProLayout.setVisibility(View.GONE);
                }
                if (!hasMotion()) {
                    cloudFreeMotionRow.setVisibility(View.GONE);
                    view = cloudProMotionRow;
                    view.setVisibility(View.GONE);
                }
            } else {
                view = cloudRecordingLayout;
                view.setVisibility(View.GONE);
            }
        } else {
            view = cloudRecordingLayout;
            view.setVisibility(View.GONE);
        }
        if (!hasCamera()) {
            onvifRow.setVisibility(View.GONE);
            substreamLink.setVisibility(View.GONE);
        }
        if (!AppUtils.isFullVersion() || !configSync.info.getFirmwareVersion().hasFeature(107)) {
            deviceTitleLayout.setVisibility(View.GONE);
        }
        if (AppUtils.isAxisVariant() || !IntercomInfo.isSupportedModel(info.modelName) || AppUtils.isFullVersion()
                || !FenbevikUtils.isSpecialMacPrefix(info.getMacAddress())) {
            lightOnRingLayout.setVisibility(View.GONE);
        }
        if (cloudRecordingEnabled || !IntercomInfo.isSupportedModel(info.modelName)) {
            privacyLayout.setVisibility(View.GONE);
        }
        motionLayout.setVisibility(View.VISIBLE);
        motionSettingsLink.setVisibility(View.VISIBLE);
        motionEnableText.setAlpha(1.0F);
        motionLayout.setEnabled(true);
        motionSwitch.setEnabled(true);
        // With configSync settings present, the motion switch stays visible but is disabled at
        // half alpha.
        if (AppUtils.isFullVersion() && hasMotion()) {
            if (!configSync.info.getFirmwareVersion().hasFeature(99)) {
                motionSettingsLink.setVisibility(View.GONE);
            }
            if (configSync.hasSettings()) {
                motionEnableText.setAlpha(0.5F);
                motionSwitch.setEnabled(false);
            }
        } else {
            motionLayout.setVisibility(View.GONE);
        }
        populateTransponderSettings();
        if (!AppUtils.isAxisVariant()) {
            axisLayout.setVisibility(View.GONE);
        }
        if (!info.isSip || !AppUtils.isSipVariant()) {
            sipRelaysLayout.setVisibility(View.GONE);
        }
        if (!AppUtils.isFullVersion() || !configSync.info.getFirmwareVersion().hasFeature(108) || !info.favoritesSupported) {
            favoritesLayout.setVisibility(View.GONE);
        }
        IntercomInfo current;
        if (!AppUtils.isFullVersion() || info.isTypeSix() || !configSync.info.getFirmwareVersion().hasFeature(106)
                || !(current = info).peripheralsSupported || current.isTypeSix()) {
            peripheralsLayout.setVisibility(View.GONE);
        }
        String qiviconId = info.qiviconId;
        loxoneRow.setVisibility(View.GONE);
        if (!AppUtils.isFullVersion() || !configSync.info.getFirmwareVersion().hasFeature(109)) {
            onvifRow.setVisibility(View.GONE);
        }
        if (!AppUtils.isFullVersion() || !configSync.info.getFirmwareVersion().supports(FenbevikUtils.profileE)) {
            substreamLink.setVisibility(View.GONE);
        }
        if (!AppUtils.isFullVersion() || !settings.sddpSupported) {
            sddpRow.setVisibility(View.GONE);
        }
        if (!AppUtils.isFullVersion() || !settings.homekitSupported || !configSync.info.getFirmwareVersion().hasFeature(9999)) {
            homekitRow.setVisibility(View.GONE);
        }
        if (qiviconId == null || "".equals(qiviconId)) {
            qiviconLink.setVisibility(View.GONE);
        }
        // The connect section is hidden without feature 104, or without a qivicon id and without
        // feature 109, or when all its rows are GONE (visibility 8).
        if (!AppUtils.isFullVersion() || !configSync.info.getFirmwareVersion().hasFeature(104)
                || (qiviconId == null || "".equals(qiviconId)) && !configSync.info.getFirmwareVersion().hasFeature(109)
                || loxoneRow.getVisibility() == 8 && onvifRow.getVisibility() == 8 && sddpRow.getVisibility() == 8
                && homekitRow.getVisibility() == 8 && qiviconLink.getVisibility() == 8
                && this.notificationVersionRow.getVisibility() == 8) {
            connectLayout.setVisibility(View.GONE);
        }
        if (!settings.ntpSupported) {
            ntpRow.setVisibility(View.GONE);
        }
        if (!relaysConfigurable || !IntercomInfo.isSupportedModel(info.modelName) || info.relais <= 0) {
            relaysLink.setVisibility(View.GONE);
        }
        if (!info.hasTouchDisplay()) {
            touchDisplayLayout.setVisibility(View.GONE);
        }
        irLightRow.setVisibility(View.VISIBLE);
        if (!configSync.info.getFirmwareVersion().hasFeature(94) || !hasCamera() || info.irLedMode == -1) {
            irLightRow.setVisibility(View.GONE);
        }
        if (!AppUtils.isFullVersion() || !info.hasInfoPanel()) {
            infoPanelLink.setVisibility(View.GONE);
        }
        IntercomInfo info2;
        // The button LED row is hidden for non-full builds, without feature 94, on type-six
        // devices, with welveVelSupport, for intercom type 15, without doorbells, and for most
        // keypad setups.
        if (!AppUtils.isFullVersion() || !configSync.info.getFirmwareVersion().hasFeature(94) || info.isTypeSix()
                || info.hasKeypadModule() && (!info.hasMultiTenantModule() || info.getMultiTenantModule().hasLight)
                && (!KeypadModule.isKpm12Id(info.getKeypadModule().typeName) || info.numDoorbells == 0)
                || (info2 = info).welveVelSupport || info2.intercomTypeId == 15 || info2.numDoorbells == 0) {
            buttonLedRow.setVisibility(View.GONE);
        }
        if (!AppUtils.isFullVersion() || !settings.privacySupported) {
            privacySettingsLink.setVisibility(View.GONE);
        }
        if (!configSync.info.getFirmwareVersion().hasFeature(108) || !settings.silentModeSupported) {
            silentModeRow.setVisibility(View.GONE);
        }
        if (FenbevikUtils.isSpecialMacPrefix(info.getMacAddress())) {
            irLightRow.setVisibility(View.GONE);
        }
        if (AppUtils.isFullVersion()) {
            IntercomInfo info4 = info;
            if (info4.numDoorbells <= 0 && !info4.isTypeSix() && info4.getMultiTenantModule() == null
                    || info.isTypeSix() || !configSync.info.getFirmwareVersion().hasFeature(102) || info.welveVelSupport) {
                buttonSoundRow.setVisibility(View.GONE);
            }
        } else {
            buttonSoundRow.setVisibility(View.GONE);
        }
        imageSettingsLink.setVisibility(View.VISIBLE);
        if (!hasImageSettings() || !hasCamera()) {
            imageSettingsLink.setVisibility(View.GONE);
        }
        if (!AppUtils.isFullVersion() || usesKeycodes() || !configSync.info.getFirmwareVersion().hasFeature(108)) {
            doorbellScheduleLinks.setVisibility(View.GONE);
        }
        if (!AppUtils.isFullVersion() || !configSync.info.getFirmwareVersion().hasFeature(102)
                || !IntercomInfo.isSupportedModel(info.modelName) && !configSync.info.getFirmwareVersion().hasFeature(110)
                || !info.isSip) {
            sipSettingsLink.setVisibility(View.GONE);
        }
        if (!info.isSMSSupported()) {
            simSettingsLink.setVisibility(View.GONE);
        }
        // The module ports link counts only the ports that filterPorts keeps.
        if (ModulePort.filterPorts((ArrayList) info.modulePorts).size() == 0 || info.welveVelSupport) {
            modulePortsLink.setVisibility(View.GONE);
        }
        if (settings.wiegandProtocols.size() == 0) {
            wiegandRow.setVisibility(View.GONE);
        }
        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Decides whether the keypad items need a load; the keypad module is preferred over the
     * multi-tenant module. When the task finished without items, or never started while such a
     * module exists, a new AccessDataTask runs behind a spinner. When one is running, the listener
     * and adapter join it. Otherwise the items are already there and callback runs at once.
     */
    public final void loadAccessItems(TaskCallback callback, FinishListener listener, boolean showResult) {
        DeviceModule module;
        if (info.getKeypadModule() != null) {
            module = info.getKeypadModule();
        } else {
            module = info.getMultiTenantModule();
        }
        AsyncTask task = keypadAccessTask;
        if (task != null && (task.getStatus() == AsyncTask.Status.FINISHED && info.getAccessItems(false) == null
                || keypadAccessTask.getStatus() == AsyncTask.Status.PENDING
                && (info.hasKeypadModule() || info.hasMultiTenantModule()))) {
            HudManager.showSpinnerHud(this.context, FenbevikUtils.getAppString(R.string.common_process_load_pending));
            IntercomDevice device = this.device;
            IntercomInfo current = info;
            Context context = this.context;
            TimetableEditor editor = currentDoor;
            DeviceConfigSync sync = configSync;
            DoorcomClient client = BaseDeviceFragment.defaultMode;
            AccessDataTask newTask = keypadAccessTask = new AccessDataTask(client, device, current, context, true, editor, sync);
            if (listener != null) {
                newTask.addListener(listener);
            }
            AccessDataTask accessTask = keypadAccessTask;
            accessTask.selected = null;
            accessTask.setView(this);
            accessTask.addResult(module);
            AccessDataTask startTask = keypadAccessTask;
            startTask.useNode = false;
            // showResult is carried on the task as isAdmin, both for a new task and for one that
            // is already running.
            startTask.isAdmin = showResult;
            startTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            AsyncTask running = keypadAccessTask;
            if (running != null && running.getStatus() == AsyncTask.Status.RUNNING
                    && (info.hasKeypadModule() || info.hasMultiTenantModule())) {
                HudManager.showSpinnerHud(this.context, FenbevikUtils.getAppString(R.string.common_process_load_pending));
                if (listener != null) {
                    keypadAccessTask.addListener(listener);
                }
                AccessDataTask accessTask = keypadAccessTask;
                accessTask.adapter = accessItemAdapter;
                accessTask.setView(this);
                accessTask.showProgress = true;
                accessTask.addResult(module);
                AccessDataTask runningTask = keypadAccessTask;
                runningTask.useNode = false;
                runningTask.isAdmin = showResult;
            } else {
                callback.execute();
            }
        }
    }

    /**
     * Starting schedules, all with state 1 and every day: id 0 ring (INPUT_1 on type six), 1
     * motion, 1000 ring, 1001 motion. A1131 models get no ring schedules. onRequest overwrites the
     * ones the cloud lists, by id.
     */
    public final ArrayList defaultSchedules() {
        boolean noBell = IntercomInfo.isA1131(info.modelName);
        PageState proDoorbell = null;
        PageState freeDoorbell;
        if (!noBell) {
            freeDoorbell = new PageState();
            freeDoorbell.id = 0;
            freeDoorbell.events = new ArrayList<>();
            ArrayList events;
            EventType event;
            if (info.isTypeSix()) {
                events = freeDoorbell.events;
                event = EventType.INPUT_1;
            } else {
                events = freeDoorbell.events;
                event = EventType.RING;
            }
            events.add(event);
            freeDoorbell.state = 1;
            freeDoorbell.days = Weekdays.everyDay();
        } else {
            freeDoorbell = null;
        }
        PageState freeMotion = new PageState();
        freeMotion.id = 1;
        freeMotion.events = new ArrayList<>(Collections.singletonList(EventType.MOTION));
        freeMotion.state = 1;
        freeMotion.days = Weekdays.everyDay();
        if (!IntercomInfo.isA1131(info.modelName)) {
            proDoorbell = new PageState();
            proDoorbell.id = 1000;
            proDoorbell.events = new ArrayList<>();
            ArrayList events;
            EventType event;
            if (info.isTypeSix()) {
                events = proDoorbell.events;
                event = EventType.INPUT_1;
            } else {
                events = proDoorbell.events;
                event = EventType.RING;
            }
            events.add(event);
            proDoorbell.state = 1;
            proDoorbell.days = Weekdays.everyDay();
        }
        PageState proMotion = new PageState();
        proMotion.id = 1001;
        proMotion.events = new ArrayList<>(Collections.singletonList(EventType.MOTION));
        proMotion.state = 1;
        proMotion.days = Weekdays.everyDay();
        ArrayList list = new ArrayList<>();
        if (freeDoorbell != null) {
            list.add(freeDoorbell);
        }
        list.add(freeMotion);
        if (proDoorbell != null) {
            list.add(proDoorbell);
        }
        list.add(proMotion);
        return list;
    }

    /**
     * Builds a SimpleAccessTask for one module with this fragment as view and listener, and adds
     * it to accessTasks. The loop at the end of startAccessTasks starts it.
     */
    public final SimpleAccessTask createLoadTask(DeviceModule module) {
        IntercomDevice device = this.device;
        IntercomInfo current = info;
        Context context = this.context;
        TimetableEditor editor = currentDoor;
        DoorcomClient client = BaseDeviceFragment.defaultMode;
        SimpleAccessTask task = new SimpleAccessTask(client, device, current, context, false, editor, null);
        task.addResult(module);
        task.setView(this);
        task.addListener(this);
        accessTasks.add(task);
        return task;
    }

    /**
     * Builds an AccessDataTask for one module with this fragment as view and listener, and adds it
     * to accessTasks. The loop at the end of startAccessTasks starts it.
     */
    public final AccessDataTask createAccessTask(DeviceModule module) {
        IntercomDevice device = this.device;
        IntercomInfo current = info;
        Context context = this.context;
        TimetableEditor editor = currentDoor;
        DeviceConfigSync sync = configSync;
        DoorcomClient client = BaseDeviceFragment.defaultMode;
        AccessDataTask task = new AccessDataTask(client, device, current, context, false, editor, sync);
        task.addResult(module);
        task.setView(this);
        task.addListener(this);
        accessTasks.add(task);
        return task;
    }

    /**
     * Marks the load as started and not yet successful, so startLoading stays inert until
     * loadSucceeded is set again. Type-seventeen devices first get a CloudRecordingSession as
     * currentUser. BackgroundTask 5 then runs on the default executor.
     */
    public final void loadDevice() {
        loadStarted = true;
        loadSucceeded = false;
        if (info.isTypeSeventeen()) {
            IntercomDevice device = this.device;
            IntercomInfo current = info;
            CloudRecordingSession session = new CloudRecordingSession();
            session.device = device;
            session.info = current;
            currentUser = session;
        }
        new BackgroundTask(this, 5).execute(new Void[0]);
    }
}
