/*
 * Describes a door chime peripheral with a volume and its own list of config entries, built on
 * PeripheralUserPwd. It adds volume to the stored and sent settings, rebuilds configs from JSON
 * and when copying, and fills empty config labels from the short user name. The overrides call the
 * superclass first and then handle the chime fields.
 */
package de.solnotia.intercomlib.models.device.peripheral;

import android.content.SharedPreferences;

import config.ConfigEntry;
import config.Peripheral2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PeripheralDoorChime extends PeripheralUserPwd {

    public int volume;

    public PeripheralDoorChime() {
        super();
        useDefaultRingtone = false;
        // super() has already picked a ringtone and set push on; this turns push off but leaves
        // the ringtone in place.
        registeredPush = false;
        volume = 100;
        active = true;
        typeIds = Arrays.asList(new Integer[]{7});
    }

    @Override
    public final void copyFrom(Peripheral peripheral) {
        super.copyFrom(peripheral);
        // The source must also be a door chime, otherwise the cast throws; Peripheral.copy catches
        // that and returns null.
        PeripheralDoorChime peripheralDoorChime = (PeripheralDoorChime) peripheral;
        this.volume = peripheralDoorChime.volume;
        if (peripheralDoorChime.configs != null) {
            if (this.configs == null) {
                this.configs = new ArrayList<>();
            }
            this.configs.clear();
            // Each entry is copied into a new ConfigEntry, so editing the copy does not change the
            // source; a null source list makes this list null.
            for (Peripheral2 config : peripheralDoorChime.configs) {
                ConfigEntry entry = new ConfigEntry();
                entry.copyFrom(config);
                this.configs.add(entry);
            }
        } else {
            this.configs = null;
        }
    }

    @Override
    public final HashMap getConfigValues(Peripheral2 configEntry) {
        HashMap hashMap = super.getConfigValues(configEntry);
        if (configEntry != null && configEntry instanceof ConfigEntry) {
            ConfigEntry c = (ConfigEntry) configEntry;
            // An empty label is filled with getShortUser(), which changes the entry passed in, not
            // just the returned map.
            if (c.label == null || c.label.length() == 0) {
                c.label = getShortUser();
            }
        }
        hashMap.putAll(configEntry.toMap());
        return hashMap;
    }

    @Override
    public final HashMap<String, String> toSettingsMap() {
        HashMap<String, String> map = super.toSettingsMap();
        map.put("volume", String.valueOf(volume));
        return map;
    }

    @Override
    public final boolean hasConfigs() {
        // Unlike the base class, this reports configs only when the list is non-null and
        // non-empty.
        return configs != null && configs.size() > 0;
    }

    @Override
    public final void loadFromPreferences(SharedPreferences prefs, String notificationId, int index) {
        super.loadFromPreferences(prefs, notificationId, index);
        String p = Peripheral.keyPrefix(index, notificationId);
        // Reads the volume string that toSettingsMap stored during saveToPreferences.
        this.volume = Integer.parseInt(prefs.getString(p + "volume", null));
    }

    @Override
    public final void parseJson(JSONObject obj) {
        super.parseJson(obj);
        try {
            if (obj.has("volume")) {
                // Volume is read as a string and parsed, so a non-numeric value ends parsing at
                // the catch below.
                volume = Integer.parseInt(obj.getString("volume"));
            }
            // Configs are cleared before rebuilding, so a payload without configs leaves the list
            // empty rather than stale.
            configs.clear();
            if (obj.has("configs")) {
                JSONArray configArray = obj.getJSONArray("configs");
                for (int i = 0; i < configArray.length(); i++) {
                    JSONObject configObj = configArray.getJSONObject(i);
                    ConfigEntry e = new ConfigEntry();
                    e.parseJson(configObj);
                    configs.add(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
