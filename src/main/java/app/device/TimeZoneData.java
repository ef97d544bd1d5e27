/*
 * Time zone selection data: a chosen zoneId and the list of available zone names. parseNames
 * builds that list from JSON, and getDisplayNames caches readable forms of it. Equality and hash
 * combine zoneId and names.
 */
package app.device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.ItemComparator;

import org.json.JSONArray;
import org.json.JSONException;

public final class TimeZoneData {

    public String zoneId;
    public List names;
    public String[] displayNames;

    public TimeZoneData() {
        this.zoneId = "Universal_UTC";
    }

    /**
     * Leaves every field null, unlike the no-argument constructor.
     */
    public TimeZoneData(int i) {
    }

    /**
     * A null array gives an empty list. Any element without a string 'name' makes the whole result
     * null rather than partial. Otherwise the names are sorted with ItemComparator(9).
     */
    public static ArrayList parseNames(JSONArray nameList) {
        ArrayList names = new ArrayList();
        if (nameList != null) {
            for (int i = 0; i < nameList.length(); i++) {
                try {
                    names.add(nameList.getJSONObject(i).getString("name"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
            Collections.sort(names, new ItemComparator(9));
        }
        return names;
    }

    /** Same as getDisplayNames. */
    public final String[] names() {
        return getDisplayNames();
    }

    public final String[] getDisplayNames() {
        // names must be non-null. The cached array is reused whenever its length still equals the
        // name count, and rebuilt otherwise.
        if (this.displayNames == null || this.displayNames.length != names.size()) {
            this.displayNames = new String[this.names.size()];
            for (int i = 0; i < this.names.size(); i++) {
                // For example, 'Universal_UTC' becomes 'Universal - UTC'.
                this.displayNames[i] = ((String) this.names.get(i)).replace("_", " - ");
            }
        }
        return this.displayNames;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        TimeZoneData that = (TimeZoneData) other;
        // Both fields must be non-null and match, so two objects with a null zoneId are equal only
        // when they are the same reference.
        if (this.zoneId != null && this.zoneId.equals(that.zoneId) && this.names != null && this.names.equals(that.names)) {
            return true;
        }

        return false;
    }

    public int hashCode() {
        return ((this.zoneId != null ? this.zoneId.hashCode() : 0) * 31) + (this.names != null ? this.names.hashCode() : 0);
    }

}
