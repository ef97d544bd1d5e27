/*
 * Models one chime entry keyed by intercom and code, with a label, repeat count and play time on
 * top of the fields of Peripheral2. Each serialising method extends the parent's output, so JSON,
 * map, copy and comparison carry the parent fields along. equals and hashCode use only intercom
 * and code, while differsFrom compares the editable settings, so two entries can be equal yet
 * differ in settings. The title, subtitle and link supply the text of a list row.
 */
package config;

import android.content.Context;

import app.adapter.LinkListItem;
import app.sound.SoundNames;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A door chime entry: which doorbell or access item (code) of which intercom (peripheralKey) makes
 * the chime ring, with which sound and how often. Code "-1" is the chime's default entry and "-2"
 * the storey call. Two entries are the same entry when intercom and code match.
 */
public class ConfigEntry extends Peripheral2 implements LinkListItem {

    /** Default entry of the chime. */
    public static final String CODE_DEFAULT = "-1";
    /** Storey call entry of the chime. */
    public static final String CODE_STOREY_CALL = "-2";

    /** Short id of the intercom whose doorbell or access item this entry links. */
    public String peripheralKey;
    /** Doorbell number or access item code. */
    public String code;
    /**
     * Name shown for the entry; the chime fills it with its user when blank. Empty, not null, until then, so a new
     * entry sorts among the others (ItemComparator kind 12).
     */
    public String label = "";
    /** How often the sound is played, 1 to 10. */
    public int repeatCount = 1;
    /** Play time in seconds; -1 leaves the chime's default. */
    public int duration = -1;

    /**
     * Same as loadFrom, which reads the parent fields first.
     */
    public void parseJson(JSONObject json) {
        loadFrom(json);
    }

    @Override
    public void loadFrom(JSONObject json) {
        super.loadFrom(json);
        // Each optString and optInt falls back to the current value, so missing keys leave fields
        // unchanged.
        peripheralKey = json.optString("peripheral", peripheralKey);
        code = json.optString("code", code);
        label = json.optString("label", label);
        repeatCount = json.optInt("repeat", repeatCount);
        duration = json.optInt("duration", duration);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        // A JSONException is only printed; the object is returned with whatever was put before it.
        try {
            json.put("peripheral", peripheralKey);
            json.put("code", code);
            json.put("label", label);
            json.put("repeat", repeatCount);
            json.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public HashMap<String, String> toMap() {
        HashMap<String, String> map = super.toMap();
        // Null key and label are left out of the map; code is always put, even when null.
        if (peripheralKey != null) {
            map.put("peripheral", peripheralKey);
        }
        map.put("code", code);
        if (label != null) {
            map.put("label", label);
        }
        map.put("repeat", String.valueOf(repeatCount));
        // A duration of -1 is omitted, leaving the chime's own default.
        if (duration >= 0) {
            map.put("duration", String.valueOf(duration));
        }
        return map;
    }

    @Override
    public void copyFrom(Peripheral2 other) {
        super.copyFrom(other);
        if (other instanceof ConfigEntry) {
            ConfigEntry entry = (ConfigEntry) other;
            peripheralKey = entry.peripheralKey;
            code = entry.code;
            label = entry.label;
            repeatCount = entry.repeatCount;
            duration = entry.duration;
        }
    }

    @Override
    public boolean differsFrom(Peripheral2 other) {
        // A non-ConfigEntry always counts as differing; intercom and code are not compared here,
        // being the identity used by equals.
        if (super.differsFrom(other) || !(other instanceof ConfigEntry)) {
            return true;
        }
        ConfigEntry entry = (ConfigEntry) other;
        // Labels compare null-safely, so null and "" count as different.
        return repeatCount != entry.repeatCount || duration != entry.duration
                || (label == null ? entry.label != null : !label.equals(entry.label));
    }

    /** The title of the entry: default, storey call, an access item or "Doorbell n". */
    @Override
    public CharSequence getLabel() {
        Context context = IntercomApp.appContext;
        if (CODE_DEFAULT.equals(code)) {
            return context.getString(R.string.admin_peripheral_configs_default);
        } else if (CODE_STOREY_CALL.equals(code)) {
            return context.getString(R.string.common_storey_call);
        } else if (code != null && code.length() >= 3) {
            return AccessItem.formatLabel(code);
        }
        return context.getString(R.string.admin_configure_doorcom_doorbell) + " " + code;
    }

    @Override
    public String getHeader() {
        return getLabel().toString();
    }

    @Override
    public String getSubtitle() {
        return label != null && label.length() > 0 ? label : null;
    }

    /** The sound the entry plays, or "Off" when it does not ring. */
    @Override
    public String getLink() {
        // ring and ringtone come from Peripheral2; a silent entry shows the off string whatever
        // its ringtone.
        if (!ring) {
            return IntercomApp.appContext.getString(R.string.common_off);
        }
        // A ringing entry without a ringtone gives no link text.
        return ringtone != null ? SoundNames.toDisplayName(ringtone) : null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConfigEntry)) {
            return false;
        }
        ConfigEntry other = (ConfigEntry) obj;
        // Null-safe comparison of intercom and code only; label and sound settings do not affect
        // equality.
        return (peripheralKey == null ? other.peripheralKey == null : peripheralKey.equals(other.peripheralKey))
                && (code == null ? other.code == null : code.equals(other.code));
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so equal entries land in the same hash bucket.
        int result = peripheralKey != null ? peripheralKey.hashCode() : 0;
        return 31 * result + (code != null ? code.hashCode() : 0);
    }
}
