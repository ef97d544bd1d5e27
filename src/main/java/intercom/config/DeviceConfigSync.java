/*
 * Reads an intercom's settings over HTTP into the shared per-device DeviceSettings object and the
 * IntercomInfo record, and writes them back. loadConfig fetches plain "key:value" or "key=value"
 * listings and turns each key into a typed field, a support flag and often an observer label.
 * saveConfig later rebuilds the outgoing key set from those fields and posts it as URL query
 * parameters. Both methods clear and reuse params and motionParams, and loadConfig sets
 * motionLoaded, which saveConfig reads, so motion settings are saved only after a load that read
 * them. Which path runs depends on the brand check, a prefix test of the device secret and
 * reported firmware feature numbers.
 */
package intercom.config;

import android.content.Context;

import app.model.DeviceClient;

import app.util.AppUtils;
import app.util.DateFormats;
import app.util.FenbevikUtils;
import app.util.StringUtils;

import app.transport.IntArrays;

import net.digest.Encoding;

import app.device.DeviceSettings;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NameValuePair;
import app.device.TimeZoneData;
import app.device.ValueObserver;

import app.device2.InfoModule;
import app.device2.MultiTenantModule;

import app.fenbevik.core.DeviceInfo;
import app.fenbevik.core.DiskBitmapCache;

import de.solnotia.intercomlib.app.IntercomApp;

import de.solnotia.intercomlib.models.admin.CredentialType;
import de.solnotia.intercomlib.models.admin.MotionSettings;

import status.StatusCallback;

import app.messaging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one device's endpoint, the shared settings objects and the two key maps; each instance
 * stays bound to the endpoint given at construction and carries state from loadConfig to
 * saveConfig.
 */
public final class DeviceConfigSync {
    /**
     * Supplies the deviceId and password for every request this class opens; its deviceId also
     * selects the DeviceSettings instance.
     */
    public final IntercomDevice endpoint;
    public final Context context;
    public final IntercomInfo settings;
    /** The same intercom as {@link #settings}, under the name the settings screens use. */
    public final IntercomInfo info;
    public final DeviceClient http;
    /**
     * Holds the raw key/value strings from the config listing during a load and the outgoing
     * update keys during a save; insertion order is kept, so postParams appends keys in the order
     * they were put.
     */
    public final LinkedHashMap params;
    /**
     * Replaced by DeviceSettings.getInstance at the start of both loadConfig and saveConfig; every
     * parsed value lands here and saveConfig reads them back.
     */
    public DeviceSettings deviceState;
    /**
     * Holds the keys from motion.cgi during a load and the motion update keys during a save, which
     * are posted to motion.cgi separately from params.
     */
    public final LinkedHashMap motionParams;

    /**
     * Becomes true only after the motion listing was read and applied without a rethrown error;
     * saveConfig skips the motion update while it is false.
     */
    public boolean motionLoaded;

    /**
     * Takes the shared DeviceClient singleton and the application context, so construction does no
     * network work; both key maps exist before any load.
     */
    public DeviceConfigSync(IntercomDevice endpoint, IntercomInfo settings) {
        this.params = new LinkedHashMap();
        this.motionParams = new LinkedHashMap();
        if (settings.isTypeSeventeen()) {
            new LinkedHashMap();
        }

        this.http = DeviceClient.instance;
        this.endpoint = endpoint;
        this.settings = settings;
        this.info = settings;
        this.context = IntercomApp.appContext;
    }

    /** A display module is fitted: the hub loads its settings (keypad.cgi list) and saves them with its own. */
    public final boolean hasSettings() {
        return this.settings.getDisplayModule() != null;
    }

    /**
     * There are three paths. The brand path reads the full config.cgi listing and, where allowed,
     * motion, firewall and sensor data. A device whose secret passes isSpecialMacPrefix reads only
     * the NTP server from a param.cgi group. Any other device reads config.cgi for IR LED, sensor
     * and NTP values. Status errors from fetchParams propagate as IOException, and several
     * unguarded parseInt calls let a malformed key end the load with an unchecked exception,
     * leaving deviceState partly updated.
     */
    public final void loadConfig(StatusCallback statusCallback) throws IOException {
        // Reset before anything can fail, so a load that throws or skips the motion block leaves
        // saveConfig unable to post stale motion values.
        this.motionLoaded = false;
        DeviceSettings.instances.get(this.endpoint.deviceId);
        this.deviceState = DeviceSettings.getInstance(this.endpoint.deviceId);
        // Clearing both maps keeps keys from an earlier load or save out of this one, since putAll
        // only adds entries.
        this.motionParams.clear();
        this.params.clear();
        if (AppUtils.isFenbevikBrand()) {
            // Here ":" is the separator, so a line such as "ntp-host:pool" becomes the entry
            // ntp-host → pool.
            this.params.putAll(this.fetchParams("/local/Doorcom/config.cgi?action=list", ":"));
            if (this.settings.permissionsOverride) {
                try {
                    // Any exception in this block ends in the outer catch, which drops it,
                    // including a NullPointerException when the listing has no enabled key;
                    // motionLoaded then stays false.
                    if (this.settings.getFirmwareVersion().hasFeature(99)) {
                        this.motionParams.putAll(this.fetchParams("/local/Doorcom/motion.cgi?action=list", ":"));
                        MotionSettings motionSettings = this.deviceState.getMotionSettings();
                        if (this.settings.hasExtraSettings) {
                            // loadFromHeaders runs only on devices with extra settings; otherwise
                            // the object taken from deviceState is stored back unchanged.
                            motionSettings.loadFromHeaders(this.motionParams);
                        }

                        this.deviceState.motionSettings = motionSettings;

                        // With extra settings, a missing or malformed motion key is only printed
                        // and the block goes on. Without them the error is rethrown, which skips
                        // applyOutputTrigger and leaves motionLoaded false.
                        try {
                            this.deviceState.motionEnabled = ((String) this.motionParams.get("enabled")).equals("1");
                            // motionblock(int) goes through plain parseInt, so unlike motionlvl
                            // and relaxation it has no fallback; the last two get 0 passed as
                            // their fallback argument.
                            this.deviceState.motionZoneMask = Integer.parseInt((String) this.motionParams.get("motionblock(int)"));
                            this.deviceState.motionSensitivity = Logger.parseIntOrDefault((String) this.motionParams.get("motionlvl"), 10, 0);
                            this.deviceState.motionFrequency = Logger.parseIntOrDefault((String) this.motionParams.get("relaxation"), 10, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (!this.settings.hasExtraSettings) {
                                throw e;
                            }
                        }

                        // Reads output1triggertime from params, not motionParams, so it relies on
                        // the config listing loaded above.
                        this.applyOutputTrigger();
                        this.motionLoaded = true;
                    }
                } catch (Exception e) {
                    // The message is fetched and dropped, and the load carries on with the PIR
                    // keys below.
                    e.getMessage();
                }

                // This parse is not guarded: parseInt(null) throws NumberFormatException, so under
                // permissionsOverride a listing without pirrelaxationtime ends loadConfig. Any
                // value above -1 counts as on, e.g. "0" gives true and "-1" gives false.
                boolean pirEnabled = Integer.parseInt((String) this.params.get("pirrelaxationtime")) > -1;
                this.deviceState.motionValue.setValue(pirEnabled);
                if (!this.settings.hasExtraSettings) {
                    this.deviceState.getMotionSettings().enabled = pirEnabled;
                }

                // The parsed value is discarded; this only checks that pirtriggertime is a number,
                // failing the load when it is not and the device lacks extra settings.
                try {
                    Integer.parseInt((String) this.params.get("pirtriggertime"));
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!this.settings.hasExtraSettings) {
                        throw e;
                    }
                }
            }

            // Firewall data is gathered only for a caller that passes a callback. The callback
            // supplies its own device and settings for these requests rather than this instance's
            // endpoint.
            if (statusCallback != null) {
                statusCallback.firewallRules = new ArrayList();
                DeviceClient client = DeviceClient.instance;
                IntercomDevice device = (IntercomDevice) statusCallback.device;
                IntercomInfo info = (IntercomInfo) statusCallback.settings;
                Context appContext = IntercomApp.appContext;
                JSONObject rules;
                try {
                    // Sends a request=custom-whitelist query with 5000 as the timeout argument. A
                    // null body, an IOException or unparsable JSON all leave rules null and the
                    // rule list empty.
                    ArrayList query = new ArrayList();
                    query.add(new NameValuePair("request", "custom-whitelist"));
                    String response = client.requestString(DeviceClient.appendQuery("/local/Doorcom/firewall.cgi", query), device, info, 5000, appContext);
                    if (response != null) {
                        rules = new JSONObject(response);
                    } else {
                        rules = null;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    rules = null;
                }

                // The response is a JSON object keyed by rule id, each value holding host, ipv4,
                // ipv6 and a title in base64 UTF-16 text; e.g. key "3" becomes a DeviceInfo with
                // id 3.
                if (rules != null) {
                    Iterator<String> keys = rules.keys();
                    while (keys.hasNext()) {
                        try {
                            String key = keys.next();
                            JSONObject rule = rules.getJSONObject(key);
                            int ruleId = Integer.parseInt(key);
                            ((ArrayList) statusCallback.firewallRules).add(new DeviceInfo(ruleId, rule.optString("host"), rule.optString("ipv4"),
                                    rule.optString("ipv6"), Encoding.decodeBase64Utf16(rule.optString("title"))));
                        } catch (JSONException e) {
                            // An entry whose value is not a JSON object is printed and skipped,
                            // and the remaining keys are still read.
                            e.printStackTrace();
                        }
                    }
                }

                IntercomDevice callbackDevice = (IntercomDevice) statusCallback.device;
                statusCallback.connectedDevices = DeviceClient.instance.fetchConnectedDevices(IntercomApp.appContext, (IntercomInfo) statusCallback.settings, callbackDevice);
                // Sorting happens after the loop, so the list follows DeviceInfo's natural
                // ordering rather than the JSON key order; DeviceInfo must be Comparable for this
                // call.
                Collections.sort((ArrayList) statusCallback.firewallRules);
            }

            // An absent key means the feature is not offered: forwarding reads as on, but
            // firewallForwardSupported stays false, so saveConfig never sends it.
            if (this.params.containsKey("firewall-forward-devices")) {
                this.deviceState.firewallForward = Integer.parseInt((String) this.params.get("firewall-forward-devices")) == 1;
                this.deviceState.firewallForwardSupported = true;
            } else {
                this.deviceState.firewallForward = true;
                this.deviceState.firewallForwardSupported = false;
            }

            // timezone-support must be exactly "1". A zone is attached only then, built from
            // systemTimeZone when that is non-empty, e.g. "Europe/Berlin", and otherwise from the
            // no-argument TimeZoneData.
            if (this.params.containsKey("timezone-support")) {
                this.settings.timezoneSupport = "1".equals(this.params.get("timezone-support"));
                String zoneId = (String) this.params.get("systemTimeZone");
                if (this.settings.timezoneSupport) {
                    TimeZoneData timeZone;
                    if (zoneId != null && zoneId.length() > 0) {
                        timeZone = new TimeZoneData(0);
                        timeZone.zoneId = zoneId;
                    } else {
                        timeZone = new TimeZoneData();
                    }

                    this.settings.timeZone = timeZone;
                }
            } else {
                // Without the key, support is switched off but a timeZone object from an earlier
                // load is left in place; saveConfig ignores it because it checks timezoneSupport
                // first.
                this.settings.timezoneSupport = false;
            }

            this.applyNtpHost();
            // The number is used as an index into IntArrays.copyPrefix(2), and a value outside
            // that array throws and ends the load. saveConfig converts soundMode back with
            // IntArrays.minusOne.
            if (this.params.containsKey("diagnostic-sound-mode")) {
                int soundModeIndex = Integer.parseInt((String) this.params.get("diagnostic-sound-mode"));
                int soundMode = IntArrays.copyPrefix(2)[soundModeIndex];
                ValueObserver soundObserver = this.deviceState.soundModeObserver;
                if (soundObserver != null) {
                    soundObserver.setValue(FenbevikUtils.getSoundModeLabel(soundMode, IntercomApp.appContext));
                }
                this.deviceState.soundMode = soundMode;
                this.deviceState.silentModeSupported = true;
            } else {
                // Without the key, mode 1 is shown and silentModeSupported is false, so saveConfig
                // leaves diagnostic-sound-mode out.
                ValueObserver soundObserver = this.deviceState.soundModeObserver;
                if (soundObserver != null) {
                    soundObserver.setValue(FenbevikUtils.getSoundModeLabel(1, IntercomApp.appContext));
                }
                this.deviceState.soundMode = 1;
                this.deviceState.silentModeSupported = false;
            }

            String value = (String) this.params.get("buttonledmode");

            int buttonLedMode;
            // A missing or non-numeric buttonledmode falls back to 0 before mapSensitivityToLevel
            // turns it into the level stored as diagnosticMode.
            try {
                buttonLedMode = Integer.parseInt((String) this.params.get("buttonledmode"));
            } catch (Exception e) {
                e.printStackTrace();
                buttonLedMode = 0;
            }

            int buttonLedLevel = FenbevikUtils.mapSensitivityToLevel(buttonLedMode);
            ValueObserver diagnosticObserver = this.deviceState.buttonLedObserver;
            if (diagnosticObserver != null) {
                diagnosticObserver.setValue(FenbevikUtils.getLedModeName(IntercomApp.appContext, buttonLedLevel));
            }
            this.deviceState.diagnosticMode = buttonLedLevel;
            value = (String) this.params.get("local-notification-version");

            int notificationVersion = 0;
            // Within this block, notificationModeSupported becomes true only when the key holds a
            // parsable number. A non-numeric value lands in the catch below with
            // notificationVersion still 0.
            try {
                if (this.params.containsKey("local-notification-version")) {
                    value = (String) this.params.get("local-notification-version");
                    if (value != null) {
                        notificationVersion = Integer.parseInt(value);
                        int notificationMode = 1;
                        try {
                            // A version past the end of the table keeps mode 1 instead of failing
                            // the load.
                            notificationMode = IntArrays.copyPrefix(3)[notificationVersion];
                        } catch (Exception e) {
                            // unknown versions keep the default mode
                        }
                        ValueObserver notificationObserver = this.deviceState.notificationObserver;
                        if (notificationObserver != null) {
                            notificationObserver.setValue(FenbevikUtils.getNotificationModeLabel(notificationMode, IntercomApp.appContext));
                        }
                        this.deviceState.notificationMode = notificationMode;
                        // notificationModeSupported gates whether saveConfig sends
                        // local-notification-version back.
                        this.settings.notificationModeSupported = true;
                    } else {
                        this.settings.notificationModeSupported = false;
                        notificationVersion = 0;
                    }
                } else {
                    this.settings.notificationModeSupported = false;
                    notificationVersion = 0;
                }
            } catch (Exception e) {
                // Clearing support here makes saveConfig drop local-notification-version after a
                // malformed value.
                e.printStackTrace();
                this.settings.notificationModeSupported = false;
            }

            // Repeats the lookup with the final notificationVersion. That value is 0 whenever the
            // key was absent or unparsable, so in those cases the observer and notificationMode
            // end with table entry 0.
            int notificationMode = 1;
            try {
                notificationMode = IntArrays.copyPrefix(3)[notificationVersion];
            } catch (Exception e) {
                // unknown versions keep the default mode
            }
            ValueObserver notificationObserver = this.deviceState.notificationObserver;
            if (notificationObserver != null) {
                notificationObserver.setValue(FenbevikUtils.getNotificationModeLabel(notificationMode, IntercomApp.appContext));
            }
            this.deviceState.notificationMode = notificationMode;
            // button-sound may be null here when the listing lacks it; saveConfig reads the name
            // back from this object's expiry field.
            this.deviceState.buttonSound = new DiskBitmapCache((String) this.params.get("button-sound"), this.settings.getFirmwareVersion().getFeature(FenbevikUtils.profileC));
            // A missing key counts as permitted, and only an explicit value other than "1" clears
            // unlocked. Together with privacySupported, unlocked gates watchalwaystime in
            // saveConfig.
            if (this.params.containsKey("watchalwayspermission-support")) {
                this.settings.unlocked = "1".equals(this.params.get("watchalwayspermission-support"));
            } else {
                this.settings.unlocked = true;
            }

            if (this.params.containsKey("watchalwaystimemax")) {
                Integer maxTime = Integer.valueOf((String) this.params.get("watchalwaystimemax"));
                // A negative maximum, e.g. "-1", marks the feature unsupported, yet the value is
                // still stored in privacyMax. A non-numeric value makes Integer.valueOf throw.
                if (maxTime.intValue() < 0) {
                    this.deviceState.privacySupported = false;
                } else {
                    this.deviceState.privacySupported = true;
                }

                this.deviceState.privacyMax = maxTime;
            } else {
                this.deviceState.privacySupported = false;
            }

            // Without watchalwaystime, the latching value defaults to 60.
            if (this.params.containsKey("watchalwaystime")) {
                this.deviceState.setLatching(Integer.valueOf((String) this.params.get("watchalwaystime")));
            } else {
                this.deviceState.setLatching(60);
            }

            // This flag and the two that follow read "1" as on and any other number as off. An
            // absent key counts as on, and a non-numeric value throws.
            if (this.params.containsKey("peripheral-support")) {
                this.settings.peripheralsSupported = Integer.parseInt((String) this.params.get("peripheral-support")) == 1;
            } else {
                this.settings.peripheralsSupported = true;
            }

            if (this.params.containsKey("favorites-support")) {
                this.settings.favoritesSupported = Integer.parseInt((String) this.params.get("favorites-support")) == 1;
            } else {
                this.settings.favoritesSupported = true;
            }

            if (this.params.containsKey("multi-user-support")) {
                this.settings.confirmAction = Integer.parseInt((String) this.params.get("multi-user-support")) == 1;
            } else {
                this.settings.confirmAction = true;
            }

            // The paired smart-home base, removed by the admin screen with an empty qivicon-base.
            this.settings.qiviconId = (String) this.params.get("qivicon-base");
            // Light on ring is offered only when the device reports autolight.
            this.settings.autolightConfigured = this.params.containsKey("autolight");
            this.settings.autolightEnabled = "1".equals(this.params.get("autolight"));

            // Keypad values are read only when a display module is fitted, the same condition
            // hasSettings tests.
            if (this.settings.hasDisplayModule()) {
                value = (String) this.params.get("keypad-backlight");
                if (value != null) {
                    int backlight;
                    try {
                        backlight = Integer.parseInt(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                        backlight = 0;
                    }

                    int backlightLevel = FenbevikUtils.mapSensitivityToLevel(backlight);
                    ValueObserver keypadObserver = this.deviceState.keypadLightObserver;
                    // A level of 0 still sets keypadBacklight but does not update the observer
                    // label.
                    if (keypadObserver != null && backlightLevel != 0) {
                        keypadObserver.setValue(FenbevikUtils.getLedModeName(IntercomApp.appContext, backlightLevel));
                    }
                    this.deviceState.keypadBacklight = backlightLevel;
                } else {
                    // Without keypad-backlight, the level defaults to 4 and the label follows it.
                    ValueObserver keypadObserver = this.deviceState.keypadLightObserver;
                    if (keypadObserver != null) {
                        keypadObserver.setValue(FenbevikUtils.getLedModeName(IntercomApp.appContext, 4));
                    }
                    this.deviceState.keypadBacklight = 4;
                }

                this.deviceState.keypadSound = "1".equals(this.params.get("keypad-sound"));
            }

            // A lockable keypad's default code, as the hub saves it (DoorcomClient.sendKeypadSettings).
            if (this.settings.getKeypadModule() != null && this.params.containsKey("keypad-default-code")) {
                this.settings.getKeypadModule().keypadLayout = (String) this.params.get("keypad-default-code");
            }

            if (this.settings.hasDoorControl()) {
                value = (String) this.params.get("mtm-backlight");
                MultiTenantModule multiTenantModule = this.settings.getMultiTenantModule();
                if (multiTenantModule != null) {
                    if (value != null) {
                        int backlight;
                        try {
                            backlight = Integer.parseInt(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                            backlight = 0;
                        }

                        multiTenantModule.hasLight = true;
                        multiTenantModule.lightMode = FenbevikUtils.mapSensitivityToLevel(backlight);
                    } else {
                        // A missing mtm-backlight marks the module as not smart; its lightMode
                        // is then left unchanged.
                        multiTenantModule.hasLight = false;
                    }
                }
            }

            // The info module's width field receives the mapped LED level and height receives the
            // brightness. Missing or non-numeric values fall back to 1 and 100.
            if (this.settings.hasInfoModule()) {
                InfoModule infoModule = this.settings.getInfoModule();
                if (infoModule != null) {
                    value = (String) this.params.get("infopanelledmode");

                    int ledMode;
                    try {
                        ledMode = Integer.parseInt((String) this.params.get("infopanelledmode"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ledMode = 1;
                    }

                    infoModule.width = FenbevikUtils.mapSensitivityToLevel(ledMode);

                    int brightness;
                    try {
                        brightness = Integer.parseInt((String) this.params.get("infopanelbrightness"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        brightness = 100;
                    }

                    infoModule.height = brightness;
                }
            }

            // 0 is passed as the fallback for a missing value. An index outside
            // IntArrays.copyPrefix(2) is caught and replaced by that array's first entry.
            try {
                int transponderModeIndex = Logger.parseIntOrDefault((String) this.params.get("transponder-mode"), 10, 0).intValue();
                this.deviceState.transponderMode = IntArrays.copyPrefix(2)[transponderModeIndex];
            } catch (Exception e) {
                this.deviceState.transponderMode = IntArrays.copyPrefix(2)[0];
                e.printStackTrace();
            }

            // The loop starts at 1, so the first CredentialType constant is never read here or
            // written by saveConfig. Keys are built from the label, e.g. a label "x" reads
            // x-transponder-type and x-enabled.
            for (int index = 1; index < CredentialType.values().length; ++index) {
                CredentialType credentialType = CredentialType.values()[index];
                Integer transponderType = Logger.parseIntOrDefault((String) this.params.get(credentialType.label + "-transponder-type"), 10, 0);
                // A type of 0 is not stored, so an entry left from an earlier load is kept rather
                // than removed.
                if (transponderType != 0) {
                    this.deviceState.transponderTypes.put(credentialType, transponderType);
                }

                if (this.deviceState.hasTransponderType(credentialType)) {
                    int enabledValue = Logger.parseIntOrDefault((String) this.params.get(credentialType.label + "-enabled"), 10, -1);
                    // -1 is the fallback, so a missing enabled key marks the state unknown and the
                    // toggle on, and saveConfig then leaves that key out. A present value such as
                    // "0" marks the state known and off.
                    if (enabledValue == -1) {
                        this.deviceState.transponderEnabledKnown.put(credentialType, Boolean.FALSE);
                        this.deviceState.transponderToggles.put(credentialType, Boolean.TRUE);
                    } else {
                        this.deviceState.transponderEnabledKnown.put(credentialType, Boolean.TRUE);
                        this.deviceState.transponderToggles.put(credentialType, enabledValue != 0);
                    }
                }
            }

            String title = (String) this.params.get("device-title");
            // A single space is treated as an empty title, the same value saveConfig sends for an
            // empty string; any other non-empty value is decoded from base64 UTF-16.
            if (title != null && title.length() > 0 && !" ".equals(title)) {
                boolean debugMode = DeviceClient.debugMode;
                value = Encoding.decodeBase64Utf16(title);
            } else {
                value = "";
            }

            this.deviceState.title = value;
            // Runs on every brand load and may add a default irledmode entry to params.
            this.applyIrLedMode();
            // The same feature 94 and videoSupport test guards postSensorSettings in saveConfig.
            if (this.settings.getFirmwareVersion().hasFeature(94) && this.settings.videoSupport) {
                this.loadSensorSettings();
            }

            // A failed CSV split is only printed, leaving the previous list in place.
            if (this.params.containsKey("wiegand-supported-protocols")) {
                try {
                    this.deviceState.wiegandProtocols = Arrays.asList(AppUtils.splitCsv((String) this.params.get("wiegand-supported-protocols"), false));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Guarantees a non-null list, since saveConfig calls size() on it.
            if (this.deviceState.wiegandProtocols == null) {
                this.deviceState.wiegandProtocols = new ArrayList();
            }

            if (this.deviceState.wiegandProtocols.size() > 0) {
                value = (String) this.params.get("wiegand-protocol");
                // A missing key and "-1" both become null, and saveConfig sends null back as "-1".
                // With no supported protocols, the protocol is always null.
                if (value == null || "-1".equals(value)) {
                    value = null;
                }

                this.deviceState.wiegandProtocol = value;
            } else {
                this.deviceState.wiegandProtocol = null;
            }

            // When the key is missing, support depends on firmware feature 109 and the enabled
            // flag defaults to on.
            if (this.params.containsKey("onvif")) {
                this.deviceState.onvifEnabled = "1".equals(this.params.get("onvif"));
                this.deviceState.onvifSupported = true;
            } else {
                this.deviceState.onvifSupported = this.settings.getFirmwareVersion().hasFeature(109);
                this.deviceState.onvifEnabled = true;
            }

            // Like the key after it, an absent sddp only clears its support flag, so saveConfig
            // leaves it out; there is no default value.
            if (this.params.containsKey("sddp")) {
                this.deviceState.sddpSupported = true;
                this.deviceState.sddpEnabled = "1".equals(this.params.get("sddp"));
            } else {
                this.deviceState.sddpSupported = false;
            }

            if (this.params.containsKey("homekit")) {
                this.deviceState.homekitSupported = true;
                this.deviceState.homekitEnabled = "1".equals(this.params.get("homekit"));
            } else {
                this.deviceState.homekitSupported = false;
            }

            // An absent nvr-substream means mode 1. A present value indexes
            // IntArrays.copyPrefix(3), and a bad number or index also falls back to 1.
            try {
                if (!this.params.containsKey("nvr-substream")) {
                    this.deviceState.substreamMode = 1;
                } else {
                    this.deviceState.substreamMode = IntArrays.copyPrefix(3)[Integer.parseInt((String) this.params.get("nvr-substream"))];
                }

                // Cleared on every load, so saveConfig sends nvr-substream only after something
                // else sets this flag.
                this.deviceState.nvrSubstreamSet = false;
            } catch (Exception e) {
                this.deviceState.nvrSubstreamSet = false;
                this.deviceState.substreamMode = 1;
                e.printStackTrace();
            }

            // sipServiceLicense is left unchanged when the key is absent or null.
            if (this.params.containsKey("sip-service-license")) {
                value = (String) this.params.get("sip-service-license");
                if (value != null) {
                    this.settings.sipServiceLicense = DateFormats.parse(value);
                }
            }
        } else if (FenbevikUtils.isSpecialMacPrefix(this.settings.getDeviceSecret())) {
            // This path uses "=" as the separator and a single parameter group, and reads only the
            // NTP server. ntpSupported depends on whether the listing held exactly the key
            // Time.NTP.Server.
            this.params.putAll(this.fetchParams("/axis-cgi/admin/param.cgi?action=list&group=Time.NTP.Server", "="));
            this.deviceState.ntpSupported = this.params.containsKey("Time.NTP.Server");
            this.deviceState.ntpServer.setValue((String) this.params.get("Time.NTP.Server"));
        } else {
            // Devices outside both the brand check and the prefix test still read config.cgi, but
            // take only IR LED, sensor and NTP values from it, and sensor settings are read
            // without any feature check.
            this.params.putAll(this.fetchParams("/local/Doorcom/config.cgi?action=list", ":"));
            this.applyIrLedMode();
            this.loadSensorSettings();
            this.applyNtpHost();
        }

    }

    // Reads "key<separator>value" lines until the first line without the separator.
    public final LinkedHashMap fetchParams(String s, String key) throws IOException {
        // The separator is passed in as key and used by String.split, which treats it as a regular
        // expression; ":" and "=" match themselves. A status other than 200 raises an IOException
        // carrying the code and message.
        LinkedHashMap hmap = new LinkedHashMap();
        HttpURLConnection conn = this.http.openSimpleConnection(1, this.context, endpoint.deviceId, endpoint.password, s, this.settings.isCloudRecordingAllowed());
        if (conn.getResponseCode() != 200) {
            throw new IOException("access failed: " + conn.getResponseCode() + " " + conn.getResponseMessage());
        } else {
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null && line.contains(key)) {
                String[] strs = line.split(key);
                // A value that itself contains the separator keeps only its first part: "time:
                // 12:30" yields time → 12. A line "name:" splits to a single element, because
                // split drops trailing empty strings, and is stored with an empty value.
                if (strs.length < 2) {
                    hmap.put(strs[0].trim(), "");
                } else {
                    hmap.put(strs[0].trim(), strs[1].trim());
                }
            }

            return hmap;
        }
    }

    /**
     * Converts output1triggertime from milliseconds to whole seconds by integer division, e.g.
     * "1500" gives 1, and stores the result under key 0 of a fresh map in observerThree.
     */
    public final void applyOutputTrigger() {
        HashMap triggers = new HashMap();
        Integer zero = 0;
        int seconds = Logger.parseIntOrDefault((String) this.params.get("output1triggertime"), 10, zero).intValue() / 1000;
        triggers.put(zero, seconds);
        this.deviceState.observerThree.value = triggers;
    }

    /**
     * Reads the ImageSource group of param.cgi and keeps brightness and contrast under ids 0 and
     * 1, the ids postSensorSettings maps back to keys. A status other than 200 is not an error
     * here; both ids then get 128.
     */
    public final void loadSensorSettings() throws IOException {
        HashMap sensorMap = new HashMap();
        sensorMap.put("ImageSource.I0.Sensor.Brightness", 0);
        sensorMap.put("ImageSource.I0.Sensor.Contrast", 1);
        HashMap valueMap = new HashMap();
        HttpURLConnection conn = this.http.openSimpleConnection(1, this.context, endpoint.deviceId, endpoint.password, "/local/Doorcom/param.cgi?action=list&group=ImageSource", this.settings.isCloudRecordingAllowed());
        if (conn.getResponseCode() == 200) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line;
            int value;
            while ((line = reader.readLine()) != null) {
                String[] tokens = line.split("=");
                // Lines containing more than one "=" split into three or more tokens and are
                // ignored.
                if (tokens.length == 2) {
                    String settingKey = tokens[0];
                    Integer settingId = (Integer) sensorMap.get(settingKey);
                    if (sensorMap.containsKey(settingKey)) {
                        // 128 is kept when the value is not an integer. Only keys present in the
                        // response are stored, so a response missing one of the two leaves
                        // valueMap with one entry, and postSensorSettings then sends neither.
                        value = 128;

                        try {
                            value = Integer.parseInt(tokens[1]);
                        } catch (NumberFormatException e) {
                            // keeps the default of 128
                        }

                        valueMap.put(settingId, value);
                    }

                    // The two HDR lines are stored in demoAllowed and lastRingValid;
                    // postSensorSettings uses these to decide whether to send HDR and which value
                    // to send.
                    if ("ImageSource.I0.Sensor.HDR.supported".equals(tokens[0])) {
                        this.settings.demoAllowed = "1".equals(tokens[1]);
                    } else if ("ImageSource.I0.Sensor.HDR.enabled".equals(tokens[0])) {
                        this.settings.lastRingValid = "1".equals(tokens[1]);
                    }
                }
            }
        } else {
            for (int i = 0; i < sensorMap.size(); ++i) {
                valueMap.put(i, 128);
            }
        }

        // Replaces the whole map, so no id from an earlier read survives.
        this.deviceState.observerOne.value = valueMap;
    }

    /**
     * If irledmode is missing, a default built from mapModeToInteger(4) is first written into
     * params, so the parse below sees it; a non-numeric value falls back to 0. The number passes
     * through mapSensitivityToLevel and getLedModeName before it is shown on irLight.
     */
    public final void applyIrLedMode() {
        if (!this.params.containsKey("irledmode")) {
            this.params.put("irledmode", FenbevikUtils.mapModeToInteger(4).toString());
        }

        int ledMode;
        try {
            ledMode = Integer.parseInt((String) this.params.get("irledmode"));
        } catch (Exception e) {
            e.printStackTrace();
            ledMode = 0;
        }

        int ledLevel = FenbevikUtils.mapSensitivityToLevel(ledMode);
        this.deviceState.irLight.setValue(FenbevikUtils.getLedModeName(IntercomApp.appContext, ledLevel));
    }

    /**
     * ntp-host sets the support flag and, when present, the server shown; without the key the
     * server value is left as it was.
     */
    public final void applyNtpHost() {
        if (this.params.containsKey("ntp-host")) {
            this.deviceState.ntpSupported = true;
            this.deviceState.ntpServer.setValue((String) this.params.get("ntp-host"));
        } else {
            this.deviceState.ntpSupported = false;
        }

    }

    /**
     * Builds the update from deviceState and settings, not from the loaded strings, since both
     * maps are cleared first. On the brand path it may post motion.cgi and param.cgi before the
     * final config.cgi update. The prefix path posts param.cgi twice around a date request and
     * returns without config.cgi. Any status other than 200 ends the save with IOException, and
     * earlier posts stay applied.
     */
    public final void saveConfig() throws IOException {
        this.deviceState = DeviceSettings.getInstance(this.endpoint.deviceId);
        this.motionParams.clear();
        this.params.clear();
        if (AppUtils.isFenbevikBrand()) {
            // Requires a successful motion load in this instance. The listing's motionblock(int)
            // key is written back as motionblock.
            if (this.settings.getFirmwareVersion().hasFeature(99) && this.motionLoaded) {
                this.motionParams.put("enabled", this.deviceState.motionEnabled ? "1" : "0");
                MotionSettings motionSettings = this.deviceState.getMotionSettings();
                this.deviceState.motionValue.setValue(motionSettings.enabled);
                if (this.settings.hasExtraSettings) {
                    // A disabled radar forces direction to 1 before it is sent. Approaching and
                    // leaving distance both receive the same distance value.
                    if (!motionSettings.enabled) {
                        motionSettings.direction = 1;
                    }

                    this.motionParams.put("radarapproachingdistance", String.valueOf(motionSettings.distance));
                    // IntArrays.minusOne converts the stored direction to the value sent.
                    this.motionParams.put("radardirection", String.valueOf(IntArrays.minusOne(motionSettings.direction)));
                    this.motionParams.put("radarleavingdistance", String.valueOf(motionSettings.distance));
                    this.motionParams.put("radarrelaxation", String.valueOf(motionSettings.relaxation));
                }

                this.motionParams.put("motionblock", String.valueOf(this.deviceState.motionZoneMask));
                this.motionParams.put("motionlvl", String.valueOf(this.deviceState.motionSensitivity));
                this.motionParams.put("relaxation", String.valueOf(this.deviceState.motionFrequency));
                this.postParams(this.motionParams, "/local/Doorcom/motion.cgi?action=update");
            }

            // Sent only when the load found diagnostic-sound-mode and the firmware reports feature
            // 108.
            if (this.settings.getFirmwareVersion().hasFeature(108) && this.deviceState.silentModeSupported) {
                this.params.put("diagnostic-sound-mode", String.valueOf(IntArrays.minusOne(this.deviceState.getSoundMode())));
            }

            if (this.deviceState.ntpSupported) {
                this.params.put("ntp-host", (String) this.deviceState.ntpServer.value);
            }

            if (this.settings.timezoneSupport && this.settings.timeZone != null) {
                this.params.put("systemTimeZone", this.settings.timeZone.zoneId);
            }

            // Skipped for intercom type 15 and for devices without doorbells. Without feature 94,
            // the button LED is reset to level 4 and that level is sent.
            if (!(this.settings.intercomTypeId == 15) && this.settings.numDoorbells > 0) {
                if (!this.settings.getFirmwareVersion().hasFeature(94)) {
                    ValueObserver diagnosticObserver = this.deviceState.buttonLedObserver;
                    if (diagnosticObserver != null) {
                        diagnosticObserver.setValue(FenbevikUtils.getLedModeName(IntercomApp.appContext, 4));
                    }
                    this.deviceState.diagnosticMode = 4;
                }

                this.params.put("buttonledmode", String.valueOf(FenbevikUtils.mapModeToInteger(this.deviceState.getButtonLed())));
            }

            // A type-six device never sends button-sound. Any other device needs a doorbell or a
            // multi-tenant module, plus feature 102.
            if (AppUtils.isFenbevikBrand() && !this.settings.isTypeSix() && (this.settings.numDoorbells > 0 || this.settings.isTypeSix() || this.settings.getMultiTenantModule() != null) && this.settings.getFirmwareVersion().hasFeature(102)) {
                DiskBitmapCache buttonSound = this.deviceState.buttonSound;
                // The value "fenbevik" is sent as "ring_bha"; any other name is sent unchanged.
                this.params.put("button-sound", "fenbevik".equals((String) buttonSound.expiry) ? "ring_bha" : (String) buttonSound.expiry);
            }

            if (this.settings.notificationModeSupported) {
                this.params.put("local-notification-version", String.valueOf(IntArrays.minusOne(this.deviceState.notificationMode)));
            }

            // privacyValue is sent, not privacyMax.
            if (this.settings.unlocked && this.deviceState.privacySupported) {
                this.params.put("watchalwaystime", String.valueOf(this.deviceState.privacyValue));
            }

            // An irLedMode of -1 leaves irledmode out of the update.
            if (this.settings.irLedMode != -1) {
                this.applyDefaultLedModes();
            }

            // Sensor values are posted as a separate param.cgi request before the config.cgi
            // update.
            if (this.settings.getFirmwareVersion().hasFeature(94) && this.settings.videoSupport) {
                this.postSensorSettings();
            }

            if (this.deviceState.firewallForwardSupported) {
                this.params.put("firewall-forward-devices", this.deviceState.firewallForward ? "1" : "0");
            }

            this.settings.getFirmwareVersion().hasFeature(99);

            // Mirrors the load loop: only credential types with a stored transponder type and a
            // known enabled state are sent, in the StringUtils.toFlag form of
            // isTransponderEnabled.
            for (int index = 1; index < CredentialType.values().length; ++index) {
                CredentialType credentialType = CredentialType.values()[index];
                if (this.deviceState.hasTransponderType(credentialType)) {
                    HashMap enabledKnown = this.deviceState.transponderEnabledKnown;
                    if (enabledKnown.containsKey(credentialType) ? ((Boolean) enabledKnown.get(credentialType)).booleanValue() : false) {
                        this.params.put(credentialType.label + "-enabled", StringUtils.toFlag(this.deviceState.isTransponderEnabled(credentialType)));
                    }
                }
            }

            // A null protocol goes out as "-1", which the load reads back as null.
            if (this.deviceState.wiegandProtocols.size() > 0) {
                String protocol = this.deviceState.wiegandProtocol;
                if (protocol == null) {
                    protocol = "-1";
                }

                this.params.put("wiegand-protocol", protocol);
            }

            // The repeated brand test is always true inside this branch; the four keys also need
            // features 104 and 109.
            if (AppUtils.isFenbevikBrand() && this.settings.getFirmwareVersion().hasFeature(104) && AppUtils.isFenbevikBrand() && this.settings.getFirmwareVersion().hasFeature(109)) {
                if (this.deviceState.onvifSupported) {
                    this.params.put("onvif", this.deviceState.onvifEnabled ? "1" : "0");
                }

                if (this.deviceState.sddpSupported) {
                    this.params.put("sddp", this.deviceState.sddpEnabled ? "1" : "0");
                }

                if (this.deviceState.homekitSupported) {
                    this.params.put("homekit", this.deviceState.homekitEnabled ? "1" : "0");
                }

                if (this.deviceState.nvrSubstreamSet) {
                    try {
                        this.params.put("nvr-substream", Integer.toString(IntArrays.minusOne(this.deviceState.substreamMode)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // An empty or null title is sent as a single space, which the load turns back into an
            // empty title.
            if (AppUtils.isFenbevikBrand() && this.settings.getFirmwareVersion().hasFeature(107)) {
                String title = this.deviceState.title;
                String encodedTitle = " ";
                if (title != null && title.length() > 0) {
                    boolean debugMode = DeviceClient.debugMode;
                    encodedTitle = Encoding.base64EncodeUtf16(title);
                }

                this.params.put("device-title", encodedTitle);
            }
        } else {
            // The device secret decides this path. The NTP server is sent first with SyncSource
            // none.
            if (FenbevikUtils.isSpecialMacPrefix(this.settings.getDeviceSecret())) {
                this.params.put("Time.NTP.Server", (String) this.deviceState.ntpServer.value);
                this.params.put("Time.SyncSource", "none");
                this.postParams(this.params, "/axis-cgi/admin/param.cgi?action=update");
                DeviceClient client = DeviceClient.instance;
                Context appContext = IntercomApp.appContext;
                // Builds the current time in GMT. Calendar.MONTH counts from 0, so +1 gives
                // calendar months, e.g. January becomes 1. hasAcapSupport picks date.cgi under the
                // /local path instead of the admin date.cgi with action=set.
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                String datePath = new StringBuilder(this.settings.hasAcapSupport ? "/local/Doorcom/date.cgi?"
                        : "/axis-cgi/admin/date.cgi?action=set&").append("year=").append(now.get(Calendar.YEAR)).append("&month=")
                        .append(now.get(Calendar.MONTH) + 1).append("&day=").append(now.get(Calendar.DAY_OF_MONTH)).append("&hour=")
                        .append(now.get(Calendar.HOUR_OF_DAY)).append("&minute=").append(now.get(Calendar.MINUTE)).append("&second=")
                        .append(now.get(Calendar.SECOND)).append("&timezone=GMT").toString();
                // getResponseCode makes the request run and waits for it. Its value is not
                // checked, so a failed date set does not stop the save; 10000 is passed as the
                // timeout argument.
                client.openTimedConnection(this.endpoint.deviceId, this.endpoint.password, datePath, 10000, appContext, null, 1, this.settings.isCloudRecordingAllowed()).getResponseCode();
                // params still holds Time.NTP.Server, so the second post sends the server again,
                // this time with SyncSource NTP.
                this.params.put("Time.SyncSource", "NTP");
                this.postParams(this.params, "/axis-cgi/admin/param.cgi?action=update");
                return;
            }

            // Other devices always send IR LED, sensor and NTP host values, with no support flags
            // checked.
            this.applyDefaultLedModes();
            this.postSensorSettings();
            this.params.put("ntp-host", (String) this.deviceState.ntpServer.value);
        }

        // Sent even when params is empty, because the path alone carries action=update.
        this.postParams(this.params, "/local/Doorcom/config.cgi?action=update");
    }

    /**
     * path must already contain a query, because each entry is appended as "&key=value". Values
     * are URL-encoded as UTF-8 and keys are not, and a null value goes out as the text null; e.g.
     * ntp-host "a b" becomes &ntp-host=a+b.
     */
    public final void postParams(HashMap params, String path) throws IOException {
        StringBuilder builder = new StringBuilder(path);
        Iterator it = params.keySet().iterator();

        while (it.hasNext()) {
            String key = (String) it.next();
            builder.append("&" + key + "=" + URLEncoder.encode(String.valueOf((String) params.get(key)), "UTF-8"));
        }

        String url = builder.toString();
        HttpURLConnection conn = this.http.openConnection2(this.context, endpoint.deviceId, endpoint.password, url,
                this.settings.isCloudRecordingAllowed());
        // The exception message joins the code, the full URL and the response message without
        // separators.
        if (conn.getResponseCode() != 200) {
            throw new IOException(conn.getResponseCode() + url + conn.getResponseMessage());
        }
    }

    /**
     * Sends brightness and contrast only when observerOne holds as many entries as the key map,
     * that is two, turning each id back into its param.cgi key. The HDR flag is added only when
     * the device reported HDR support.
     */
    public final void postSensorSettings() throws IOException {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("action", "update"));
        HashMap map = new HashMap();
        map.put("ImageSource.I0.Sensor.Brightness", 0);
        map.put("ImageSource.I0.Sensor.Contrast", 1);
        HashMap settings = (HashMap) this.deviceState.observerOne.value;
        // observerOne must already hold a map, which loadSensorSettings sets; a null value makes
        // the size call throw.
        if (map.size() == settings.size()) {
            Iterator it = map.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                Integer value = (Integer) settings.get((Integer) entry.getValue());
                if (key != null && !key.isEmpty() && value != null) {
                    params.add(new NameValuePair(key, value.toString()));
                }
            }
        }

        if (this.settings.demoAllowed) {
            params.add(new NameValuePair("ImageSource.I0.Sensor.HDR.enabled", this.settings.lastRingValid ? "1" : "0"));
        }

        // appendQuery builds the request from the list, whose first entry is action=update.
        String url = DeviceClient.appendQuery("/local/Doorcom/param.cgi", params);

        HttpURLConnection conn = this.http.openConnection2(context, this.endpoint.deviceId, this.endpoint.password,
                url, this.settings.isCloudRecordingAllowed());
        if (conn.getResponseCode() != 200) {
            throw new IOException(conn.getResponseCode() + " " + conn.getResponseMessage());
        }
    }

    /**
     * On brand devices without feature 94, the IR light is first reset to level 4, and that label
     * is what gets sent. In every case, the shown label is turned back into a number through
     * ledModeToInt and then mapModeToInteger.
     */
    public final void applyDefaultLedModes() {
        if (AppUtils.isFenbevikBrand() && !this.settings.getFirmwareVersion().hasFeature(94)) {
            this.deviceState.irLight.setValue(FenbevikUtils.getLedModeName(IntercomApp.appContext, 4));
        }

        this.params.put("irledmode", String.valueOf(FenbevikUtils.mapModeToInteger(FenbevikUtils.ledModeToInt(IntercomApp.appContext, (String) this.deviceState.irLight.value))));
    }
}
