/*
 * Holds the app-side state of one intercom: capability flags, SIP, camera and licence data, module
 * ports, peripherals, relays and permissions, shared by the IntercomDevice users in its devices
 * list. loadFromPreferences rebuilds an instance from SharedPreferences entries under
 * "intercom.<id>." and registers it in IntercomRegistry. parseFromJson and parseUser fill one from
 * a server JSON answer. Both paths reuse the instance the registry already holds for the same
 * six-character prefix. Relay choices, isAllowed and the permission strings combine each user's
 * own lists with the intercom-wide forbiddenIo and allowedIo lists and the global allow flags. As
 * an Observer it follows a RememberObservable to switch mockUpMode.
 */
package app.device;

import app.ui.DeviceManager;
import app.ui.RememberObservable;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppUtils;
import app.util.DateFormats;

import app.cache.CertificateData;
import app.cache.ServerConfig;
import app.transport.IntArrays;
import app.exceptions.AppVersionTooLowException;
import device.DeviceModel;
import app.device2.BleModule;
import app.device2.DeviceModule;
import app.device2.DisplayModule;
import app.device2.FingerprintModule;
import app.device2.InfoModule;
import app.device2.KeypadModule;
import app.device2.ModulePort;
import app.device2.MultiTenantModule;
import app.device2.QrCodeModule;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import app.intercom.model.IntercomEntry;
import app.util.FenbevikUtils;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.admin.EnumHelpers;
import de.solnotia.intercomlib.models.admin.Input;
import de.solnotia.intercomlib.models.admin.InputOutput;
import de.solnotia.intercomlib.models.admin.IntercomLicense;
import de.solnotia.intercomlib.models.admin.MotionSettings;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.admin.SipSettings;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralIODoorController;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;
import de.solnotia.intercomlib.models.smartlocks.CustomSmartlock;
import de.solnotia.rtsp.RtspClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are shared through IntercomRegistry and changed in place. A reload of another user of
 * the same intercom overwrites the intercom-wide fields with that user's stored values, while the
 * devices list keeps growing. Fields that a load does not touch keep whatever an earlier load or
 * parse left in them.
 */
public final class IntercomInfo implements Observer {
    public MotionSettings extraSettings;
    public long lastUpdated;
    public boolean forceTcpMonitoring;
    public String welveVelManufacturer;
    public String welveVelModel;
    public String bleAddress;
    public String staticAddress;
    public Date internetAboUntil;
    /**
     * Seconds-like counter whose default of 60 matches the default loadFromPreferences uses for
     * the watchalwaystime key, so a fresh and a loaded instance agree.
     */
    public int watchAlwaysTime = 60;
    public Date cloudRecordingPayedUntil;
    public int protocolType;
    public String title;
    public String subtitle;
    public boolean checked;
    public boolean busy;
    public boolean loading;
    public boolean locked;
    public boolean synced;
    public List<String> lastPushIds;
    public int position;
    public List<ModulePort> modulePorts;
    public boolean watchAlwaysPermanentDisabled;
    public boolean historyPermanentlyDisabled;
    public boolean selected;
    public Date appLicensedUntil;
    public boolean accessDenied;
    public boolean portActive;
    public volatile boolean lan;
    public volatile boolean wan;
    public TimeZoneData timeZone;
    public boolean expanded;
    public boolean pending;
    public Date cloudRecordingValidUntil;
    public boolean cloudRecordingValid;
    public boolean cloudRecordingDemoAllowed;
    public boolean cloudrecordingValidEnabled;
    public List<Peripheral> peripherals;
    public List cachedItems;
    public Date lastSeen;
    public List extraItems;
    public SipSettings sipSettings;
    public boolean hasExtraSettings;
    public boolean timezoneSupport = false;
    /**
     * Membership is decided by IntercomDevice.equals through contains and indexOf, so two device
     * objects that are equal count as one user. addDevice and mergeDevices both rely on this and
     * never add an equal entry twice.
     */
    public final ArrayList<IntercomDevice> devices = new ArrayList<>();
    /**
     * When hasAudioSupport has no stored value, loadFromPreferences derives it from this class
     * name. Any name that contains "audio", in any letter case, counts as audio capable.
     */
    public String intercomClass = "IntercomBehnke";
    /**
     * isTypeThree, isTypeSix and isTypeSeventeen compare the whole id. isBaseType and isSipActive
     * look only at its last decimal digit. A value of -1 makes isKnownDeviceType return false
     * without consulting any model.
     */
    public int intercomTypeId = 0;
    public String statusText = "";
    /**
     * Only setNfr changes this, with 1, 2 or 3 for the texts "true", "false" and "hidden".
     * toString prints TRUE, FALSE or HIDDEN, and the word null for any other value.
     */
    public int nfr = 2;
    public int numDoorbells = 0;
    public int relais = 0;
    public List relayElements = new ArrayList<>();
    /**
     * Read through getFirmwareVersion, which substitutes Version.EMPTY for null so that callers
     * such as isSMSSupported can compare without a null check.
     */
    public Version firmwareVersion = new Version(0, 0, 0);
    public String minAppVersion = "0";
    public boolean hasAcapSupport = false;
    public boolean hasAudioSupport = false;
    public boolean videoSupport = true;
    public boolean lightSensorSupport = true;
    public int irLedMode = 0;
    public boolean light = false;
    public boolean isTalking = false;
    public boolean fishEye = true;
    /**
     * The default of 20 matches the fallback loadFromPreferences uses for the imagecrop key.
     */
    public float imageCrop = 20.0F;
    public String tokenHash = "";
    public float imageCropLeft = 0.0F;
    public float imageCropTop = 0.0F;
    public float imageCropRight = 0.0F;
    public float imageCropBottom = 0.0F;
    /**
     * Starts at Integer.MIN_VALUE, but loadFromPreferences writes -1 when the pirrelaxationtime
     * key is absent. A loaded instance therefore never keeps the MIN_VALUE start value.
     */
    public int pirRelaxationTime = Integer.MIN_VALUE;
    public int pirTriggerTime = Integer.MIN_VALUE;
    public int output1TriggerTime = -1;
    public boolean isSip = false;
    public String sipUser = "";
    public String sipPass = "";
    public String sipDomain = "";
    /**
     * loadFromPreferences calls setSipPort with an empty default, so a loaded instance without a
     * stored port has "" rather than this value.
     */
    public String sipPort = "5060";
    public String savedCaller = "";
    /**
     * Numbers are kept as a single ";"-separated string. setPhoneNumberList builds it and
     * getPhoneNumberList splits it. null and "" both mean no numbers.
     */
    public String phoneNumbers = null;
    public boolean usingSip = false;
    public boolean sipBackground = false;
    public boolean dirty = false;
    public boolean axisEnabled = false;
    public String axisUser = "";
    public String axisPassword = "";
    public String axisUrl = "";
    public String axisMac = "";
    public boolean visible = true;
    public boolean rtspSupport = false;
    public boolean welveVelSupport = false;
    public boolean showPermissions = true;
    public boolean vandalismSupport = false;
    public boolean storeyCallSupport = false;
    /** The intercom drives an induction (hearing) loop, so the display may offer its visibility option. */
    public boolean inductionLoopSupported;
    /** The LEDs are RGB LEDs, which offer a third mode (auto) besides always on and always off. */
    public boolean rgbLed;
    public boolean hidden = false;
    public long maxVideoStreamingTime = -1L;
    /**
     * Intercom-wide list of forbidden items that isAllowed consults when a user's own lists leave
     * an item undecided. setRelayPermissions may replace the list object itself, so holding a
     * reference to it is not stable.
     */
    public List<InputOutput> forbiddenIo = new ArrayList<>();
    /**
     * Intercom-wide counterpart of forbiddenIo for explicitly allowed items. applyPermissions
     * rebuilds it from relay and input entries.
     */
    public List<InputOutput> allowedIo = new ArrayList<>();
    /**
     * Final fallback in isAllowed when neither the user lists nor the intercom lists decide. This
     * flag applies to RelayModel items, and globalInputAllowed applies to every other kind.
     */
    public boolean globalRelayAllowed = true;
    public boolean globalInputAllowed = true;
    public boolean mockUpMode = false;
    /**
     * Always exactly the first six characters of the device id the constructor got. It is used as
     * the registry lookup prefix, for getMacAddress and isDemoAccount, and as the key part of the
     * axis preference entries.
     */
    public final String shortId;
    /** Hardware model name of the device, e.g. "FenbeVik D30..."; null while unknown. */
    public String modelName;
    /** The last read of the cloud recording account failed (see DoorcomClient.fetchCloudRecording). */
    public boolean cloudRecordingFailed;
    /** Cloud recording subscription as the cloud names it; null when there is none. */
    public String cloudSubscription;
    /** The cloud reports the subscription as active. */
    public boolean cloudSubscriptionActive;
    /** Values of the door controllers 1 to 5 (config keys doorcontroller-1..5); null when unset. */
    public String firstControllerValue;
    public String secondControllerValue;
    public String thirdControllerValue;
    public String fourthControllerValue;
    public String fifthControllerValue;
    /** The admin session runs without the cloud, so cloud-only settings are disabled. */
    public boolean localMode;
    /** Firewall access rules of the admin session, as loaded by the admin screen. */
    public List accessRules;
    /** Id of the smart-home base the device is paired with (config key qivicon-base); null or "" when none. */
    public String qiviconId;
    /** Config keys of config.cgi?action=list; each defaults to true when the device does not report it. */
    public boolean favoritesSupported = true;
    /** peripheral-support */
    public boolean peripheralsSupported = true;
    /** multi-user-support */
    public boolean confirmAction = true;
    /** watchalwayspermission-support */
    public boolean unlocked = true;
    /** The device reports local-notification-version, so the notification mode can be saved. */
    public boolean notificationModeSupported;
    /** The image sensor offers HDR (ImageSource.I0.Sensor.HDR.supported). */
    public boolean demoAllowed;
    /** HDR is switched on (ImageSource.I0.Sensor.HDR.enabled). */
    public boolean lastRingValid;
    /** End of the SIP service licence (config key sip-service-license); null when the device reports none. */
    public Date sipServiceLicense;
    /** Light on ring (config key autolight): autolightConfigured when the device reports it. */
    public boolean autolightConfigured;
    public boolean autolightEnabled;
    /**
     * The device has a motion sensor whose PIR and motion values are read and written with its
     * config (the account answer's "motion-support", see DoorcomClient.applyDeviceValues).
     */
    public boolean permissionsOverride;
    /** The features the intercom's licence unlocks; null when the device has no licence. */
    public IntercomLicense intercomLicense;
    /**
     * The device numbers its buttons without the "(J…)" connector suffix (see
     * AccessItem.plainFormat, set from this before the admin config loads). No answer parsed in
     * the tree sets it yet, so labels keep the suffix until set.
     */
    public boolean plainFormat;
    /**
     * The device asks to be connected to a WLAN again during WLAN setup, so the setup scans for
     * networks even though its user info was read (the account answer's "autoreconnect").
     */
    public boolean autoReconnect;
    /**
     * The device's users were all removed (e.g. by a reset), so the admin screen warns when only
     * one user is left. No answer parsed in the tree sets it yet.
     */
    public boolean usersReset;

    /**
     * The id must be non-null and at least six characters long, or substring throws. For example
     * "ab12cd9f" gives the short id "ab12cd". shortIdOf is the variant that tolerates short or
     * null ids.
     */
    public IntercomInfo(String deviceId) {
        this.shortId = deviceId.substring(0, 6);
    }

    /**
     * Negative list check. A model is unsupported when isFenbeVikD30 matches it, or when it
     * contains A1121, A1122, A1051, D410 or A1131 anywhere. Every other model, including null, is
     * supported, because each test guards against null. For example "X-A1051-2" gives false, and
     * null gives true.
     */
    public static boolean isSupportedModel(String model) {
        if (isFenbeVikD30(model) || model != null && (model.contains("A1121") || model.contains("A1122")) || model != null && model.contains("A1051") || model != null && model.contains("D410") || isA1131(model)) {
            return false;
        }
        return true;
    }

    /**
     * The match is case-sensitive and anchored at the start of the model string. null gives false.
     */
    public static boolean isFenbeVikD30(String model) {
        if (model != null && model.startsWith("FenbeVik D30")) {
            return true;
        }
        return false;
    }

    /**
     * Unlike isFenbeVikD30 the text may appear anywhere in the model string. null gives false.
     */
    public static boolean isA1131(String model) {
        if (model != null && model.contains("A1131")) {
            return true;
        }
        return false;
    }

    /**
     * Appends each device of newInfo that mainInfo does not hold yet, judged by equals, and keeps
     * mainInfo's existing order. newInfo is left unchanged. A null newInfo does nothing, but
     * mainInfo must not be null.
     */
    public static void mergeDevices(IntercomInfo mainInfo, IntercomInfo newInfo) {
        if (newInfo != null) {
            for (IntercomDevice next : newInfo.devices) {
                if (!mainInfo.devices.contains(next)) {
                    mainInfo.devices.add(next);
                }
            }
        }
    }

    /**
     * Rebuilds one user of an intercom from SharedPreferences. Most keys are read through
     * EnumHelpers helpers that are given the new device, the "intercom." prefix and a suffix.
     * Others are built directly from the device id. The axis keys use the short id, and the
     * peripheral and mockupmode keys use the raw deviceId argument. Relay and peripheral data must
     * be loaded before the default relay and the geofence relay are resolved, because
     * RelayOption.find searches them. The result is always passed to IntercomRegistry.addDevice
     * before it is returned.
     */
    public static IntercomInfo loadFromPreferences(Context context, SharedPreferences prefs, String deviceId) {
        // The first entry of this array is the default for every ringtone key, so the array must
        // not be empty.
        String[] ringtoneList = context.getResources().getStringArray(com.fenbevik.fenbevik.R.array.ringtone_names);
        IntercomInfo oldInstance = IntercomRegistry.getInstance().getDeviceByPrefix(deviceId);
        // Reusing the registry's instance makes the intercom-wide fields below overwrite what
        // another user's load set, while the user itself is added to the shared devices list.
        IntercomInfo rval = oldInstance == null ? new IntercomInfo(deviceId) : oldInstance;
        IntercomDevice newDevice = new IntercomDevice(deviceId);
        // The device is listed before its fields are filled. With replace set to false it is
        // appended only when no equal device is listed yet.
        rval.addDevice(newDevice, false);
        String localName = prefs.getString("intercom." + newDevice.deviceId + ".name", null);
        // A missing name becomes "", and a longer name is cut to its first 30 characters.
        if (localName == null) {
            localName = "";
        } else if (localName.length() > 30) {
            localName = localName.substring(0, 30);
        }
        newDevice.localName = localName;
        int vol = prefs.getInt("intercom." + newDevice.getDeviceId() + ".vol", 100);
        // A stored volume of 0 counts as unset and falls back to 100, just like a missing key.
        newDevice.volume = vol != 0 ? vol : 100;
        String pass = EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".pass", prefs, null);
        if (pass != null) {
            newDevice.password = pass;
        }
        newDevice.setOwner(prefs.getString("intercom." + newDevice.getDeviceId() + ".udpDecryptionPassword", null));
        newDevice.parsePermissions(prefs.getString("intercom." + newDevice.getDeviceId() + ".rights", ""));
        String className = EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".class", prefs, "IntercomBehnke");
        // An empty or missing class name leaves intercomClass as it was. A fresh instance
        // therefore keeps "IntercomBehnke".
        if (className != null && className.length() > 0) {
            rval.intercomClass = className;
        }
        rval.intercomTypeId = prefs.getInt("intercom." + newDevice.getDeviceId() + ".typeid", 0);
        // The default text "false" sets nfr to 2. Any stored text other than true, false or hidden
        // leaves nfr unchanged.
        rval.setNfr(EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".nfr", prefs, "false"));
        newDevice.enabledPush = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".push", prefs, true);
        newDevice.enabledMotionPush = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".motionpush", prefs, false);
        newDevice.enabledManipulationPush = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".manipulationpush", prefs, true);
        newDevice.ringtone = prefs.getString("intercom." + newDevice.getDeviceId() + ".ringtone", ringtoneList[0]);
        newDevice.ringtoneMotion = prefs.getString("intercom." + newDevice.getDeviceId() + ".ringtonemotion", ringtoneList[0]);
        newDevice.ringtoneManipulation = prefs.getString("intercom." + newDevice.getDeviceId() + ".ringtonemanipulation", ringtoneList[0]);
        long lastRing = prefs.getLong("intercom." + newDevice.getDeviceId() + ".lastring", 0L);
        // A missing key yields the epoch date, Date(0), so lastRing is never null after a load.
        // The same holds for lastStoreyCallRing.
        newDevice.lastRing = new Date(lastRing);
        long lastStoreyCallRing = prefs.getLong("intercom." + newDevice.getDeviceId() + ".laststoreycallring", 0L);
        newDevice.lastStoreyCallRing = new Date(lastStoreyCallRing);
        newDevice.doorbell = prefs.getString("intercom." + newDevice.getDeviceId() + ".doorbell", "0");
        rval.numDoorbells = prefs.getInt("intercom." + newDevice.getDeviceId() + ".numdoorbells", 0);
        rval.hasAcapSupport = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".acapsupport", prefs, false);
        rval.relais = prefs.getInt("intercom." + newDevice.getDeviceId() + ".relais", 0);
        rval.light = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".light", prefs, false);
        rval.firmwareVersion = Version.parse(prefs.getString("intercom." + newDevice.getDeviceId() + ".firmware-version", ""));
        rval.protocolType = prefs.getInt("intercom." + newDevice.getDeviceId() + ".protocol-type", 0);
        try {
            // With shouldCheck false, setMinAppVersion only stores the value and performs no
            // version comparison.
            rval.setMinAppVersion(context, prefs.getString("intercom." + newDevice.getDeviceId() + ".minappversion", "0"), false);
        } catch (AppVersionTooLowException e) {
            e.printStackTrace();
        }
        rval.timezoneSupport = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".timezonesupport", prefs, false);
        rval.vandalismSupport = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".vandalismsupport", prefs, false);
        TimeZoneData data = new TimeZoneData();
        data.zoneId = EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".systemTimeZone", prefs, null);
        rval.timeZone = data;
        // The default depends on intercomClass, which must already be loaded above. For example a
        // class named "XyzAudio" defaults to true.
        rval.hasAudioSupport = prefs.getBoolean("intercom." + newDevice.getDeviceId() + ".audiosupport", rval.intercomClass.toLowerCase().contains("audio"));
        rval.videoSupport = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".video-support", prefs, true);
        rval.lightSensorSupport = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".light-sensor-support", prefs, true);
        rval.irLedMode = prefs.getInt("intercom." + newDevice.getDeviceId() + ".irledmode", 0);
        rval.isSip = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".issip", prefs, false);
        rval.sipUser = EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".sipuser", prefs, "");
        rval.sipPass = EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".sippass", prefs, "");
        // setSipDomain may take a port from a "domain;port" value, but the setSipPort call right
        // after replaces sipPort with the stored port text, which can be "".
        rval.setSipDomain(EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".sipdomain", prefs, ""));
        rval.setSipPort(EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".sipport", prefs, ""));
        rval.savedCaller = EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".savedcaller", prefs, "");
        rval.setPhoneNumbers(EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".phonenumbers", prefs, ""));
        rval.usingSip = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".usingsip", prefs, false);
        rval.setFishEye(EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".fisheye", prefs, true));
        newDevice.confirmAction = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".confirmaction", prefs, false);
        rval.accessDenied = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".accessdenied", prefs, false);
        rval.pirRelaxationTime = prefs.getInt("intercom." + newDevice.getDeviceId() + ".pirrelaxationtime", -1);
        // Long.MIN_VALUE acts as the "never stored" marker and gives null. Any other stored value,
        // including 0, becomes a Date.
        long timestamp = prefs.getLong("intercom." + newDevice.getDeviceId() + ".cloudrecording", Long.MIN_VALUE);
        if (timestamp != Long.MIN_VALUE) {
            SimpleDateFormat simpleDateFormat = DateFormats.dateFormat;
            rval.cloudRecordingPayedUntil = new Date(timestamp);
        } else {
            rval.cloudRecordingPayedUntil = null;
        }
        // The date is set only when the key exists. Otherwise a reused instance keeps its earlier
        // internetAboUntil.
        if (prefs.contains("intercom." + newDevice.getDeviceId() + ".internetabo")) {
            long internetAboUntil = prefs.getLong("intercom." + newDevice.getDeviceId() + ".internetabo", 0L);
            rval.internetAboUntil = new Date(internetAboUntil);
        }
        rval.axisEnabled = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".httpenabled", prefs, false);
        // These axis keys use the six-character short id instead of the full device id, so every
        // user that shares the prefix reads the same values.
        rval.axisMac = prefs.getString("intercom." + rval.getShortId() + ".httpmac", "");
        rval.axisUser = prefs.getString("intercom." + rval.getShortId() + ".httpuser", "");
        rval.axisPassword = prefs.getString("intercom." + rval.getShortId() + ".httppass", "");
        rval.axisUrl = prefs.getString("intercom." + rval.getShortId() + ".httpurl", "");
        rval.imageCrop = prefs.getFloat("intercom." + newDevice.getDeviceId() + ".imagecrop", 20.0F);
        rval.sipBackground = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".sipbackground", prefs, true);
        rval.tokenHash = EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".tokenhash", prefs, "");
        rval.imageCropLeft = prefs.getFloat("intercom." + newDevice.getDeviceId() + ".imagecropleft", 0.0F);
        rval.imageCropTop = prefs.getFloat("intercom." + newDevice.getDeviceId() + ".imagecroptop", 0.0F);
        rval.imageCropRight = prefs.getFloat("intercom." + newDevice.getDeviceId() + ".imagecropright", 0.0F);
        rval.imageCropBottom = prefs.getFloat("intercom." + newDevice.getDeviceId() + ".imagecropbottom", 0.0F);
        long licensedUntil = prefs.getLong("intercom." + newDevice.getDeviceId() + ".app-licensed-until", -1L);
        // Only positive timestamps are taken. Otherwise appLicensedUntil keeps its current value,
        // which is null on a fresh instance and makes isLicensed return true.
        if (licensedUntil > 0L) {
            SimpleDateFormat simpleDateFormat2 = DateFormats.dateFormat;
            rval.appLicensedUntil = new Date(licensedUntil);
        }
        ArrayList<ModulePort> portList = new ArrayList<>();
        String portPrefix = "intercom." + newDevice.getDeviceId() + ".moduleport.";
        // Each module type in EnumHelpers._values() is looked up under
        // "...moduleport.<moduleName>", and its index in that array becomes the port slot. Absent
        // types are skipped, so slots can have gaps. For example, if only the second and fourth
        // types are stored, the list holds two ports with slots 1 and 3.
        for (int i = 0; i < EnumHelpers._values().length; i++) {
            int modulePortType = EnumHelpers._values()[i];
            String deviceRevision = prefs.getString(portPrefix + EnumHelpers.moduleName(modulePortType), null);
            if (deviceRevision != null) {
                portList.add(newModulePort(modulePortType, deviceRevision, i));
            }
        }
        rval.modulePorts = portList;
        rval.rtspSupport = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".rtsp-support", prefs, false);
        // This line needs rtspSupport from the line above, because isRtspAvailable checks it. The
        // stored rtsp-enabled flag alone cannot make the device visible when RTSP is unavailable.
        newDevice.visibleInList = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".rtsp-enabled", prefs, true) && rval.isRtspAvailable();
        rval.bleAddress = EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".ble-address", prefs, null);
        String smartlockPrefix = "intercom." + newDevice.getDeviceId() + ".smartlock.";
        ArrayList<IntercomEntry> smartlocks = new ArrayList<>();
        // First pass over all preferences. Each key under the smartlock prefix that is not a
        // token, lock id, sync password, url or name entry names one lock, and its Boolean value
        // gives the enabled state. A value of another type throws a ClassCastException that the
        // catch prints, and that entry is skipped.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                String key = (String) entry.getKey();
                String lockId = key.replace(smartlockPrefix, "");
                if (key.startsWith(smartlockPrefix) && !key.endsWith(".accesstoken") && !key.endsWith(".refreshtoken") && !key.endsWith(".lockid") && !key.endsWith("syncPwd") && !key.endsWith("url") && !key.endsWith("name")) {
                    IntercomEntry smartlock;
                    // Ids that start with the API lock prefix become ApiSmartlock, ids that start
                    // with "custom_" become CustomSmartlock, and all other ids become a plain
                    // IntercomEntry.
                    if (lockId.startsWith("fenbevik.api.lock.")) {
                        smartlock = ApiSmartlock.createForType(lockId, null);
                        smartlock.enabled = (Boolean) entry.getValue();
                    } else if (lockId.startsWith("custom_")) {
                        String[] params = lockId.split("\\.");
                        Boolean value = (Boolean) entry.getValue();
                        // Only the text before the first dot is used as the custom lock id. For
                        // example "custom_3.flag" gives "custom_3".
                        smartlock = new CustomSmartlock(params[0], null, null, value);
                    } else {
                        boolean enabled = (Boolean) entry.getValue();
                        smartlock = new IntercomEntry(lockId);
                        smartlock.enabled = enabled;
                    }
                    smartlocks.add(smartlock);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Second pass: each suffix key is matched to the lock created above through indexOf on a
        // IntercomEntry built from the id, so the match depends on IntercomEntry.equals. Keys for locks
        // that were not found are ignored.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = (String) entry.getKey();
            if (key.startsWith(smartlockPrefix)) {
                if (key.endsWith(".accesstoken")) {
                    // The lock id is what is left after the prefix and the suffix are removed. For
                    // example, the prefix followed by "abc.accesstoken" gives "abc". The same
                    // pattern recovers the id for every suffix below.
                    String lockId = key.replace(smartlockPrefix, "").replace(".accesstoken", "");
                    int index = smartlocks.indexOf(new IntercomEntry(lockId));
                    if (index > -1) {
                        ((ApiSmartlock) smartlocks.get(index)).accessToken = (String) entry.getValue();
                    }
                } else if (key.endsWith(".refreshtoken")) {
                    String lockId = key.replace(smartlockPrefix, "").replace(".refreshtoken", "");
                    int index = smartlocks.indexOf(new IntercomEntry(lockId));
                    if (index > -1) {
                        ((ApiSmartlock) smartlocks.get(index)).refreshToken = (String) entry.getValue();
                    }
                } else if (key.endsWith(".lockid")) {
                    String lockId = key.replace(smartlockPrefix, "").replace(".lockid", "");
                    int index = smartlocks.indexOf(new IntercomEntry(lockId));
                    if (index > -1) {
                        ((ApiSmartlock) smartlocks.get(index)).lockId = (String) entry.getValue();
                    }
                } else if (key.endsWith(".syncPwd")) {
                    String lockId = key.replace(smartlockPrefix, "").replace(".syncPwd", "");
                    int index = smartlocks.indexOf(new IntercomEntry(lockId));
                    if (index > -1) {
                        ((ApiSmartlock) smartlocks.get(index)).syncPassword = (String) entry.getValue();
                    }
                } else if (key.endsWith(".url")) {
                    String lockId = key.replace(smartlockPrefix, "").replace(".url", "");
                    int index = smartlocks.indexOf(new IntercomEntry(lockId));
                    if (index > -1) {
                        ((CustomSmartlock) smartlocks.get(index)).setUrl((String) entry.getValue());
                    }
                } else if (key.endsWith(".name")) {
                    String lockId = key.replace(smartlockPrefix, "").replace(".name", "");
                    int index = smartlocks.indexOf(new IntercomEntry(lockId));
                    if (index > -1) {
                        ((CustomSmartlock) smartlocks.get(index)).setLabel((String) entry.getValue());
                    }
                }
            }
        }
        newDevice.setSmartlocks(smartlocks);
        // Peripheral keys have the form "<prefix><number>.<field>", and each peripheral owns
        // several such keys.
        String peripheralPrefix = "intercom." + deviceId + ".peripherals.";
        List<Peripheral> peripherals = new ArrayList<>();
        ArrayList<Integer> peripheralIds = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (((String) entry.getKey()).startsWith(peripheralPrefix)) {
                // The number before the first dot after the prefix is the peripheral id. For
                // example "...peripherals.7.class" gives 7.
                int peripheralId = Integer.parseInt(((String) entry.getKey()).replace(peripheralPrefix, "").split("\\.")[0]);
                // Each id is loaded only once, however many keys it has.
                if (!peripheralIds.contains(peripheralId)) {
                    peripheralIds.add(Integer.valueOf(peripheralId));
                    String clazz = prefs.getString(peripheralPrefix + peripheralId + ".class", null);
                    try {
                        // The stored class name is resolved inside Peripheral's own package and
                        // created through its no-argument constructor. If that fails, for example
                        // because no class is stored, the error is printed and the peripheral is
                        // left out.
                        Peripheral peripheral = (Peripheral) Class.forName(Peripheral.class.getPackage().getName() + "." + clazz).newInstance();
                        peripheral.loadFromPreferences(prefs, deviceId, peripheralId);
                        peripherals.add(peripheral);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
        rval.peripherals = peripherals;
        rval.forceTcpMonitoring = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".force-tcp-monitoring", prefs, false);
        String relayPrefix = "intercom." + newDevice.getDeviceId() + ".relays.";
        // The stored relay strings are gathered under the same keys RelayModel.newFromHeaderData
        // reads, so the relays are built the same way as from a device header. Keys that are
        // missing are put in as null, and the relay count comes from the relais value loaded
        // above.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("relais", String.valueOf(rval.relais));
        hashMap.put("outputtriggertimes", prefs.getString(relayPrefix + "outputtriggertimes", null));
        hashMap.put("outputdefaultstates", prefs.getString(relayPrefix + "outputdefaultstates", null));
        hashMap.put("outputtoggle-modes", prefs.getString(relayPrefix + "outputtoggle-modes", null));
        hashMap.put("outputnames", prefs.getString(relayPrefix + "outputnames", null));
        hashMap.put("passwords", prefs.getString(relayPrefix + "passwords", null));
        hashMap.put("securityenabled", prefs.getString(relayPrefix + "securityenabled", null));
        hashMap.put("usebiometrics", prefs.getString(relayPrefix + "usebiometrics", null));
        hashMap.put("peripherals", prefs.getString(relayPrefix + "peripherals", null));
        hashMap.put("outputlatching-supports", prefs.getString(relayPrefix + "outputlatching-supports", null));
        rval.relayElements = RelayModel.newFromHeaderData(hashMap, null);
        newDevice.gain = prefs.getInt("intercom." + newDevice.getDeviceId() + ".gain", 50);
        rval.output1TriggerTime = prefs.getInt("intercom." + newDevice.getDeviceId() + ".output1triggertime", -1);
        newDevice.enabledInput = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".geofencepush", prefs, false);
        newDevice.sensorType = prefs.getString("intercom." + newDevice.getDeviceId() + ".ringtonegeofence", ringtoneList[0]);
        try {
            // Latitude and longitude are stored as strings. If parsing fails, the catch skips the
            // radius and the geofence relay lookup that follow in this block.
            newDevice.latitude = Double.valueOf(prefs.getString("intercom." + newDevice.getDeviceId() + ".geofenceLatitude", "0.0"));
            newDevice.longitude = Double.valueOf(prefs.getString("intercom." + newDevice.getDeviceId() + ".geofenceLongitude", "0.0"));
            newDevice.geofenceRadius = prefs.getFloat("intercom." + newDevice.getDeviceId() + ".geofenceRadius", 100.0F);
            // Looks the geofence relay up among relayElements and peripherals, which are both
            // loaded above.
            newDevice.statusCache = RelayOption.find(prefs.getString("intercom." + newDevice.getDeviceId() + ".geofenceAutoriggerRelay", null), rval, rval.peripherals);
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        MotionSettings settings = new MotionSettings();
        boolean hasSettings = settings.loadFromPreferences(prefs, "intercom." + newDevice.getDeviceId() + ".");
        // When nothing is loaded, extraSettings keeps its previous value, but hasExtraSettings is
        // set to false.
        if (hasSettings) {
            rval.extraSettings = settings;
        }
        rval.hasExtraSettings = hasSettings;
        rval.welveVelSupport = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".external-intercom-support", prefs, false);
        rval.welveVelManufacturer = EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".external-intercom-manufacturer", prefs, null);
        rval.welveVelModel = EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".external-intercom-model", prefs, null);
        rval.storeyCallSupport = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".storeycall-support", prefs, false);
        // Without storey call support every listed user has enabledCall cleared. The current
        // user's flag is then read from preferences on the next line either way.
        if (!rval.storeyCallSupport) {
            Iterator<IntercomDevice> it = rval.devices.iterator();
            while (it.hasNext()) {
                it.next().enabledCall = false;
            }
        }
        newDevice.enabledCall = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".storeycallpush", prefs, false);
        newDevice.defaultRingtone = prefs.getString("intercom." + newDevice.getDeviceId() + ".ringtonestoreycall", ringtoneList[0]);
        rval.globalRelayAllowed = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".globalrelaypermissions", prefs, true);
        rval.globalInputAllowed = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".globalinputpermissions", prefs, true);
        String forbiddenRelays = EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".forbiddenrelays", prefs, null);
        String forbiddenInputs = EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".forbiddeninputs", prefs, null);
        String forbiddenRelaysGlobal = EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".globalforbiddenrelays", prefs, null);
        String forbiddenInputsGlobal = EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".globalforbiddeninputs", prefs, null);
        // Per-user lists go to the device, and intercom-wide lists go to setRelayPermissions. The
        // relay call comes first because its append flag of false replaces forbiddenIo, and the
        // input call then appends to it. A null list is ignored, so without stored global relays
        // the inputs are appended to the previous forbiddenIo.
        newDevice.setForbidden(InputOutput.parseInputsOutputs(forbiddenRelays, RelayModel.class), false);
        newDevice.setForbidden(InputOutput.parseInputsOutputs(forbiddenInputs, Input.class), true);
        rval.setRelayPermissions(InputOutput.parseInputsOutputs(forbiddenRelaysGlobal, RelayModel.class), false);
        rval.setRelayPermissions(InputOutput.parseInputsOutputs(forbiddenInputsGlobal, Input.class), true);
        rval.staticAddress = EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".staticaddress", prefs, null);
        rval.watchAlwaysTime = prefs.getInt("intercom." + newDevice.getDeviceId() + ".watchalwaystime", 60);
        rval.watchAlwaysPermanentDisabled = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".watchalwayspermanentdisabled", prefs, false);
        rval.maxVideoStreamingTime = prefs.getLong("intercom." + newDevice.getDeviceId() + ".maxvideostreamingtime", -1L);
        rval.historyPermanentlyDisabled = EnumHelpers.getPreferenceBoolean(newDevice, new StringBuilder("intercom."), ".historypermanentdisabled", prefs, false);
        String lastPushIdsJson = prefs.getString("intercom." + newDevice.getDeviceId() + ".lastknownpushids", null);
        ArrayList<String> pushIds = new ArrayList<>();
        // Push ids are stored as a JSON array of strings. Any exception while parsing, whether
        // from a missing key or malformed text, sets the list to null instead of an empty list.
        try {
            JSONArray array = new JSONArray(lastPushIdsJson);
            for (int i2 = 0; i2 < array.length(); i2++) {
                pushIds.add(array.getString(i2));
            }
        } catch (Exception unused) {
            pushIds = null;
        }
        rval.setLastPushIds(pushIds);
        String relayOptionName = EnumHelpers.getPreferenceString(newDevice, new StringBuilder("intercom."), ".defaultRelay", prefs, null);
        RelayOption option;
        // The text "none" gives an empty RelayOption. Any other non-empty name is resolved with
        // RelayOption.find. With no stored name, the first allowed relay from buildRelayChoices is
        // used: main relays come before peripheral relays, and null is used when no relay is
        // allowed.
        if (relayOptionName != null && relayOptionName.length() > 0) {
            if ("none".equals(relayOptionName)) {
                option = new RelayOption();
            } else {
                option = RelayOption.find(relayOptionName, rval, rval.peripherals);
            }
        } else {
            ArrayList<Map<String, Object>> relayChoices = rval.buildRelayChoices(rval.relayElements, rval.peripherals, newDevice);
            if (relayChoices.size() > 0) {
                option = (RelayOption) RelayOption.buildList(relayChoices, false, null, null).get(0);
                newDevice.state = option;
            } else {
                option = null;
            }
        }
        newDevice.state = option;
        // refreshRelays re-resolves the default relay of every listed user, so each option points
        // to the relay objects that were just loaded.
        rval.refreshRelays();
        RelayOption defaultRelay = newDevice.state;
        if (defaultRelay != null) {
            // The state is set only after refreshRelays, so that refresh built its lookup
            // reference from the state the option had before.
            defaultRelay.state = 2;
        }
        if (newDevice.getStatusCache() != null) {
            newDevice.getStatusCache().state = 2;
        }
        rval.mockUpMode = prefs.getBoolean("intercom." + deviceId + ".mockupmode", false);
        rval.toString();
        // The instance is registered even when it came from the registry, which keeps the registry
        // entry and this result the same object.
        IntercomRegistry.getInstance().addDevice(context, rval);
        return rval;
    }

    /**
     * Both permission arrays must be present, or getJSONArray throws a JSONException. optBoolean
     * yields false for a missing flag, so a missing global flag denies by default. Forbidden
     * relays replace forbiddenIo and forbidden inputs are appended to it. allowedIo is replaced by
     * the allowed relays, and the allowed inputs are added after them.
     */
    public static void applyPermissions(IntercomInfo intercomInfo, JSONObject json) throws JSONException {
        JSONArray specificRelayPerm = json.getJSONArray("specificRelayPermissions");
        JSONArray specificInputPerm = json.getJSONArray("specificInputPermissions");
        intercomInfo.globalInputAllowed = json.optBoolean("globalInputPermissions");
        intercomInfo.globalRelayAllowed = json.optBoolean("globalRelayPermissions");
        intercomInfo.setRelayPermissions(InputOutput.parseInputOutput(specificRelayPerm, false, RelayModel.class), false);
        intercomInfo.allowedIo = InputOutput.parseInputOutput(specificRelayPerm, true, RelayModel.class);
        intercomInfo.setRelayPermissions(InputOutput.parseInputOutput(specificInputPerm, false, Input.class), true);
        List<InputOutput> specialInputs = InputOutput.parseInputOutput(specificInputPerm, true, Input.class);
        intercomInfo.allowedIo.addAll(specialInputs);
    }

    /**
     * A single "user" answer goes through parseUser and may update a registry instance. A "users"
     * answer always builds a fresh instance that holds every user and is not merged with the
     * registry. Permissions are applied only when both permission arrays are present. Any
     * exception is printed and whatever rval held by then is returned. That is null when whoami is
     * shorter than six characters or when neither key is present, and it is the filled instance
     * when only applyPermissions fails.
     */
    public static IntercomInfo parseFromJson(String whoami, JSONObject root, boolean ignoreCached) {
        IntercomInfo rval = null;
        try {
            if (root.has("user")) {
                rval = parseUser(whoami, root, ignoreCached);
            } else if (root.has("users")) {
                IntercomInfo info = new IntercomInfo(whoami);
                JSONArray users = root.getJSONArray("users");
                for (int i = 0; i < users.length(); i++) {
                    try {
                        JSONObject user = users.getJSONObject(i);
                        // One malformed user is printed and skipped, and the remaining users are
                        // still added.
                        info.addDevice(IntercomDevice.fromJson(user.getString("username"), user, true, true), false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                rval = info;
            }
            if (rval != null && root.has("specificRelayPermissions") && root.has("specificInputPermissions")) {
                applyPermissions(rval, root);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return rval;
    }

    /**
     * Unless ignoreCached is set, the registry instance for the id's prefix is reused. The
     * "Peripherals" array, with a capital P, is required. The newly parsed peripherals replace
     * rval.peripherals only when mergeSettings with the previous list succeeds. If mergeSettings
     * fails, the old list stays.
     */
    public static IntercomInfo parseUser(String deviceId, JSONObject root, boolean ignoreCached) throws JSONException {
        List<Peripheral> peripherals = new ArrayList<>();
        IntercomInfo rval;
        if (!ignoreCached) {
            rval = IntercomRegistry.getInstance().getDeviceByPrefix(shortIdOf(deviceId));
        } else {
            rval = null;
        }
        if (rval == null) {
            rval = new IntercomInfo(deviceId);
        }
        JSONObject user = root.getJSONObject("user");
        rval.addDevice(IntercomDevice.fromJson(user.getString("username"), user, false, false), false);
        Peripheral.parsePeripherals(peripherals, root.getJSONArray("Peripherals"));
        try {
            Peripheral.mergeSettings(peripherals, rval.peripherals);
            rval.peripherals = peripherals;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rval;
    }

    /** The module of a module type (EnumHelpers module values) with the id the device reports, in port slot i. */
    public static ModulePort newModulePort(int modulePortType, String deviceRevision, int i) {
        // IntArrays.ordinal turns the type into an index. Indexes 0 to 5 select a specific module
        // class, and every other index yields a QrCodeModule. A keypad gets the negation of
        // KeypadModule.isKpm12Id as its third argument.
        int ordinal = IntArrays.ordinal(modulePortType);
        if (ordinal == 0) {
            return new DisplayModule(deviceRevision, i);
        } else if (ordinal == 1) {
            return new KeypadModule(deviceRevision, i, !KeypadModule.isKpm12Id(deviceRevision));
        } else if (ordinal == 2) {
            return new MultiTenantModule(deviceRevision, i);
        } else if (ordinal == 3) {
            return new InfoModule(deviceRevision, i);
        } else if (ordinal == 4) {
            return new FingerprintModule(deviceRevision, i);
        } else if (ordinal == 5) {
            return new BleModule(deviceRevision, i);
        }
        return new QrCodeModule(deviceRevision, i);
    }

    /**
     * Tolerant form of the constructor's cut. For example "abc" stays "abc", and null becomes "".
     */
    public static String shortIdOf(String deviceId) {
        if (deviceId != null && deviceId.length() >= 6) {
            return deviceId.substring(0, 6);
        }
        return deviceId != null ? deviceId : "";
    }

    /**
     * True only when the user, the password and the domain are all null or empty. The port is not
     * considered. For example, user "" with password "x" gives false.
     */
    public final boolean hasNoSipCredentials() {
        String str = this.sipUser;
        return (str == null || str.length() == 0) && ((str = this.sipPass) == null || str.length() == 0) && ((str = this.sipDomain) == null || str.length() == 0);
    }

    /** The SIP account check under the name most callers use; see hasNoSipCredentials. */
    public final boolean hasNoSipAccount() {
        return hasNoSipCredentials();
    }

    public final boolean hasInfoModule() {
        // The number passed to getPortsOfType is compared with each port's revision field. The
        // other has…Module checks and get…Module methods below work the same way.
        return !getPortsOfType(4).isEmpty();
    }

    public final boolean hasKeypadModule() {
        return !getPortsOfType(2).isEmpty();
    }

    public final boolean hasMultiTenantSupport() {
        // The flag welveVelSupport alone is enough, even without a port of that type.
        // hasMultiTenantModule checks only the ports.
        return welveVelSupport || !getPortsOfType(3).isEmpty();
    }

    // States: 1 = allowed, 2 = denied, 3 = decided by the next level
    public final boolean isAllowed(InputOutput inputOutput, IntercomDevice intercomDevice) {
        int relay;
        int relay2;
        if (!IntercomDevice.isSpecialId(intercomDevice.deviceId)) {
            boolean forbidden = intercomDevice.relays.contains(inputOutput);
            boolean allowed = intercomDevice.inputs.contains(inputOutput);
            if (!forbidden && !allowed || forbidden && allowed) {
                relay = 3;
            } else if (!forbidden && allowed) {
                relay = 1;
            } else {
                relay = 2;
            }
            if (relay != 3) {
                relay2 = relay;
            } else if (!forbiddenIo.contains(inputOutput) && !allowedIo.contains(inputOutput) || forbiddenIo.contains(inputOutput) && allowedIo.contains(inputOutput)) {
                relay2 = 3;
            } else if (!forbiddenIo.contains(inputOutput) && allowedIo.contains(inputOutput)) {
                relay2 = 1;
            } else {
                relay2 = 2;
            }
        } else {
            relay2 = 1;
        }
        if (relay2 == 3) {
            return inputOutput instanceof RelayModel ? globalRelayAllowed : globalInputAllowed;
        }
        return relay2 == 1;
    }

    public final boolean isTypeThree() {
        return this.intercomTypeId == 3;
    }

    /**
     * A null date means no end, so the app counts as licensed. A date that is not strictly after
     * the current time gives false.
     */
    public final boolean isLicensed() {
        Date date = this.appLicensedUntil;
        if (date == null || date.after(new Date())) {
            return true;
        }
        return false;
    }

    public final boolean isAudioSupported() {
        return this.hasAudioSupport;
    }

    public final boolean isTypeSix() {
        return this.intercomTypeId == 6;
    }

    /**
     * Either the paid date or the valid date being in the future is enough. Both sides are turned
     * into LocalDateTime in the device's default time zone before the comparison.
     */
    public final boolean isCloudRecordingActive() {
        Date date = this.cloudRecordingPayedUntil;
        if (date != null) {
            SimpleDateFormat simpleDateFormat = DateFormats.dateFormat;
            if (new LocalDateTime(date).isAfter(LocalDateTime.now())) {
                return true;
            }
        }
        Date validUntil = this.cloudRecordingValidUntil;
        if (validUntil != null) {
            SimpleDateFormat simpleDateFormat2 = DateFormats.dateFormat;
            if (new LocalDateTime(validUntil).isAfter(LocalDateTime.now())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether this intercom may be reached through the cloud, which needs a paid or still valid
     * cloud recording period (see isCloudRecordingActive).
     */
    public final boolean isCloudRecordingAllowed() {
        return isCloudRecordingActive();
    }

    public final boolean isDemoAccount() {
        // This depends only on the short id.
        return "demoac".equals(this.shortId);
    }

    public final boolean isTypeSeventeen() {
        return this.intercomTypeId == 17;
    }

    /**
     * Returns true as soon as any model from Peripheral.createAll accepts the type id. An empty
     * model list gives false.
     */
    public final boolean isKnownDeviceType() {
        int type = this.intercomTypeId;
        if (type != -1) {
            for (DeviceModel model : Peripheral.createAll()) {
                if (model.matchesType(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isCertificateAccepted() {
        // Outside debug mode this always returns false. In debug mode it is false only when the
        // stored certificate data says the device has HTTPS off.
        if (DoorcomClient.debugMode) {
            // The device is looked up by the MAC address derived from the short id. No config or
            // no certificate data counts as accepted.
            ServerConfig config = DeviceManager.instance.getDevice(getMacAddress());
            if (config != null) {
                CertificateData certificateData = config.certificateData;
                if (certificateData != null && !certificateData.httpsEnabled) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final boolean isBaseType() {
        // Only the last decimal digit is checked: 0, 3 or 4 qualify. For example 13 gives 3 and
        // returns true, 17 returns false, and negative ids such as -3 give a negative remainder
        // and return false.
        int i = this.intercomTypeId % 10;
        if (i == 4 || i == 3 || i == 0) {
            return true;
        }
        return false;
    }

    public final boolean isGlobalInputAllowed() {
        return this.globalInputAllowed;
    }

    public final boolean hasPushId(String notID) {
        List<String> list = this.lastPushIds;
        // A null list, as left by an unreadable stored list, counts as not containing the id.
        if (list == null || !list.contains(notID)) {
            return false;
        }
        return true;
    }

    public final boolean isGlobalRelayAllowed() {
        return this.globalRelayAllowed;
    }

    /**
     * The check runs only when rtspSupport is set and the brand test passes. The result is cached
     * in static AppUtils fields shared by every instance for the rest of the process. If loading
     * fails, the error is printed and rtspAvailable stays false.
     */
    public final boolean isRtspAvailable() {
        boolean z = false;
        if (this.rtspSupport && AppUtils.isFenbevikBrand()) {
            // the native RTSP library is only loaded once
            if (!AppUtils.rtspChecked) {
                AppUtils.rtspAvailable = false;
                try {
                    // Loading RtspClient loads the native library in its static initializer.
                    AppUtils.rtspAvailable = !RtspClient.loadFailed;
                } catch (UnsatisfiedLinkError | NoClassDefFoundError | Exception e) {
                    e.printStackTrace();
                }
                AppUtils.rtspChecked = true;
            }
            if (AppUtils.rtspAvailable) {
                z = true;
            }
        }
        return z;
    }

    public final boolean isSip() {
        return this.isSip;
    }

    public final boolean isSMSSupported() {
        // Requires timezoneSupport and a firmware version that passes isAtLeastMajor(131).
        return this.timezoneSupport && getFirmwareVersion().isAtLeastMajor(131);
    }

    public final boolean isSipActive() {
        // Type ids ending in 4 need both isSip and usingSip, and all others need isSip only. For
        // example 14 requires both flags, while 13 only requires isSip.
        if (this.intercomTypeId % 10 == 4) {
            return this.isSip && this.usingSip;
        }
        return this.isSip;
    }

    /** Whether the app registers with the intercom's SIP; see isSipActive. */
    public final boolean isSipRegistrable() {
        return isSipActive();
    }

    public final boolean isTalking() {
        return this.isTalking;
    }

    public final boolean isVideoSupported() {
        return this.videoSupport;
    }

    /**
     * The new id is appended at the end and the oldest ids are dropped from the front, so at most
     * the 10 newest ids stay. For example an 11th id removes the first one. Duplicates are not
     * checked. The list is written immediately with commit, which is synchronous, under the given
     * device's key, using mode 4, Context.MODE_MULTI_PROCESS.
     */
    public final void addPushId(String id, IntercomDevice device, Context context) {
        if (this.lastPushIds == null) {
            this.lastPushIds = new ArrayList<>();
        }
        this.lastPushIds.add(this.lastPushIds.size(), id);
        while (this.lastPushIds.size() > 10) {
            this.lastPushIds.remove(0);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName() + ".IntercomPrefs", 4).edit();
        editor.putString("intercom." + device.deviceId + ".lastknownpushids", new JSONArray(this.lastPushIds).toString());
        editor.commit();
    }

    /**
     * With replace set to true, an equal listed device is swapped for the new object and nothing
     * is ever appended. With replace set to false, the device is appended only when no equal one
     * is listed, and an existing one is left untouched.
     */
    public final void addDevice(IntercomDevice newDevice, boolean replace) {
        if (replace) {
            int idx = this.devices.indexOf(newDevice);
            if (idx >= 0) {
                this.devices.set(idx, newDevice);
            }
        } else if (!this.devices.contains(newDevice)) {
            this.devices.add(newDevice);
        }
    }

    /**
     * Returns a new list each call: the main relayElements first, then the relays of each door
     * controller peripheral in list order.
     */
    public final ArrayList<InputOutput> getAllRelays() {
        ArrayList<InputOutput> rval = new ArrayList<>();
        if (this.relayElements != null)
            rval.addAll(this.relayElements);
        if (this.peripherals != null) {
            for (Peripheral next : this.peripherals) {
                if (next instanceof PeripheralIODoorController) {
                    rval.addAll(((PeripheralIODoorController) next).relays);
                }
            }
        }
        return rval;
    }

    /**
     * Despite its name the result also contains every relay: the main relayElements, then each
     * door controller's relays followed by its inputs. Callers such as buildPermissionString
     * filter by class.
     */
    public final ArrayList<InputOutput> getAllInputs() {
        ArrayList<InputOutput> rval = new ArrayList<>();
        if (this.relayElements != null)
            rval.addAll(this.relayElements);
        if (this.peripherals != null) {
            for (Peripheral next : this.peripherals) {
                if (next instanceof PeripheralIODoorController) {
                    PeripheralIODoorController pp = (PeripheralIODoorController) next;
                    rval.addAll(pp.relays);
                    rval.addAll(pp.inputs);
                }
            }
        }
        return rval;
    }

    /**
     * Collects the port items of the device modules. It returns null rather than an empty list
     * when no module contributes. With visibleAndSwitchable set, only modules whose isConfigurable
     * is true count.
     */
    public final ArrayList getAutoRelays(boolean visibleAndSwitchable) {
        ArrayList<DeviceModule> modules = new ArrayList<>();
        if (this.modulePorts != null) {
            for (ModulePort m : this.modulePorts) {
                if (m instanceof DeviceModule) {
                    modules.add((DeviceModule) m);
                }
            }
        }
        ArrayList rval = null;
        for (DeviceModule p : modules) {
            List items = p.portItems;
            if (items != null && (!visibleAndSwitchable || p.isConfigurable())) {
                if (rval == null) {
                    rval = new ArrayList<>();
                }
                rval.addAll(items);
            }
        }
        return rval;
    }

    /**
     * Results are grouped in the order of the given types. Repeating a type therefore lists its
     * ports twice, for example getPortsOfType(1, 1).
     */
    public final ArrayList<ModulePort> getPortsOfType(int... types) {
        ArrayList<ModulePort> rval = new ArrayList<>();
        if (this.modulePorts != null) {
            for (int type : types) {
                for (ModulePort p : this.modulePorts) {
                    if (p.revision == type) {
                        rval.add(p);
                    }
                }
            }
        }
        return rval;
    }

    /**
     * A null list is ignored. With append set to false, the given list object itself becomes
     * forbiddenIo, so later appends change the caller's list too.
     */
    public final void setRelayPermissions(List<InputOutput> rpl, boolean append) {
        if (rpl != null) {
            if (append) {
                this.forbiddenIo.addAll(rpl);
            } else {
                this.forbiddenIo = rpl;
            }
        }
    }

    /**
     * Returns only the first matching port, and it assumes every port of that type is a
     * DisplayModule.
     */
    public final DisplayModule getDisplayModule() {
        ArrayList<ModulePort> modules = getPortsOfType(1);
        if (modules.isEmpty()) {
            return null;
        }
        return (DisplayModule) modules.get(0);
    }

    public final void setFishEye(boolean fishEye) {
        this.fishEye = fishEye;
    }

    public final Version getFirmwareVersion() {
        Version version = this.firmwareVersion;
        return version == null ? Version.EMPTY : version;
    }

    /**
     * Matching ignores letter case, and null or any other text leaves nfr unchanged. For example
     * "HIDDEN" gives 3.
     */
    public final void setNfr(String nfr) {
        int i;
        if ("true".equalsIgnoreCase(nfr)) {
            i = 1;
        } else if ("false".equalsIgnoreCase(nfr)) {
            i = 2;
        } else if ("hidden".equalsIgnoreCase(nfr)) {
            i = 3;
        } else {
            return;
        }
        this.nfr = i;
    }

    public final String getShortId() {
        return this.shortId;
    }

    public final void setLastPushIds(ArrayList<String> ids) {
        this.lastPushIds = ids;
    }

    public final void markUpdated() {
        this.lastUpdated = System.currentTimeMillis();
    }

    public final float getImageCrop() {
        return this.imageCrop;
    }

    /**
     * Only the first differing part decides. For example, a minimum of 1.4.0 against app 1.3.9
     * throws, and 1.2.9 against 1.3.0 passes. The value is stored before the check, so a minimum
     * above the app's is kept (VersionCheckTask reads it) even when this throws.
     */
    public final void setMinAppVersion(Context mContext, String version, boolean shouldCheck) {
        this.minAppVersion = version;
        if (shouldCheck) {
            // Every "v" is stripped from the app's version name. For example "v1.3.9" becomes
            // "1.3.9". The comparison then walks the parts of the minimum version.
            String appVersion = AppUtils.getAppVersionName(mContext).replace("v", "");
            int[] minSplits = AppUtils.parseVersion(version);
            int[] appSplits = AppUtils.parseVersion(appVersion);
            for (int i = 0; i < minSplits.length; i++) {
                int min = minSplits[i];
                int app = appSplits[i];
                if (min != app) {
                    if (min > app) {
                        throw new AppVersionTooLowException();
                    }
                    break;
                }
            }
        }
    }

    public final InfoModule getInfoModule() {
        ArrayList<ModulePort> modules = getPortsOfType(4);
        if (modules.isEmpty()) {
            return null;
        }
        return (InfoModule) modules.get(0);
    }

    public final void setPhoneNumbers(String numbers) {
        this.phoneNumbers = numbers;
    }

    public final String getInputPermissionString() {
        // The result is the forbidden inputs, then a comma, then the allowed inputs. The comma is
        // added only when the allowed part is non-empty. For example, with no forbidden inputs and
        // allowed part "x", the result is ",x".
        String specialPermissions = InputOutput.getStringFormat(this.allowedIo, true, true, Input.class);
        return InputOutput.getStringFormat(this.forbiddenIo, false, true, Input.class) + (specialPermissions.length() > 0 ? ",".concat(specialPermissions) : "");
    }

    /**
     * Joins the entries with ";" and drops the trailing separator. For example ["1", "2"] becomes
     * "1;2". An empty list stores null. The entries must be Strings.
     */
    public final void setPhoneNumberList(ArrayList numbers) {
        String str;
        if (numbers.size() > 0) {
            StringBuilder phoneString = new StringBuilder();
            for (String number : (ArrayList<String>) numbers) {
                phoneString.append(number);
                phoneString.append(";");
            }
            phoneString.setLength(phoneString.length() - 1);
            str = phoneString.toString();
        } else {
            str = null;
        }
        this.phoneNumbers = str;
    }

    public final KeypadModule getKeypadModule() {
        ArrayList<ModulePort> modules = getPortsOfType(2);
        if (modules.isEmpty()) {
            return null;
        }
        return (KeypadModule) modules.get(0);
    }

    public final void setSipDomain(String domain) {
        // A value with ";" is split into domain and port. For example "host;5070" gives domain
        // "host" and port "5070". Any text after a second ";" is dropped.
        if (domain.contains(";")) {
            String[] split = domain.split(";");
            this.sipDomain = split[0];
            this.sipPort = split[1];
            return;
        }
        this.sipDomain = domain;
    }

    public final String getMacAddress() {
        return FenbevikUtils.nameToMac(FenbevikUtils.getMacPrefix(this.shortId));
    }

    /** The intercom's MAC address, which keys its camera config and LAN address. */
    public final String getDeviceSecret() {
        return getMacAddress();
    }

    public final void setSipPort(String sipPort2) {
        this.sipPort = sipPort2;
    }

    public final MultiTenantModule getMultiTenantModule() {
        ArrayList<ModulePort> modules = getPortsOfType(3);
        if (modules.isEmpty()) {
            return null;
        }
        return (MultiTenantModule) modules.get(0);
    }

    public final boolean hasGlobalPermissions() {
        // True when the flag is set or the intercom has any of the outputs listed in
        // hasDigitalOutputs.
        return this.showPermissions || hasDigitalOutputs();
    }

    /**
     * Writes only the user-level exceptions to the intercom-level outcome. An allowed item is
     * written when the intercom level would not allow it, that is when the global flag is off or
     * forbiddenIo holds it, and allowedIo does not. A denied item is written when the global flag
     * is on or allowedIo holds it, and forbiddenIo does not. For example, with globalRelayAllowed
     * on and a relay in neither intercom list, it is written only when the user forbids it.
     * Special ids give "".
     */
    public final String buildPermissionString(IntercomDevice device, Class iof) {
        if (IntercomDevice.isSpecialId(device.deviceId)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        ArrayList<InputOutput> allItems = getAllInputs();
        boolean isGlobalPermission;
        if (iof == RelayModel.class) {
            isGlobalPermission = this.globalRelayAllowed;
        } else if (iof == Input.class && this.globalInputAllowed) {
            isGlobalPermission = true;
        } else {
            isGlobalPermission = false;
        }
        for (InputOutput io : allItems) {
            // Items come from getAllInputs, which mixes relays and inputs, so only items of the
            // requested class are considered.
            if (!iof.isAssignableFrom(io.getClass())) {
                continue;
            }
            boolean allow = isAllowed(io, device);
            boolean containsGlobal = this.forbiddenIo.contains(io);
            boolean containsSpecial = this.allowedIo.contains(io);
            if ((allow && (!isGlobalPermission || containsGlobal) && !containsSpecial) || (!allow && (isGlobalPermission || containsSpecial) && !containsGlobal)) {
                sb.append(InputOutput.getStringFormatForSingleInputOutput(io, allow, true));
                sb.append(",");
            }
        }
        if (sb.length() > 0) {
            // Removes the trailing comma that the loop leaves after the last entry.
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    public final boolean hasDigitalOutputs() {
        // Any one of these suffices: doorbells, a lockable keypad, a display module for which
        // isTdspModule is true, type id 6, or a multi-tenant module.
        return numDoorbells > 0 || (getKeypadModule() != null && getKeypadModule().lockable) || (getDisplayModule() != null && getDisplayModule().isTdspModule()) || isTypeSix() || getMultiTenantModule() != null;
    }

    /**
     * Each choice map holds the relay under "relay" and a title. Peripheral relays also carry the
     * peripheral under "peripheral" and a title of the form "<peripheral name>@<relay name>". Only
     * relays isAllowed grants to the device are included. Every element of vmp is cast to
     * RelayModel.
     */
    public final ArrayList<Map<String, Object>> buildRelayChoices(List vmp, List vmpp, IntercomDevice device) {
        ArrayList<Map<String, Object>> rval = new ArrayList<>();
        if (vmp != null) {
            Iterator iterator = vmp.iterator();
            while (iterator.hasNext()) {
                InputOutput m = (RelayModel) iterator.next();
                if (isAllowed(m, device)) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("relay", m);
                    data.put("title", m.getName());
                    rval.add(data);
                }
            }
        }
        if (vmpp != null && vmpp.size() > 0) {
            for (Peripheral p : (List<Peripheral>) vmpp) {
                if (p instanceof PeripheralIODoorController) {
                    PeripheralIODoorController pp = (PeripheralIODoorController) p;
                    Iterator iterator = pp.relays.iterator();
                    while (iterator.hasNext()) {
                        InputOutput m2 = (RelayModel) iterator.next();
                        if (isAllowed(m2, device)) {
                            Map<String, Object> data2 = new HashMap<>();
                            data2.put("title", pp.name + "@" + m2.getName());
                            data2.put("relay", m2);
                            data2.put("peripheral", pp);
                            rval.add(data2);
                        }
                    }
                }
            }
        }
        return rval;
    }

    /**
     * Each user's relay option is looked up again by a reference string: the relay's id with its
     * peripheral, plus ":" and the action name when the state is neither 0 nor 1. The lookup
     * result replaces d.state, so the option points to the relay objects currently loaded.
     */
    public final void refreshRelays() {
        if (!this.devices.isEmpty()) {
            for (IntercomDevice d : this.devices) {
                RelayOption option = d.state;
                if (option != null) {
                    InputOutput relay = option.relay;
                    if (relay != null) {
                        String cacheReference = relay.getIdWithPeripheral();
                        int state = option.state;
                        if (state != 0 && state != 1) {
                            cacheReference = cacheReference + ":" + EnumHelpers.relayActionName(option.state);
                        }
                        d.state = RelayOption.find(cacheReference, this, this.peripherals);
                    }
                }
            }
        }
    }

    public final String getPhoneNumbers() {
        return this.phoneNumbers;
    }

    /**
     * Returns a new, modifiable list each call. For example "a;b" becomes ["a", "b"], and null or
     * "" becomes an empty list.
     */
    public final ArrayList<String> getPhoneNumberList() {
        String str = this.phoneNumbers;
        if (str == null) {
            return new ArrayList<>();
        }
        if (str.length() < 1) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(this.phoneNumbers.split(";")));
    }

    @Override
    public final String toString() {
        String str;
        StringBuilder sb = new StringBuilder();
        sb.append("IntercomInfo{");
        sb.append("portActive=");
        sb.append(this.portActive);
        sb.append(", lan=");
        sb.append(this.lan);
        sb.append(", wan=");
        sb.append(this.wan);
        sb.append(", intercomClass='");
        sb.append(this.intercomClass);
        sb.append('\'');
        sb.append(", intercomTypeId=");
        sb.append(this.intercomTypeId);
        sb.append(", intercomNFR=");
        // Text for the nfr value, matching the mapping setNfr uses.
        int i2 = this.nfr;
        if (i2 == 1) {
            str = "TRUE";
        } else if (i2 == 2) {
            str = "FALSE";
        } else if (i2 != 3) {
            str = "null";
        } else {
            str = "HIDDEN";
        }
        sb.append(str);
        sb.append(", numDoorbells=");
        sb.append(this.numDoorbells);
        sb.append(", relais=");
        sb.append(this.relais);
        sb.append(", relayElements=");
        sb.append(this.relayElements);
        sb.append(", cameraVersion=");
        sb.append(getFirmwareVersion());
        sb.append(", minAppAversion='");
        sb.append(this.minAppVersion);
        sb.append('\'');
        sb.append(", timezoneSupport=");
        sb.append(this.timezoneSupport);
        sb.append(", hasAcapSupport=");
        sb.append(this.hasAcapSupport);
        sb.append(", hasAudioSupport=");
        sb.append(this.hasAudioSupport);
        sb.append(", light=");
        sb.append(this.light);
        sb.append(", isTalking=");
        sb.append(this.isTalking);
        sb.append(", fishEye=");
        sb.append(this.fishEye);
        sb.append(", imageCrop=");
        sb.append(this.imageCrop);
        sb.append(", tokenhash='");
        sb.append(this.tokenHash);
        sb.append('\'');
        sb.append(", internetAboUntil=");
        sb.append(this.internetAboUntil);
        sb.append(", cloudRecordingPayedUntil=");
        sb.append(this.cloudRecordingPayedUntil);
        sb.append(", imageCropLeft=");
        sb.append(this.imageCropLeft);
        sb.append(", imageCropTop=");
        sb.append(this.imageCropTop);
        sb.append(", imageCropRight=");
        sb.append(this.imageCropRight);
        sb.append(", imageCropBottom=");
        sb.append(this.imageCropBottom);
        sb.append(", pirRelaxationTime=");
        sb.append(this.pirRelaxationTime);
        sb.append(", pirTriggerTime=");
        sb.append(this.pirTriggerTime);
        sb.append(", output1TriggerTime=");
        sb.append(this.output1TriggerTime);
        sb.append(", isSip=");
        sb.append(this.isSip);
        sb.append(", sipuser='");
        sb.append(this.sipUser);
        sb.append('\'');
        sb.append(", sippass='");
        sb.append(this.sipPass);
        sb.append('\'');
        sb.append(", sipdomain='");
        sb.append(this.sipDomain);
        sb.append('\'');
        sb.append(", sipport='");
        sb.append(this.sipPort);
        sb.append('\'');
        sb.append(", savedCaller='");
        sb.append(this.savedCaller);
        sb.append('\'');
        sb.append(", phoneNumbers='");
        sb.append(this.phoneNumbers);
        sb.append('\'');
        sb.append(", usingSip=");
        sb.append(this.usingSip);
        sb.append(", sipBackground=");
        sb.append(this.sipBackground);
        sb.append(", axisEnabled=");
        sb.append(this.axisEnabled);
        sb.append(", axisUser='");
        sb.append(this.axisUser);
        sb.append('\'');
        sb.append(", axisPassword='");
        sb.append(this.axisPassword);
        sb.append('\'');
        sb.append(", axisUrl='");
        sb.append(this.axisUrl);
        sb.append('\'');
        sb.append(", axisMac='");
        sb.append(this.axisMac);
        sb.append('\'');
        sb.append(", cloudRecordingValidUntil=");
        sb.append(this.cloudRecordingValidUntil);
        sb.append(", isCloudrecordingValid=");
        sb.append(this.cloudRecordingValid);
        sb.append(", isCloudrecordingDemoAllowed=");
        sb.append(this.cloudRecordingDemoAllowed);
        sb.append(", cloudrecordingValidEnabled=");
        sb.append(this.cloudrecordingValidEnabled);
        sb.append(", mMockUpMode=");
        sb.append(this.mockUpMode);
        sb.append('}');
        return sb.toString();
    }

    public final int getProtocolType() {
        return this.protocolType;
    }

    /**
     * Only an observable whose class is exactly RememberObservable is handled, so subclasses are
     * ignored. Its shown label must equal the garage_door string resource, which needs
     * IntercomApp.appContext to be set.
     */
    @Override
    public final void update(Observable o, Object arg) {
        if (o.getClass() == RememberObservable.class) {
            RememberObservable rm = (RememberObservable) o;
            if (rm.shownLabel.equals(IntercomApp.appContext.getResources().getString(com.fenbevik.fenbevik.R.string.garage_door))) {
                this.mockUpMode = rm.value;
            }
        }
    }

    public final String getOutputPermissionString() {
        // Same layout as getInputPermissionString, but for RelayModel items.
        String specialPermissions = InputOutput.getStringFormat(this.allowedIo, true, true, RelayModel.class);
        return InputOutput.getStringFormat(this.forbiddenIo, false, true, RelayModel.class) + (specialPermissions.length() > 0 ? ",".concat(specialPermissions) : "");
    }

    public final String getSipUser() {
        return this.sipUser;
    }

    public final String getSipPort() {
        return this.sipPort;
    }

    /** The LAN address set for the intercom, or null to reach it through its device route. */
    public final String getAddress() {
        return this.staticAddress != null && this.staticAddress.length() > 0 ? this.staticAddress : null;
    }

    /**
     * The lookup uses equality with a new IntercomDevice built from the id. A null or empty id
     * gives null without a search.
     */
    public final IntercomDevice findDevice(String deviceId) {
        if (deviceId == null || deviceId.length() <= 0) {
            return null;
        }
        int index = this.devices.indexOf(new IntercomDevice(deviceId));
        if (index < 0 || index >= this.devices.size()) {
            return null;
        }
        return this.devices.get(index);
    }

    public final boolean hasDisplayModule() {
        return !getPortsOfType(1).isEmpty();
    }

    /**
     * The intercom has doorbell buttons. A SIP user with phone numbers then keeps doorbell "1"
     * instead of its first phone number (see IntercomDevice.resolveDoorbell).
     */
    public final boolean isDoorbellPresent() {
        return this.numDoorbells > 0;
    }

    /** Same as isCloudRecordingActive: a paid or still valid cloud recording period. */
    public final boolean hasCloudRecording() {
        return isCloudRecordingActive();
    }

    /** Same as hasPushId. */
    public final boolean containsPushId(String id) {
        return hasPushId(id);
    }

    /** Same as hasDigitalOutputs. */
    public final boolean hasAnyOutput() {
        return hasDigitalOutputs();
    }

    /** The intercom has a multi-tenant module, which switches the doors of its tenants. */
    public final boolean hasDoorControl() {
        return getMultiTenantModule() != null;
    }

    /** Same as getMultiTenantModule. */
    public final MultiTenantModule getFirstSensorModule() {
        return getMultiTenantModule();
    }

    /** Same as getAutoRelays: the access items of the device modules, or null when there are none. */
    public final ArrayList getAccessItems(boolean visibleAndSwitchable) {
        return getAutoRelays(visibleAndSwitchable);
    }

    /** Same as getPortsOfType. */
    public final ArrayList<ModulePort> getModules(int... types) {
        return getPortsOfType(types);
    }

    /** Same as hasInfoModule. */
    public final boolean hasInfoPanel() {
        return hasInfoModule();
    }

    /**
     * Unlike hasMultiTenantSupport, welveVelSupport does not count here. Only a port of that type
     * does.
     */
    public final boolean hasMultiTenantModule() {
        return !getPortsOfType(3).isEmpty();
    }

    public final boolean hasTimezone() {
        return this.timezoneSupport;
    }

    /** Same as hasDisplayModule: the touch display module. */
    public final boolean hasTouchDisplay() {
        return hasDisplayModule();
    }
}
