/*
 * Filters a SwipeDeleteAdapter's items by a lower-cased query, after removing ignoredText from
 * each header and subtitle. The query is matched against the header and, when matchSecondary is
 * set, the subtitle. The first run stores the adapter's current items in pendingItems, and every
 * later run filters that stored list, so both narrowing and widening a query start from the full
 * list.
 */
package app.adapter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/** filters the SwipeDeleteAdapter according to a String query in the items header or subtitle, ignoring the given text */
public final class HistoryFilter extends Filter {
	public final SwipeDeleteAdapter adapter;
	public final String ignoredText;
	public final boolean matchSecondary;

	public HistoryFilter(SwipeDeleteAdapter adapter, String ignoredText, boolean matchSecondary) {
		super();
		this.adapter = adapter;
		this.ignoredText = ignoredText;
		this.matchSecondary = matchSecondary;
	}

	@Override
	public FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		List filteredList = new ArrayList();
		// initial pending list from items
		if (adapter.pendingItems == null) {
			adapter.pendingItems = adapter.items;
		}

		if (constraint != null
				&& adapter.pendingItems != null
				&& adapter.pendingItems.size() > 0) {

			String token = constraint.toString().toLowerCase();

			// itterate over all items to filter them
			for (DeviceItem item : (List<DeviceItem>)adapter.pendingItems) {
				String header = item.getHeader();
				String secondary = item.getSubtitle();
				if (header != null) {
					header = header.toLowerCase();
				}
				if (secondary != null) {
					secondary = secondary.toLowerCase();
				}
				if (ignoredText != null) {
					if (header != null) {
						// Removing the ignored text before matching changes the result. For
						// ignoredText "Door", a header "Door 12" becomes " 12" and no longer
						// matches the query "door".
						header = header.replace(ignoredText.toLowerCase(), "");
					}
					if (secondary != null) {
						secondary = secondary.replace(ignoredText.toLowerCase(), "");
					}
				}

				if ((header != null && header.contains(token))
						|| (matchSecondary &&
						secondary != null && secondary.contains(token))) {
					filteredList.add(item);
				}
			}

			results.values = filteredList;
		}

		return results;
	}

	@Override
	public void publishResults(CharSequence contraint, FilterResults results) {
		// A null constraint restores the full stored list. Any other result replaces items, and
		// the list is redrawn.
		adapter.items = contraint == null ? adapter.pendingItems : (List)results.values;
		adapter.notifyDataSetChanged();
	}
}
