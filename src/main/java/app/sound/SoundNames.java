/*
 * Translates sound names in both directions by looking them up with Encoding.mapLookup in two
 * string arrays from the app resources. The arrays are read afresh on each call through
 * IntercomApp's application context. toStoredName goes from picker name to stored name.
 * toDisplayName first maps the peripheral short name back with toDbName, then goes from stored
 * name to picker name.
 */
package app.sound;

import android.content.res.Resources;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

import net.digest.Encoding;

/**
 * Maps between the sound names shown in the ringtone picker (R.array.ringtone_names) and the names
 * the device and its peripherals store (R.array.ringtone_db). Peripherals store the sound
 * "dingdong8times" under its short name "8dingdong"; the callers apply that rename when storing, and
 * {@link #toDbName(String)} undoes it.
 */
public final class SoundNames {

    /** Device name of the eight-times ding dong as the peripherals store it. */
    public static final String PERIPHERAL_DINGDONG_8 = "8dingdong";
    /** The same sound under its name in the ringtone list. */
    public static final String DB_DINGDONG_8 = "dingdong8times";

    private SoundNames() {
    }

    /** The stored name for a name shown in the picker, or null when the list lacks it. */
    public static String toStoredName(String displayName) {
        Resources res = IntercomApp.appContext.getResources();
        return Encoding.mapLookup(res.getStringArray(R.array.ringtone_names), res.getStringArray(R.array.ringtone_db), displayName);
    }

    /** The ringtone list name of a stored sound name, as the ringtone picker preselects it. */
    public static String toDbName(String storedName) {
        // Only the exact short name is rewritten: "8dingdong" becomes "dingdong8times". Any other
        // name, null included, comes back unchanged.
        return PERIPHERAL_DINGDONG_8.equals(storedName) ? DB_DINGDONG_8 : storedName;
    }

    /**
     * The name shown for a stored sound name; a name the list lacks is shown as it is stored.
     */
    public static String toDisplayName(String storedName) {
        Resources res = IntercomApp.appContext.getResources();
        // toDbName runs first, so a stored "8dingdong" is found under its ringtone list name.
        String name = Encoding.mapLookup(res.getStringArray(R.array.ringtone_db), res.getStringArray(R.array.ringtone_names), toDbName(storedName));
        // Falls back to the raw stored name so that an unknown sound still shows some text.
        return name != null ? name : storedName;
    }
}
