/*
 * Compares by isImportant first, putting important keycodes ahead. Ties are broken by getName
 * ignoring case, where a null name counts as empty and so sorts before any named keycode of equal
 * importance.
 */
package de.solnotia.intercomlib.models.admin;

import java.util.Comparator;

/**
 * Orders keycodes for display: important ones first, then by name (the label, else the code)
 * without regard to case.
 */
final class KeycodeSortComparator implements Comparator<Keycode> {

    @Override
    public int compare(Keycode a, Keycode b) {
        if (a.isImportant() != b.isImportant()) {
            return a.isImportant() ? -1 : 1;
        }
        String na = a.getName() != null ? a.getName() : "";
        String nb = b.getName() != null ? b.getName() : "";
        return na.compareToIgnoreCase(nb);
    }
}
