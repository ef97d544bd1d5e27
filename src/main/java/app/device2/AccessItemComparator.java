/*
 * Orders either AccessItem or TimetableAction objects, depending on the sortKey fixed at
 * construction. Both arguments must be the type that key expects, or the casts throw
 * ClassCastException. Key 0 sorts by code, key 1 sorts by name ignoring case, and any other key
 * sorts by timetable title.
 */
package app.device2;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;

import de.solnotia.intercomlib.models.admin.TimetableAction;

import java.util.Comparator;

public final class AccessItemComparator implements Comparator {
    public final int sortKey;

    public AccessItemComparator(
            int sortKey
    ) {
        this.sortKey = sortKey;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // Key 0 puts null codes first, then non-numeric codes, then numeric codes. Numeric codes
        // are compared as lower-case text, so "10" sorts before "9".
        switch (this.sortKey) {
            case 0:
                AccessItem accessItem = (AccessItem)o1;
                AccessItem accessItem2 = (AccessItem)o2;
                // A null code sorts first; two null codes are equal.
                if (null == accessItem.getCode()) {
                    return null == accessItem2.getCode() ? 0 : -1;
                }

                if (null == accessItem2.getCode()) {
                    return 1;
                }

                // Non-numeric codes sort first; two numeric codes are compared as text
                if (!accessItem.getCode().matches("-?\\d+(\\.\\d+)?")) {
                    // Two non-numeric codes return 0 and keep their relative order under a stable
                    // sort. The pattern allows an optional minus sign and an optional decimal
                    // part, so "-12.5" matches but "1e3" and "12." do not.
                    return accessItem2.getCode().matches("-?\\d+(\\.\\d+)?") ? -1 : 0;
                }

                if (accessItem2.getCode().matches("-?\\d+(\\.\\d+)?")) {
                    return accessItem.getCode().toLowerCase().compareTo(accessItem2.getCode().toLowerCase());
                }

                return 1;
            case 1:
                accessItem = (AccessItem)o1;
                accessItem2 = (AccessItem)o2;
                // Both names must be non-null, because compareToIgnoreCase throws on a null
                // receiver or argument.
                return accessItem.name.compareToIgnoreCase(accessItem2.name);
            default:
                TimetableAction timetableAction = (TimetableAction)o1;
                TimetableAction timetableAction2 = (TimetableAction)o2;
                // The title comparison is case-sensitive, unlike the name key.
                return timetableAction.title.compareTo(timetableAction2.title);
        }
    }
}
