package app.device;

import android.content.res.Resources;

import com.fenbevik.fenbevik.R;

import app.fenbevik.core.DiskBitmapCache;
import app.transport.IntArrays;
import app.util.FenbevikUtils;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.admin.SimInfo;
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
    public final HashMap boolSettings = new HashMap();
    public final HashMap intSettings = new HashMap();
    public final HashMap flagSettings = new HashMap();
    public boolean active;
    public SimInfo accountSettings;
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
    public int latching;
    public final ValueObserver soundModeSetting;
    public final ValueObserver pushTokenSetting;
    public final ValueObserver diagnosticSetting;
    public final ValueObserver wifiSetting;
    public final ValueObserver serverSetting;
    public final ValueObserver timeoutSetting;
    public final ValueObserver soundSetting;
    public final IntegerMapObserver observerOne;
    public final IntegerMapObserver observerTwo;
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
        this.soundModeSetting = new ValueObserver(Boolean.class);
        this.pushTokenSetting = new ValueObserver(String.class);
        this.diagnosticSetting = new ValueObserver(String.class);
        this.wifiSetting = new ValueObserver(String.class);
        this.serverSetting = new ValueObserver(String.class);
        this.timeoutSetting = new ValueObserver(String.class);
        this.soundSetting = new ValueObserver(String.class);
        this.observerOne = new IntegerMapObserver();
        this.observerTwo = new IntegerMapObserver();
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
        if (this.soundSetting != null) {
            Resources res = IntercomApp.appContext.getResources();
            String rawSetting = (String) this.soundSetting.value;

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
        if (this.timeoutSetting != null) {
            String timeout = (String) this.timeoutSetting.value;
            // A null value keeps the previous timeout value.
            if (timeout != null) {
                this.timeoutValue = FenbevikUtils.ledModeToInt(IntercomApp.appContext, timeout);
            }
        }
        return this.timeoutValue;
    }

    public final int getDiagnosticMode() {
        if (this.diagnosticSetting != null) {
            // The value may be null here and is passed on as it is; 4 is used only when the
            // observer field is null.
            this.diagnosticMode = FenbevikUtils.ledModeToInt(IntercomApp.appContext, (String) this.diagnosticSetting.value);
        } else {
            this.diagnosticMode = 4;
        }
        return this.diagnosticMode;
    }

    /**
     * Created on first use and kept afterwards.
     */
    public final MotionSettings getAdminSettings() {
        if (this.motionSettings == null) {
            this.motionSettings = new MotionSettings();
        }
        return this.motionSettings;
    }

    public final boolean hasRelay(CredentialType relay) {
        // Stored values must be Integers; anything else throws ClassCastException.
        return (this.boolSettings.containsKey(relay) &&
               ((Integer) this.boolSettings.get(relay)).intValue() != 0);
    }

    public final boolean getRelayLatching(CredentialType relay) {
        // A null stored value throws while unboxing.
        return this.flagSettings.containsKey(relay) &&
               (Boolean) this.flagSettings.get(relay);
    }

    public final void setLatching(int mode) {
        this.latching = mode;

        HashMap map = new HashMap();
        // The mode is stored under the OFF key (0) in a new map, replacing any earlier one.
        map.put(Latching.OFF, mode);
        this.observerTwo.integerMap = map;
    }
}
