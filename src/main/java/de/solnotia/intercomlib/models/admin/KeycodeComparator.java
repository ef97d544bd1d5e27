/*
 * Sorts codes in three groups: null first, then other non-numeric text compared
 * case-insensitively, then all-digit codes by numeric value. For example, "B", "a", "10" and "9"
 * sort as "a", "B", "9", "10".
 */
package de.solnotia.intercomlib.models.admin;

import java.util.Comparator;

/**
 * Orders keycodes by code: codes that are not numbers first, then the numeric codes by value
 * (so "9" comes before "10").
 */
final class KeycodeComparator implements Comparator<Keycode> {

    @Override
    public int compare(Keycode a, Keycode b) {
        String ca = a.getCode();
        String cb = b.getCode();
        boolean na = ca != null && ca.matches("\\d+");
        boolean nb = cb != null && cb.matches("\\d+");
        if (na && nb) {
            return Long.compare(Long.parseLong(ca), Long.parseLong(cb));
        }
        if (na != nb) {
            return na ? 1 : -1;
        }
        if (ca == null || cb == null) {
            return ca == null ? (cb == null ? 0 : -1) : 1;
        }
        return ca.compareToIgnoreCase(cb);
    }
}
