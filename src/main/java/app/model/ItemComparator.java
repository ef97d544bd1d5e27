/*
 * One raw Comparator whose kind, fixed at construction, selects the ordering for one element type.
 * The orderings are devices by id, timestamps newest first, views by vertical position, named
 * admin items by name with nulls first, peripherals by class then name, and natural order for kind
 * 14. Each case casts both arguments, so elements of another type throw ClassCastException.
 */
package app.model;

import android.view.View;

import app.device.IntercomDevice;
import app.device.ListEntry;
import app.fenbevik.FenbevikStation;
import app.fenbevik.core.DiskBitmapCache;
import app.intercom.model.IntercomEntry;

import de.solnotia.intercomlib.models.admin.DeviceModel;
import de.solnotia.intercomlib.models.admin.DtmfInput;
import de.solnotia.intercomlib.models.admin.Manufacturer;
import de.solnotia.intercomlib.models.admin.Transponder;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.models.smartlocks.CustomSmartlock;

import config.ConfigEntry;
import config.Peripheral2;

import java.util.Comparator;
import java.util.Date;

public final class ItemComparator implements Comparator {

    public final int kind;

    public ItemComparator(int i) {
        kind = i;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (kind) {
            case 0:
                // Kind 0 ignores case and kind 1 does not: under kind 0 "a" sorts before "B",
                // while under kind 1 "B" (66) sorts before "a" (97).
                return ((IntercomDevice) a).deviceId.compareToIgnoreCase(((IntercomDevice) b).deviceId);
            case 1:
                return ((IntercomDevice) a).deviceId.compareTo(((IntercomDevice) b).deviceId);
            case 2: {
                // larger values sort first
                long first = DiskBitmapCache.parseTimestamp((String) a);
                long second = DiskBitmapCache.parseTimestamp((String) b);
                // Example: timestamps 500 and 300 give -1, so the 500 entry comes first.
                return first > second ? -1 : first < second ? 1 : 0;
            }
            case 3:
                // Ascending by top pixel: tops 120 and 40 give 80, so the second view comes first.
                return ((View)a).getTop() - ((View)b).getTop();
            case 4: {
                ListEntry first = (DtmfInput) a;
                ListEntry second = (DtmfInput) b;
                String name = first.getDisplayName();
                String otherName = second.getDisplayName();
                // A null name sorts first; two null names compare equal.
                return name == null ? (otherName == null ? 0 : -1) : otherName == null ? 1 : name.toLowerCase().compareTo(otherName.toLowerCase());
            }
            case 5:
                return ((DeviceModel) a).title.compareToIgnoreCase(((DeviceModel) b).title);
            case 6:
                return ((Manufacturer) a).title.compareToIgnoreCase(((Manufacturer) b).title);
            case 7: {
                Transponder first = (Transponder) a;
                Transponder second = (Transponder) b;
                String name = first.name;
                // Same null-first, case-insensitive rule as kind 4, applied to Transponder.name.
                return name == null ? (second.name == null ? 0 : -1) : second.name == null ? 1 : name.toLowerCase().compareTo(second.name.toLowerCase());
            }
            case 8: {
                Transponder first = (Transponder) a;
                Transponder second = (Transponder) b;
                Date date = first.date;
                // Newer dates sort first; a null date sorts first, two null dates compare equal.
                int result = second.date == null ? 0 : -1;
                if (date != null) {
                    Date other = second.date;
                    result = other == null ? 1 : date.compareTo(other) * -1;
                }
                return result;
            }
            case 9:
                return ((String) a).compareToIgnoreCase((String) b);
            case 10: {
                AccessItem first = (AccessItem) a;
                AccessItem second = (AccessItem) b;
                // Same null-first, case-insensitive rule, applied to AccessItem.name.
                return first.name == null ? (second.name == null ? 0 : -1)
                        : second.name == null ? 1 : first.name.toLowerCase().compareTo(second.name.toLowerCase());
            }
            case 11: {
                Peripheral first = (Peripheral) a;
                Peripheral second = (Peripheral) b;
                // Groups peripherals by their runtime class's simple name, then by case-sensitive
                // name; first.name is dereferenced, so names must be non-null here.
                int result = first.getClass().getSimpleName().compareTo(second.getClass().getSimpleName());
                return result == 0 ? first.name.compareTo(second.name) : result;
            }
            case 12: {
                Peripheral2 first = (Peripheral2) a;
                Peripheral2 second = (Peripheral2) b;
                int result;
                // A pair that is not made of two ConfigEntry objects compares equal and gets no
                // ordering from this case.
                if (first instanceof ConfigEntry && second instanceof ConfigEntry) {
                    ConfigEntry left = (ConfigEntry) first;
                    ConfigEntry right = (ConfigEntry) second;
                    result = left.label.toLowerCase().compareTo(right.label.toLowerCase());
                    if (result == 0) {
                        // Equal labels ignoring case fall back to the code, so distinct entries do
                        // not compare equal.
                        result = left.code.compareTo(right.code);
                    }
                } else {
                    result = 0;
                }
                return result;
            }
            case 13: {
                Peripheral2 first = (Peripheral2) a;
                Peripheral2 second = (Peripheral2) b;
                int result;
                if (first instanceof FenbevikStation && second instanceof FenbevikStation) {
                    FenbevikStation left = (FenbevikStation) first;
                    FenbevikStation right = (FenbevikStation) second;
                    // Example: "anna" and "Anna" tie ignoring case, so the case-sensitive check
                    // puts "Anna" (65) before "anna" (97).
                    result = String.CASE_INSENSITIVE_ORDER.compare(left.user, right.user);
                    if (result == 0) {
                        result = left.user.compareTo(right.user);
                    }
                } else {
                    result = 0;
                }
                return result;
            }
            case 14:
                // Natural ordering; both elements must be mutually Comparable.
                return ((Comparable)a).compareTo(b);
            default: {
                // Used for every kind not listed above, including negative values.
                IntercomEntry first = (CustomSmartlock) a;
                IntercomEntry second = (CustomSmartlock) b;
                String name = first.name;
                String otherName = second.name;
                // A null first name gives -1 whatever the second is; otherwise this is a
                // case-sensitive compareTo, which needs a non-null second name.
                return name != null ? name.compareTo(otherName) : -1;
            }
        }
    }
}
