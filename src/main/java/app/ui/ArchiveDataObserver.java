/*
 * Registered on the archive adapter, it reacts the same way to onChanged and onInvalidated, and
 * only for kind 1; other kinds ignore every notification. It reads and writes the fragment's
 * adapter2, selectedIndex3 and dateText directly.
 */
package app.ui;

import android.database.DataSetObserver;

import de.solnotia.intercomlib.view.CachedBitmap;

import java.text.DateFormat;
import java.util.Date;

/**
 * Keeps the archive screen's selection in step with its picture list. Kind 1 (the archive
 * gallery): after a change the selected index is clamped to the list and the date line shows the
 * time of the selected picture; an empty list clears the date line.
 */
public final class ArchiveDataObserver extends DataSetObserver {
    public final ArchiveFragment owner;
    public final int kind;

    public ArchiveDataObserver(ArchiveFragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onChanged() {
        if (kind != 1) {
            return;
        }
        ArchiveFragment fragment = owner;
        // Before the adapter and the date view exist there is nothing to update.
        if (fragment.adapter2 == null || fragment.dateText == null) {
            return;
        }
        int count = fragment.adapter2.getCount();
        // Only an index past the end is moved. With 3 items and index 5 the selection becomes 2;
        // with no items it becomes 0.
        if (fragment.selectedIndex3 >= count) {
            fragment.selectedIndex3 = Math.max(0, count - 1);
        }
        // An empty list gives no item, so the date line is cleared below.
        Object item = count > 0 ? fragment.adapter2.getItem(fragment.selectedIndex3) : null;
        if (item instanceof CachedBitmap) {
            // The picture's id is taken as milliseconds since 1970 for the date shown.
            fragment.dateText.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                    .format(new Date(((CachedBitmap) item).id)));
        } else {
            fragment.dateText.setText("");
        }
    }

    @Override
    public void onInvalidated() {
        // Invalidation is handled exactly like a change.
        onChanged();
    }
}
