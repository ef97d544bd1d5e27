package app.device;

import android.content.res.Resources;

import com.fenbevik.fenbevik.R;

import app.fenbevik.core.DiskBitmapCache;
import app.transport.IntArrays;
import app.util.FenbevikUtils;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.admin.SimInfo;
import de.solnotia.intercomlib.models.admin.SipSettings;
import de.solnotia.intercomlib.models.admin.CredentialType;
import de.solnotia.intercomlib.models.admin.MotionSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Per-device settings, shared per id through the static registry.
 */
public final class DeviceSettings implements Serializable
{
    /**
     * Guarded by its own lock in getInstance.
     */
    public static final HashMap instances = new HashMap();
    public final HashMap transponderTypes = new HashMap();
    public final HashMap transponderEnabledKnown = new HashMap();
    public final HashMap transponderToggles = new HashMap();
    /** The same map as transponderToggles: the enabled flag of each credential type. */
    public final HashMap credentialFlags = transponderToggles;
    public boolean active;
    public SimInfo simSettings;
    public boolean alarmEnabled;
    public int sensitivity;
    public boolean cloudEnabled;
    public int delay;
    public int diagnosticMode;
    public int displayMode;
    public DiskBitmapCache buttonSound;
    public int gain;
    public boolean hasOwner;
    public boolean locked;
    public boolean loaded;
    public boolean notifyOnAlarm;
    public boolean notifyOnLight;
    public boolean notifyOnMotion;
    public boolean notifyOnRing;
    public MotionSettings motionSettings;
    public String ownerName;
    public boolean pinned;
    public int pollInterval;
    public boolean recordingEnabled;
    public boolean silent;
    public int soundMode;
    public String serverUrl;
    public int timeout;
    public int volume;
    public boolean watchAllowed;
    public int defaultMode;
    public int timeoutValue;
    public int ringVolume;
    /** Minutes that "watch always" may run (device key watchalwaystime). */
    public int privacyValue;
    /** Upper limit of privacyValue (watchalwaystimemax); set only when the device reports it. */
    public int privacyMax;
    /** The device reports watchalwaystimemax with a value of 0 or more. */
    public boolean privacySupported;
    /** The device title (device-title); "" when none is set. */
    public String title;
    /** Keypad backlight level 1..4 (keypad-backlight), as mapped by FenbevikUtils. */
    public int keypadBacklight;
    public boolean keypadSound;
    /** Motion detection of motion.cgi ("enabled"). */
    public boolean motionEnabled;
    /** Bit mask of the motion zones (motionblock), one bit per cell of the motion grid. */
    public int motionZoneMask;
    /** Motion sensitivity (motionlvl). */
    public int motionSensitivity;
    /** Motion alarm frequency, the relaxation time between alarms (relaxation). */
    public int motionFrequency;
    /** Size of the motion grid that motionZoneMask covers. */
    public int motionColumns;
    public int motionRows;
    /** Forwarding of connected devices through the firewall (firewall-forward-devices). */
    public boolean firewallForward;
    /** The device reports firewall-forward-devices, so it is written back on save. */
    public boolean firewallForwardSupported;
    public boolean homekitEnabled;
    public boolean homekitSupported;
    public boolean onvifEnabled;
    public boolean onvifSupported;
    public boolean sddpEnabled;
    public boolean sddpSupported;
    /** Local notification mode, 1-based (local-notification-version + 1). */
    public int notificationMode;
    /** The device reports an NTP host (ntp-host), so it is written back on save. */
    public boolean ntpSupported;
    /** NVR substream mode: 1 off, 2 MJPG, 3 H.264 (nvr-substream + 1). */
    public int substreamMode;
    /** substreamMode was changed by the user and is written back on save. */
    public boolean nvrSubstreamSet;
    /** The device reports diagnostic-sound-mode, so the silent mode can be chosen and saved. */
    public boolean silentModeSupported;
    /** Transponder mode (transponder-mode), from IntArrays.copyPrefix(2). */
    public int transponderMode;
    /** Chosen Wiegand protocol, or null for none (wiegand-protocol "-1"). */
    public String wiegandProtocol;
    /** Protocols the device offers (wiegand-supported-protocols); empty when none. */
    public List wiegandProtocols;
    /** SIP settings of the device as last loaded. */
    public SipSettings sipSettings;
    public final ValueObserver motionValue;
    public final ValueObserver ntpServer;
    public final ValueObserver buttonLedObserver;
    public final ValueObserver keypadLightObserver;
    public final ValueObserver notificationObserver;
    public final ValueObserver irLight;
    public final ValueObserver soundModeObserver;
    public final IntegerMapObserver observerOne;
    public final IntegerMapObserver privacyObserver;
    public final IntegerMapObserver observerThree;
    public List pendingChanges;

    public static final class Sound
    {
        public static final int STANDARD = 1;
        public static final int SILENT = 2;
    }

    public static final class Latching
    {
        /**
         * These numbers double as the relay option states and the switch cases in RelayOption.
         */
        public static final int DEFAULT = 1;
        public static final int OPEN = 2;
        public static final int CLOSE = 3;
        public static final int OFF = 0;
    }

    public DeviceSettings() {
        this.loaded = false;
        this.defaultMode = IntArrays.values(2)[0];
        this.motionValue = new ValueObserver(Boolean.class);
        this.ntpServer = new ValueObserver(String.class);
        this.buttonLedObserver = new ValueObserver(String.class);
        this.keypadLightObserver = new ValueObserver(String.class);
        this.notificationObserver = new ValueObserver(String.class);
        this.irLight = new ValueObserver(String.class);
        this.soundModeObserver = new ValueObserver(String.class);
        this.observerOne = new IntegerMapObserver();
        this.privacyObserver = new IntegerMapObserver();
        this.observerThree = new IntegerMapObserver();
        this.pendingChanges = new ArrayList();
    }

    public static DeviceSettings getInstance(Object id) {
        DeviceSettings deviceSettings;
        // Lookup and insert under one lock, so each id gets a single instance.
        synchronized (instances) {
            deviceSettings = (DeviceSettings) instances.get(id);

            if (deviceSettings == null) {
                deviceSettings = new DeviceSettings();
                instances.put(id, deviceSettings);
            }
        }
        return deviceSettings;
    }

    public final int getSoundMode() {
        if (this.soundModeObserver != null) {
            Resources res = IntercomApp.appContext.getResources();
            String rawSetting = (String) this.soundModeObserver.value;

            // Falls back to STANDARD when the raw value is missing or matches neither localized
            // string.
            this.soundMode = Sound.STANDARD;
            if (rawSetting != null) {
                if (rawSetting.equals(res.getString(R.string.diagnostic_sound_mode_silent))) {
                    this.soundMode = Sound.SILENT;
                }
                if (rawSetting.equals(res.getString(R.string.diagnostic_sound_mode_standard))) {
                    this.soundMode = Sound.STANDARD;
                }
            }
        }
        return this.soundMode;
    }

    public final int getTimeoutSetting() {
        if (this.irLight != null) {
            String timeout = (String) this.irLight.value;
            // A null value keeps the previous timeout value.
            if (timeout != null) {
                this.timeoutValue = FenbevikUtils.ledModeToInt(IntercomApp.appContext, timeout);
            }
        }
        return this.timeoutValue;
    }

    public final int getButtonLed() {
        if (this.buttonLedObserver != null) {
            // The value may be null here and is passed on as it is; 4 is used only when the
            // observer field is null.
            this.diagnosticMode = FenbevikUtils.ledModeToInt(IntercomApp.appContext, (String) this.buttonLedObserver.value);
        } else {
            this.diagnosticMode = 4;
        }
        return this.diagnosticMode;
    }

    /**
     * Created on first use and kept afterwards.
     */
    public final MotionSettings getMotionSettings() {
        if (this.motionSettings == null) {
            this.motionSettings = new MotionSettings();
        }
        return this.motionSettings;
    }

    public final boolean hasTransponderType(CredentialType relay) {
        // Stored values must be Integers; anything else throws ClassCastException.
        return (this.transponderTypes.containsKey(relay) &&
               ((Integer) this.transponderTypes.get(relay)).intValue() != 0);
    }

    /** Same as hasTransponderType. */
    public final boolean supports(CredentialType type) {
        return hasTransponderType(type);
    }

    /**
     * The keypad backlight level shown by keypadLightObserver, or keypadBacklight while the
     * observer holds no label.
     */
    public final int getKeypadLight() {
        String label = (String) this.keypadLightObserver.value;
        if (label != null) {
            this.keypadBacklight = FenbevikUtils.ledModeToInt(IntercomApp.appContext, label);
        }
        return this.keypadBacklight;
    }

    public final boolean isTransponderEnabled(CredentialType relay) {
        // A null stored value throws while unboxing.
        return this.transponderToggles.containsKey(relay) &&
               (Boolean) this.transponderToggles.get(relay);
    }

    /**
     * Sets the "watch always" minutes (privacyValue); privacyObserver gets them under key 0 in a
     * new map, replacing any earlier one.
     */
    public final void setLatching(int mode) {
        this.privacyValue = mode;

        HashMap map = new HashMap();
        map.put(0, mode);
        this.privacyObserver.value = map;
    }
}
