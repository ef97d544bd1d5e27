package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.DeviceListItem;

import com.fenbevik.fenbevik.R;

import java.util.List;

/**
 * (Almost) Generic Array to bind every <LinkListItem> to an ListView
 * The Items will be displayed with two or three lines (two lines in compact mode)
 * Two line element: Header (line) + Link (line)
 * Three line element: Header (line) + Secondary (line) + Link (line)
 *
 * @see LinkListItem Base Element of the Array.
 */
public final class LinkItemAdapter extends ArrayAdapter {
	public List items;
	/**
	 * Set by the filter to the full unfiltered list, while items holds whatever is currently
	 * shown.
	 */
	public List filteredItems;
	public int layoutResId;
	public boolean compact;

	public LinkItemAdapter(Context context, List entries) {
		super(context, R.layout.listview_3line_link_element, entries);
		this.layoutResId = R.layout.listview_3line_link_element;
		this.compact = false;
		this.items = entries;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Reads from the shown (possibly filtered) list, not the list passed to super.
		return (LinkListItem) items.get(position);
	}

	@Override
	public Filter getFilter() {
		return new SwitchableFilter(this, 0);
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		LinkListItem entry = (LinkListItem) items.get(position);
		TextView headerView = null;
		TextView secondaryView = null;
		TextView linkView = null;
		ImageView mainImageView = null;
		// DeviceListItem rows always get a new view, so their views are never reused.
		if (convertView == null || entry instanceof DeviceListItem) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(layoutResId, parent, false);
		}
		// Compact mode needs a 2-line layout in layoutResId. The constructor's 3-line default
		// lacks those ids, and the null view would throw when used.
		if (!compact) {
			//inflate UI references
			headerView = convertView.findViewById(R.id.listview_3line_link_element_header_tv);
			secondaryView = convertView.findViewById(R.id.listview_3line_link_element_subtitle_tv);
			linkView = convertView.findViewById(R.id.listview_3line_link_element_link_tv);
			mainImageView = convertView.findViewById(R.id.listview_3line_link_element_main_iv);
		} else {
			headerView = convertView.findViewById(R.id.listview_2line_element_header_tv);
			linkView = convertView.findViewById(R.id.listview_2line_element_sidetitle_tv);
		}

		//binding data to the userinterface
		headerView.setText(entry.getHeader());

		if (!compact) {
			if (entry.getSubtitle() == null) {
				// Views hidden here are made visible again when a reused view gets a later entry
				// that has a value.
				secondaryView.setVisibility(View.GONE);
			} else {
				secondaryView.setText(entry.getSubtitle());
				secondaryView.setVisibility(View.VISIBLE);
			}
			mainImageView.setVisibility(View.GONE);

		}
		if (entry.getLink() == null) {
			linkView.setVisibility(View.GONE);
		} else {
			linkView.setText(entry.getLink());
			linkView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * This constructor leaves items null, so getCount returns 0 until items is set.
	 */
	public LinkItemAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
	}
}
