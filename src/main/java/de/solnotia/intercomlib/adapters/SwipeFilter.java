/*
 * Matches items against lower-cased text on the Filter's background thread. It then swaps the
 * adapter's items for the matches on the UI thread in publishResults.
 */
package de.solnotia.intercomlib.adapters;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters the rows of a {@link SwipeToDeleteAdapter} by text: items whose name, label or
 * description contain the text (case-insensitively) are shown. The full list is kept in
 * pendingItems, so an empty text shows every item again.
 */
public final class SwipeFilter extends Filter {
    public final SwipeToDeleteAdapter adapter;

    public SwipeFilter(SwipeToDeleteAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // The snapshot is taken only once, from the unfiltered items, so later filters search the
        // full list rather than the previous result.
        if (adapter.pendingItems == null) {
            adapter.pendingItems = new ArrayList<>(adapter.items);
        }
        List<DeletableItem> all = adapter.pendingItems;
        List<DeletableItem> result = new ArrayList<>();
        // Both sides are lower-cased with Locale.ROOT, and null or empty text matches every item;
        // e.g. "bell" matches "Front Doorbell".
        String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
        for (DeletableItem item : all) {
            if (text.isEmpty() || contains(item.getDisplayName(), text) || contains(item.getLabel(), text)
                    || contains(item.getDescription(), text)) {
                result.add(item);
            }
        }
        FilterResults results = new FilterResults();
        results.values = result;
        results.count = result.size();
        return results;
    }

    public static boolean contains(String value, String text) {
        // A null field never matches.
        return value != null && value.toLowerCase(Locale.ROOT).contains(text);
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.items = (List<DeletableItem>) results.values;
        // The whole list is redrawn because matches can change anywhere in it.
        adapter.notifyDataSetChanged();
    }
}
