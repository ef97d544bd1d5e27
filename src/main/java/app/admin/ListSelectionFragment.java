/*
 * Shows items in a three-line link list and reports clicks through an ItemClickListener.
 * applyTitle only stores the title, and onCreateView later pushes it to the activity.
 */
package app.admin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.adapter.LinkItemAdapter;
import app.ui.ItemClickListener;

import com.fenbevik.fenbevik.R;

import java.util.List;

/**
 * Selection fragment that shows all items in a list view.
 */
public class ListSelectionFragment extends BaseFragment2 {
	public ListView listView;
	public List items;
	public ItemSelectionCallback listener;
	public String title;

	@Override
	public final void applyTitle(String title) {
		// Stored instead of forwarded, because the activity title is set when the view is created.
		this.title = title;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (title != null) {
			// Set before super.onCreateView so the title is in place while the base class prepares
			// the title bar.
			getActivity().setTitle(title);
		}
		// Must be set before super.onCreateView, which inflates it.
		layoutId = R.layout.fragment_listview_3line_link_selection;
		super.onCreateView(inflater, container, savedInstanceState);
		listView = (ListView) findViewById2(R.id.fragment_listview_3line_link_selection_lv);

		LinkItemAdapter adapter = new LinkItemAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener(this, 3));
		return rootView;
	}
}
