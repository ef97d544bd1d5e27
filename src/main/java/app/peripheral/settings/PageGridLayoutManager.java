/*
 * Grid layout manager that never scrolls vertically, so each page of tiles stays fixed; the span
 * count comes from the caller.
 */
package app.peripheral.settings;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public final class PageGridLayoutManager extends GridLayoutManager {
    @Override
    public final boolean canScrollVertically() {
        return false;
    }

    public PageGridLayoutManager(Context context, int i) {
        super(context, i);
    }
}
