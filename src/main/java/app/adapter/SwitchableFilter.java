/*
 * Filters one of two adapter types chosen by kind. Kind 0 treats the adapter as a LinkItemAdapter
 * and matches a lower-cased query against each item's header or subtitle. Any other kind treats it
 * as a KeypadAdapter and matches transponder name or id. Each branch saves the adapter's current
 * list on first use and always filters that saved list, so results never narrow cumulatively.
 * publishResults casts the same way and restores the saved list for a null constraint.
 */
package app.adapter;

import android.widget.ArrayAdapter;
import android.widget.Filter;

import de.solnotia.intercomlib.models.admin.Transponder;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters a LinkItemAdapter (kind 0) by header and subtitle,
 * or a KeypadAdapter (other kinds) by transponder name and id.
 */
public final class SwitchableFilter extends Filter {
	public final int kind;
	public final ArrayAdapter adapter;

	public SwitchableFilter(ArrayAdapter adapter, int kind) {
		super();
		this.kind = kind;
		this.adapter = adapter;
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public FilterResults performFiltering(CharSequence constraint) {
		switch(kind) {
			case 0: {
				FilterResults results = new FilterResults();
				List filteredList = new ArrayList();
				// initial pending list from items
				if(((LinkItemAdapter)adapter).filteredItems == null) {
					((LinkItemAdapter)adapter).filteredItems = ((LinkItemAdapter)adapter).items;
				}

				// With a null query or an empty saved list, results.values stays null.
				if(constraint != null && ((LinkItemAdapter)adapter).filteredItems != null
						&& ((LinkItemAdapter)adapter).filteredItems.size() > 0) {
					String token = constraint.toString().toLowerCase();

					// itterate over all items to filter them
					for(LinkListItem filter : (List<LinkListItem>)((LinkItemAdapter)adapter).filteredItems) {
						String header = filter.getHeader().toLowerCase();
						String secondary = filter.getSubtitle().toLowerCase();
						if(header.contains(token) || secondary.contains(token)) {
							filteredList.add(filter);
						}
					}

					results.values = filteredList;
				}

				return results;
			}
			default: {
				FilterResults results = new FilterResults();
				ArrayList filteredList = new ArrayList();
				if(((KeypadAdapter)adapter).filtered == null) {
					((KeypadAdapter)adapter).filtered = ((KeypadAdapter)adapter).items;
				}

				if(constraint != null && ((KeypadAdapter)adapter).filtered != null
						&& ((KeypadAdapter)adapter).filtered.size() > 0) {
					// itterate over all items to filter them
					for(Transponder filter : (List<Transponder>)((KeypadAdapter)adapter).filtered) {
						// Name, id and query are all lower-cased for every comparison, so the
						// query "AB" matches the id "ab12".
						if(filter.name.toLowerCase().contains(constraint.toString().toLowerCase()) || filter.id.toLowerCase().contains(constraint.toString().toLowerCase())) {
							filteredList.add(filter);
						}
					}

					results.values = filteredList;
				}

				return results;
			}
		}
	}

	@Override
	public void publishResults(CharSequence contraint, FilterResults results) {
		// The cast in each case must match the kind given at construction, or a ClassCastException
		// is thrown.
		switch(kind) {
			case 0:
				((LinkItemAdapter)adapter).items = contraint == null ? ((LinkItemAdapter)adapter).filteredItems : (List)results.values;
				((LinkItemAdapter)adapter).notifyDataSetChanged();
				break;
			default:
				((KeypadAdapter)adapter).items = contraint == null ? ((KeypadAdapter)adapter).filtered : (ArrayList)results.values;
				((KeypadAdapter)adapter).notifyDataSetChanged();
		}
	}
}
