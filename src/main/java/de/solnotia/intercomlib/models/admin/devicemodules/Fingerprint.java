/*
 * Represents an access item of type "fingerprint" whose key, header and display name are all its
 * name, with no subtitle. parseFingerprints reads a JSON "fingerprints" object that maps each code
 * to a base64-encoded name. Each non-empty value becomes one Fingerprint.
 */
package de.solnotia.intercomlib.models.admin.devicemodules;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import net.digest.Encoding;

import org.json.JSONException;
import org.json.JSONObject;

public class Fingerprint extends AccessItem {
    @Override
    public final String getKey() {
        // Unlike the base class, there is no fallback to the code, so a fingerprint without a name
        // has a null key.
        return name;
    }

    @Override
    public final String getTypeName() {
        return "fingerprint";
    }

    public Fingerprint() {
    }

    public Fingerprint(String code, String name) {
        super(code, name);
    }

    /**
     * accessory becomes buttonNumber and accessoryIndex becomes validity in the base constructor.
     */
    public Fingerprint(String code, Date date, String name, int accessory, int accessoryIndex) {
        super(code, date, name, accessory, accessoryIndex);
    }

    @Override
    public final String getHeader() {
        return name;
    }

    @Override
    public final String getSubtitle() {
        return null;
    }

    @Override
    public final String getDisplayName() {
        return name;
    }

    public static ArrayList parseFingerprints(final JSONObject details) {
        ArrayList<Fingerprint> ins = new ArrayList<>();
        // If the "fingerprints" object is missing, the JSONException is logged and an empty list
        // is returned.
        if (details != null) try {
            JSONObject list = details.getJSONObject("fingerprints");
            Iterator<String> keys = list.keys();
            while (keys.hasNext()) {
                try {
                    final String code = keys.next();
                    final String bytes = list.getString(code);
                    // Empty values are skipped; any exception while reading or decoding one entry
                    // is logged and drops only that entry.
                    if (bytes.length() > 0)
                    {
                        Fingerprint fp = new Fingerprint(code, Encoding.decodeBase64Utf16(bytes));
                        ins.add(fp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ins;
    }
}
