package fenbevik.transponder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenbevik.fenbevik.R;

import app.adapter.KeypadAdapter;

import app.admin2.ListScrollListener;

import app.dialog.HudManager;

import app.model.ItemComparator;

import de.solnotia.intercomlib.library.utils.UTF16FontHandler;
import de.solnotia.intercomlib.models.admin.CredentialType;
import de.solnotia.intercomlib.models.admin.Transponder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Transponder history list. It registers itself with its admin screen in onCreateView, so loaded
 * lists arrive through onListLoaded and onLoaded.
 */
public class DeviceDetailScreen extends TransponderListFragment {

    @Override
    public String getTitleText() {
        return getString(R.string.admin_transponder_history_title);
    }

    public ListView listView;
    public KeypadAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    public TextView emptyView;

    @Override
    public void onListLoaded(List keys) {
        // keys may be the same instance as credentials. Clearing first would then empty both, so the
        // copy is skipped in that case.
        if (keys != credentials) {
            credentials.clear();
            credentials.addAll(keys);
        }
        // Sorting runs in both cases, so a list handed back unchanged still gets put in order.
        Collections.sort(credentials, new ItemComparator(8));
        adapter.notifyDataSetChanged();
        updateEmptyView();
        // Stops the pull-to-refresh spinner once the new list is shown.
        swipeRefresh.setRefreshing(false);
    }

    public final void updateEmptyView() {
        emptyView.setVisibility(credentials.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaded(CredentialType role, ArrayList entries) {
        // Runs before the cache is replaced below, while the previous cached list for this role
        // is still available.
        Transponder.copyNames(entries, controller.getTransponders(role));
        HudManager.dismissHud();
        this.credentials.clear();
        // A null result leaves the list empty, and the empty view is shown.
        if (entries != null) {
            this.credentials.addAll(entries);
            Collections.sort(this.credentials, new ItemComparator(8));
        }
        controller.setTransponders(role, entries);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before super.onCreateView, which builds rootView.
        layoutId = R.layout.fragment_admin_transponder_history;
        super.onCreateView(inflater, container, savedInstanceState);
        controller.registerFragment(this);
        emptyView = (TextView) rootView.findViewById(R.id.transponder_empty_tv);
        emptyView.setText(getActivity().getString(R.string.admin_transponder_history_empty));

        listView = (ListView) rootView.findViewById(R.id.fragment_admin_transponder_history_lv);
        // The adapter shares the credentials list, so clearing and refilling it and then calling
        // notifyDataSetChanged refreshes the rows.
        adapter = new KeypadAdapter(getActivity(), R.layout.listview_keypad_history_element, credentials);
        adapter.threeLine = false;
        adapter.directory = credentialType;
        adapter.layoutId = R.layout.listview_keypad_history_element;
        adapter.items = credentials;
        adapter.resolver = navigator;
        UTF16FontHandler.init(getActivity());
        listView.setAdapter(adapter);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(new RefreshListener(this));
        swipeRefresh.setColorSchemeResources(R.color.info_button_text_color,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        listView.setOnScrollListener(new ListScrollListener(listView, swipeRefresh, 0));

        // Sets the empty state before any load has arrived.
        updateEmptyView();
        return rootView;
    }
}
