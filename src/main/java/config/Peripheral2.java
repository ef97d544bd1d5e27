/*
 * Holds the ring flag and sound name that every peripheral entry has, and turns them into the
 * device's request parameters. getValues merges the flat map from toMap with the JSON text from
 * toJson under "config", so keys that a subclass adds in toJson reach the device too. loadFrom
 * reads that JSON back. differsFrom and copyFrom compare and copy only the two base fields. The
 * static helpers convert sound names between the ringtone list and their stored form through
 * SoundNames.
 */
package config;

import app.sound.SoundNames;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One configuration entry of a peripheral: a doorbell or access item linked to a door chime
 * ({@link ConfigEntry}) or an intercom station linked to an indoor station
 * ({@link app.fenbevik.FenbevikStation}). Every entry says whether it rings and with which sound;
 * the device stores the entry from {@link #getValues()}.
 */
public abstract class Peripheral2 {

    /** Whether the entry makes the peripheral ring. */
    public boolean ring = true;
    /** Stored sound name, see {@link SoundNames}. */
    public String ringtone;

    /** The request parameters that save this entry on the device. */
    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<>();
        // ring goes out as "1" or "0", and the ringtone key is left out while ringtone is null.
        map.put("ring", ring ? "1" : "0");
        if (ringtone != null) {
            map.put("ringtone", ringtone);
        }
        return map;
    }

    /** The parameters the peripheral's saveconfig/deleteconfig requests carry for this entry. */
    public HashMap<String, String> getValues() {
        HashMap<String, String> values = toMap();
        JSONObject json = toJson();
        // The base toJson always puts ring, so config is added whenever toJson returns non-null; a
        // subclass that returns null or an empty object sends the flat keys only.
        if (json != null && json.length() > 0) {
            values.put("config", json.toString());
        }
        return values;
    }

    /** The entry as the device stores it; subclasses add their keys. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("ring", ring);
            // org.json removes a key whose value is null, so an unset ringtone is absent from the
            // JSON.
            json.put("ringtone", ringtone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** Reads the keys {@link #toJson()} writes; keys that are missing keep their value. */
    public void loadFrom(JSONObject json) {
        if (json.has("ring")) {
            Object value = json.opt("ring");
            // A JSON boolean is used as it is; any other value counts as true only when its text
            // is "1", e.g. 1 or "1" gives true and 0 gives false.
            ring = value instanceof Boolean ? (Boolean) value : "1".equals(String.valueOf(value));
        }
        // A JSON null, like a missing key, keeps the current ringtone.
        if (json.has("ringtone") && !json.isNull("ringtone")) {
            ringtone = json.optString("ringtone");
        }
    }

    /** The text that names this entry in lists and dialogs. */
    public abstract CharSequence getLabel();

    /**
     * Whether this entry holds other settings than the same entry (by equals) in another copy of
     * the peripheral; a changed entry has to be sent to the device again.
     */
    public boolean differsFrom(Peripheral2 other) {
        // A null other counts as changed; ringtones compare null-safely, so null against null is
        // unchanged.
        return other == null || ring != other.ring
                || (ringtone == null ? other.ringtone != null : !ringtone.equals(other.ringtone));
    }

    public void copyFrom(Peripheral2 other) {
        ring = other.ring;
        ringtone = other.ringtone;
    }

    /**
     * Called once the device has taken over (or deleted) this entry, so that the entry counts as
     * stored from now on.
     */
    public void markApplied() {
    }

    /** The stored sound name of a name from the ringtone list, e.g. for a default sound. */
    public static String localize(String displayName) {
        // Same mapping as normalizeValue; labelFor maps a stored name back to the list name.
        return SoundNames.toStoredName(displayName);
    }

    /** The stored sound name of a name the ringtone picker returned. */
    public static String normalizeValue(String displayName) {
        return SoundNames.toStoredName(displayName);
    }

    /** The ringtone list name of a stored sound, as the ringtone picker preselects it. */
    public static String labelFor(String storedName) {
        return SoundNames.toDbName(storedName);
    }
}
