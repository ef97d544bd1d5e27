/*
 * Models an add-on unit attached to a device, and moves its settings between device JSON,
 * SharedPreferences and in-memory copies. fromJson and parsePeripherals build the concrete
 * subclass by reflection from a type name and then let parseJson fill the shared fields.
 * savePeripherals and saveToPreferences write each unit under indexed keys built by keyPrefix, and
 * loadFromPreferences reads them back. mergeSettings carries a user's ringtone and push choice
 * onto a freshly parsed list, matching units by getAddressKey. Subclasses extend behavior by
 * overriding getAddressKey, toSettingsMap, parseJson, copyFrom and the config hooks, while equals
 * and hashCode compare the runtime class and getUniqueId.
 */
package de.solnotia.intercomlib.models.device.peripheral;

import android.content.SharedPreferences;

import app.util.AppUtils;
import app.util.StringUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.admin.RelayModel;

import app.device.NameValuePair;
import app.device.Version;

import device.DeviceModel;

import config.Peripheral2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.digest.Encoding;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.fenbevik.core.TimetableEditor;

public class Peripheral extends DeviceModel {

    /**
     * Config entries of this unit; the constructor starts it empty, and hasChangedConfigs compares
     * it entry by entry with another unit's list.
     */
    public ArrayList<Peripheral2> configs;
    public String name;
    public String ringtone;
    public boolean registeredPush;
    /** Text of this peripheral's push notifications; null gives the default push text. */
    public String notificationText;
    public List<NameValuePair> attributes;
    public TimetableEditor timetable;
    public Version firmwareVersion = Version.EMPTY;
    /**
     * Resolved once per instance from a string resource whose name ends in the runtime class name,
     * so PeripheralDoorChime looks up admin_peripheral_connection_PeripheralDoorChime.
     */
    public final String connectionKey = StringUtils.getStringByName(IntercomApp.appContext, "admin_peripheral_connection_" + getClass().getSimpleName());
    public boolean active;
    public boolean hidden;
    public boolean useDefaultRingtone = true;
    public boolean disabled = false;

    /**
     * Field initializers have already run, so ringtone is still null and useDefaultRingtone is
     * true here; subclasses that change these flags do so only after this block.
     */
    public Peripheral() {
        configs = new ArrayList<>();
        if (ringtone == null && useDefaultRingtone) {
            // Chooses index 1 or 4 of the ringtone_names array depending on the brand check; the
            // array must hold at least five entries.
            int ringtoneId = AppUtils.isPrimaryBrand(IntercomApp.appContext.getResources()) ? 1 : 4;
            ringtone = IntercomApp.appContext.getResources().getStringArray(R.array.ringtone_names)[ringtoneId];
            registeredPush = true;
        }
    }

    /**
     * Copies the ringtone and push flag from each saved entry onto the unit with the same address
     * key. If several entries match, the last one wins. A null settings list changes nothing.
     */
    public static void mergeSettings(List<Peripheral> peripherals, List<Peripheral> peripheralSettings) {
        if (peripheralSettings != null) {
            for (Peripheral p : peripherals) {
                for (Peripheral settings : peripheralSettings) {
                    if (p.getAddressKey().equals(settings.getAddressKey())) {
                        // merge settings
                        if (!p.ringtone.equals(settings.ringtone)) {
                            p.ringtone = settings.ringtone;
                        }
                        if (p.registeredPush != settings.registeredPush) {
                            p.registeredPush = settings.registeredPush;
                        }
                        // Relay settings are merged only when both sides are IO door controllers;
                        // RelayModel.updateSecuritySetting produces the relay list that replaces
                        // the current one.
                        if (p instanceof PeripheralIODoorController && settings instanceof PeripheralIODoorController) {
                            ((PeripheralIODoorController) p).relays = RelayModel.updateSecuritySetting(
                                    ((PeripheralIODoorController) p).relays, ((PeripheralIODoorController) settings).relays);
                        }
                    }
                }
            }
        }
    }

    /**
     * The editor is only filled here; the caller must apply or commit it. A null list leaves
     * stored entries untouched.
     */
    public static void savePeripherals(SharedPreferences prefs, SharedPreferences.Editor editor, List<? extends Peripheral> peripherals, String deviceId) {
        if (peripherals != null) {
            // clear all peripherals
            String key = "intercom." + deviceId + ".peripherals.";
            Map<String, ?> all_entries = prefs.getAll();
            for (Map.Entry<String, ?> e : all_entries.entrySet()) {
                if (e.getKey().startsWith(key)) {
                    editor.remove(e.getKey());
                }
            }

            int index = 0;
            // Indexes start at 0 and follow list order, matching the prefixes that
            // loadFromPreferences is given.
            for (Peripheral p : peripherals) {
                p.saveToPreferences(editor, deviceId, index);
                index++;
            }
        }
    }

    /**
     * Each array element is either a type value or a JSONObject whose first key holds that value.
     * Any element that fails, including an empty object whose keys().next() throws, is printed and
     * skipped, so the rest still parse.
     */
    public static void parsePeripherals(List<Peripheral> peripherals, JSONArray peripheralArray) {
        for (int i = 0; i < peripheralArray.length(); i++) {
            try {
                Object type = null;
                if (peripheralArray.get(i) instanceof JSONObject) {
                    String typeKey = ((JSONObject) peripheralArray.get(i)).keys().next();
                    type = ((JSONObject) peripheralArray.get(i)).get(typeKey);
                } else {
                    type = peripheralArray.get(i);
                }
                // Elements whose type names no known class give null and are left out.
                Peripheral peripheral = Peripheral.fromJson(type);
                if (peripheral != null) {
                    peripherals.add(peripheral);
                }
            } catch (Exception e) {
                // skip
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a fresh instance of the same runtime class, so constructor defaults run first and
     * are then overwritten by copyFrom. Returns null if creation or copying throws.
     */
    public static Peripheral copy(Peripheral peripheral) {
        Peripheral peripheralCopy = null;
        try {
            peripheralCopy = peripheral.getClass().newInstance();
            peripheralCopy.copyFrom(peripheral);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return peripheralCopy;
    }

    /**
     * Builds the class name by appending the type to this class's name. For example, type
     * DoorChime loads PeripheralDoorChime in this package. Only the JSONObject form is passed to
     * parseJson; any other value is turned into a string and used as the type alone. Unknown types
     * or any failure give null.
     */
    public static Peripheral fromJson(Object obj) {
        Peripheral p = null;
        try {
            if (obj instanceof JSONObject) {
                String type = ((JSONObject) obj).getString("type");
                Class<?> clazz = Class.forName(Peripheral.class.getName() + type);
                p = (Peripheral) clazz.getDeclaredConstructor().newInstance();
                p.parseJson((JSONObject) obj);
            } else {
                Class<?> clazz = Class.forName(Peripheral.class.getName() + obj);
                p = (Peripheral) clazz.getDeclaredConstructor().newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }


    /**
     * Returns new instances of the three listed types in fixed order, each with its constructor
     * defaults.
     */
    public static ArrayList<Peripheral> createAll() {
        ArrayList<Peripheral> peripherals = new ArrayList<>();
        peripherals.add(new PeripheralDoorChime());
        peripherals.add(new PeripheralIODoorController());
        peripherals.add(new PeripheralHis());
        return peripherals;
    }

    /**
     * Returns the first unit whose address key equals key, or null when either argument is null or
     * nothing matches.
     */
    public static Peripheral findByKey(String key, List<? extends Peripheral> peripherals) {
        if (peripherals != null && key != null) {
            for (Peripheral p : peripherals) {
                if (key.equals(p.getAddressKey())) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Example: index 2 and id abc give intercom.abc.peripherals.2., which starts with the prefix
     * that savePeripherals clears.
     */
    public static String keyPrefix(int index, String notificationId) {
        return "intercom." + notificationId + ".peripherals." + index + ".";
    }

    /**
     * Default hook that adds no request parameters; subclasses override it.
     */
    public HashMap<String, String> getParams(String deviceId) {
        return new HashMap<>();
    }

    public String getConfigLabel(Peripheral2 configEntry) {
        return null;
    }

    public HashMap getConfigValues(Peripheral2 configEntry) {
        return new HashMap();
    }

    /**
     * Creates the list on first use and skips a pair that NameValuePair.equals finds already
     * present.
     */
    public final void addAttribute(String key, String value) {
        if (attributes == null) {
            attributes = new ArrayList<>();
        }
        NameValuePair nameValuePair = new NameValuePair(key, value);
        if (!attributes.contains(nameValuePair)) {
            attributes.add(nameValuePair);
        }
    }

    /**
     * Attributes are assigned by reference, so both units share one list. Configs, volume-like
     * subclass fields, active and hidden are not copied here.
     */
    public void copyFrom(Peripheral peripheral) {
        this.name = peripheral.name;
        this.registeredPush = peripheral.registeredPush;
        this.ringtone = peripheral.ringtone;
        this.attributes = peripheral.attributes;
        if (peripheral.timetable != null) {
            try {
                TimetableEditor source = peripheral.timetable;
                // The new editor reuses the source's device, config and manager, but its entries
                // are rebuilt from JSON text so later edits do not reach the source; if that parse
                // fails, entries keep what the constructor gave them.
                TimetableEditor timetableCopy = new TimetableEditor(source.device, source.config, source.deviceManager);
                timetableCopy.peripheral = source.peripheral;
                try {
                    timetableCopy.entries = new JSONArray(source.entries.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.timetable = timetableCopy;
                // Points the copied timetable back at this unit instead of the source.
                timetableCopy.peripheral = this;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Read through the getter so a null version becomes Version.EMPTY.
        this.firmwareVersion = peripheral.getFirmwareVersion();
    }

    public HashMap<String, String> toSettingsMap() {
        HashMap<String, String> map = new HashMap<>();
        // Drops Peripheral from the class name, so PeripheralDoorChime is stored as DoorChime, the
        // form fromJson accepts.
        String type = this.getClass().getSimpleName().replace("Peripheral", "");
        map.put("type", type);
        if (name != null) {
            // Encoded with base64EncodeUtf16; parseJson and loadFromPreferences reverse it with
            // decodeBase64Utf16.
            map.put("name", Encoding.base64EncodeUtf16(name));
        }
        return map;
    }

    /**
     * Identity used by equals and hashCode; it returns the inherited shortName.
     */
    public String getUniqueId() {
        return shortName;
    }

    /** Same as getAddressKey. */
    public final String getKey() {
        return getAddressKey();
    }

    /** Same as toSettingsMap: the settings as request parameters. */
    public HashMap<String, String> getParameters() {
        return toSettingsMap();
    }

    /**
     * Base units have no address key; mergeSettings and findByKey depend on subclasses overriding
     * this.
     */
    public String getAddressKey() {
        return null;
    }

    public boolean hasConfigs() {
        return true;
    }

    /**
     * Returns false when either list is null. Lists of different size count as changed, for
     * example 2 against 3. Otherwise each of this unit's entries is looked up by equals in the
     * other list and compared with differsFrom.
     */
    public boolean hasChangedConfigs(Peripheral peripheral) {
        ArrayList<Peripheral2> peripheralConfigs = peripheral.configs;
        ArrayList<Peripheral2> c = this.configs;
        boolean hasChanges = false;
        if (peripheralConfigs != null && c != null) {
            hasChanges = peripheralConfigs.size() != c.size();
            if (hasChanges == false) {
                for (Peripheral2 e : c) {
                    int idx = peripheralConfigs.indexOf(e);
                    // A config counts as unchanged only when it is found and does not differ;
                    // any other outcome reports a change.
                    if (idx != -1 && !e.differsFrom(peripheralConfigs.get(idx))) {
                        continue;
                    }
                    return true;
                }
            }
        }
        return hasChanges;
    }

    /**
     * Fields set before an exception keep their new values, because the single catch only prints
     * the error.
     */
    public void parseJson(JSONObject obj) {
        try {
            if (obj.has("name")) {
                // The name is decoded from the same encoding toSettingsMap writes, then trimmed.
                name = Encoding.decodeBase64Utf16(obj.getString("name"));
                if (name != null) {
                    name = name.trim();
                }
            }
            if (obj.has("firmware-version")) {
                // A full version string takes precedence; otherwise an integer fw-version is used
                // as the major number.
                firmwareVersion = Version.parse(obj.optString("firmware-version"));
            } else if (obj.has("fw-version")) {
                firmwareVersion = Version.fromMajor(obj.getInt("fw-version"));
            }
            if (obj.has("timetables")) {
                // This editor has no device, config or manager, only the raw entries and a link
                // back to this unit. A payload without timetables clears any earlier one.
                timetable = new TimetableEditor(null, null, null);
                timetable.peripheral = this;
                timetable.entries = obj.getJSONArray("timetables");
            } else {
                timetable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the class simple name, the push flag, the ringtone and every entry of toSettingsMap,
     * so subclass settings such as volume are stored as strings.
     */
    public void saveToPreferences(SharedPreferences.Editor editor, String notificationId, int index) {
        String p = keyPrefix(index, notificationId);
        editor.putString(p + "class", this.getClass().getSimpleName());
        editor.putBoolean(p + "registeredPush", registeredPush);
        editor.putString(p + "ringtone", ringtone);
        HashMap<String, String> peripheralSettingsMap = toSettingsMap();
        for (Map.Entry<String, String> setting : peripheralSettingsMap.entrySet()) {
            editor.putString(p + setting.getKey(), setting.getValue());
        }
    }

    /**
     * Push defaults to true when no value is stored. The stored name is still encoded and is
     * decoded here. The class key is not read.
     */
    public void loadFromPreferences(SharedPreferences prefs, String notificationId, int index) {
        String p = keyPrefix(index, notificationId);
        this.registeredPush = prefs.getBoolean(p + "registeredPush", true);
        this.ringtone = prefs.getString(p + "ringtone", null);
        name = prefs.getString(p + "name", null);
        if (name != null) {
            name = Encoding.decodeBase64Utf16(name);
        }
    }

    public final String getDisplayName() {
        // Falls back to the inherited deviceName when no name is set.
        return name != null ? name : deviceName;
    }

    public final String getDisplayLabel() {
        // Example: shortName X with name Front gives X: Front; a null or empty name gives just X.
        String res = shortName;
        if (name != null && name.length() > 0) {
            res += ": " + name;
        }
        return res;
    }

    public final Version getFirmwareVersion() {
        return firmwareVersion != null ? firmwareVersion : Version.EMPTY;
    }

    public boolean isConfigurable() {
        return true;
    }

    @Override
    public final boolean isPeripheral() {
        return true;
    }

    public final boolean isVisible() {
        return true;
    }

    public final String getIdentifier() {
        // Returns null until a name is set, even if the address is known. The device names its
        // peripherals by address (the delete request sends this), not by the model's short name.
        return name != null ? getAddressKey() : null;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final Peripheral that = (Peripheral) obj;

        final String _u1 = getUniqueId();
        final String _u2 = that.getUniqueId();

        return _u1 != null ? _u1.equals(_u2) : _u2 == null;
    }

    @Override
    public final int hashCode() {
        final String _u1 = getUniqueId();
        return _u1 != null ? _u1.hashCode() : 0;
    }
}
