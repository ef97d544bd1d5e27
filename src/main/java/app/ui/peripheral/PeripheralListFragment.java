/*
 * Shows the device's peripherals, sorted, in a list with an add button, and shows an empty-state
 * text when there are none. The data comes from peripheralList, which must be filled before the
 * view is created. The list is sorted in place, so its order changes for every holder of the list.
 */
package app.ui.peripheral;

import app.adapter.LinkItemAdapter;
import app.admin2.AdminBaseFragment;
import app.model.ItemComparator;
import app.ui.ClickDispatcher;
import app.ui.FirewallSettingsCallbacks;
import app.ui.ItemClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import java.util.Collections;
import java.util.List;

public class PeripheralListFragment extends AdminBaseFragment {
    public Button addButton;
    public TextView emptyView;
    public List filteredPeripherals;
    public LinkItemAdapter listAdapter;
    public ListView listView;
    public List peripheralList;
    public FirewallSettingsCallbacks peripheralRepository;

    @Override
    public final String getTitleText() {
        return getString(R.string.admin_peripheral_title);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.layoutId = R.layout.fragment_admin_peripheral;
        super.onCreateView(layoutInflater, viewGroup, bundle);
        this.listView = (ListView) findView(R.id.fragment_admin_peripheral_lv);
        this.addButton = (Button) findView(R.id.fragment_admin_peripheral_add_btn);
        this.emptyView = (TextView) findView(R.id.fragment_admin_peripheral_empty_tv);
        List list = this.peripheralList;
        if (list != null) {
            // Sorting is skipped for a null list, and the adapter then receives the null list
            // unchanged.
            Collections.sort(list, new ItemComparator(11));
        }
        LinkItemAdapter linkItemAdapter = new LinkItemAdapter(getActivity(), this.peripheralList);
        this.listAdapter = linkItemAdapter;
        this.listView.setAdapter(linkItemAdapter);
        // Item clicks and the add button are handled by ItemClickListener and ClickDispatcher, and
        // both are given this fragment.
        this.listView.setOnItemClickListener(new ItemClickListener(this, 6));
        this.addButton.setOnClickListener(new ClickDispatcher(this, 26));
        List list2 = this.peripheralList;
        // 8 is View.GONE and 0 is View.VISIBLE, so the empty text is hidden only for a non-null,
        // non-empty list.
        this.emptyView.setVisibility((list2 != null && list2.size() != 0) ? 8 : 0);
        return this.rootView;
    }
}
