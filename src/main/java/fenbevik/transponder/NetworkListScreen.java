/*
 * Shows the transponder management list in a RecyclerView with swipe-to-delete, an add button and
 * a search filter. onCreateView builds the views and registers the fragment with the controller,
 * and loaded lists then arrive through onListLoaded. onListLoaded sorts the credentials list that
 * the adapter shares and updates the empty view. It also applies a query the user typed before the
 * list arrived. Each query change goes through onQueryTextChange to the HistoryFilter and is also
 * kept in pendingQuery. onListLoaded relies on emptyView, which is set in onCreateView, so the
 * view must be created before a load is delivered.
 */
package fenbevik.transponder;

import app.ui.SafeLayoutManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.fenbevik.R;

import app.adapter.HistoryFilter;
import app.adapter.SwipeDeleteAdapter;

import app.model.ItemComparator;

import app.peripheral.settings.SettingsCallbacks;

import de.solnotia.intercomlib.models.admin.CredentialType;
import de.solnotia.intercomlib.models.admin.Transponder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkListScreen extends TransponderListFragment implements SearchView.OnQueryTextListener {

    /**
     * Displays the credentials list itself rather than a copy, so changes to that list show after
     * a notify.
     */
    public SwipeDeleteAdapter adapter;
    public TextView emptyView;
    /** Swipe deletes still running; the list reloads when the last one has finished. */
    public int pendingDeletes;
    /** Adapter positions of the rows of the current swipe deletes that have finished. */
    public final ArrayList removedPositions = new ArrayList();
    /**
     * onListLoaded sorts only while this is 0.
     */
    public int mode = 0;
    /**
     * A non-empty selection here stops onListLoaded from sorting.
     */
    public final ArrayList selectedItems = new ArrayList();

    @Override
    public final String getTitleText() {
        return getString(R.string.admin_transponder_management_title);
    }

    @Override
    public final void onListLoaded(List items) {
        // Sorting only happens in mode 0 with nothing selected, so the order does not shift while
        // items are selected. It sorts credentials, the list the adapter shares, not the argument.
        if (mode == 0) {
            if ((selectedItems == null) || (selectedItems.size() == 0)) {
                Collections.sort(this.credentials, new ItemComparator(7));
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        if (this.credentials.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // Apply a query that was typed before the list arrived
        if (searchFilter != null) {
            // A null or empty pending query is not applied. A non-empty one is applied once and
            // then cleared, so it is reapplied only if the user types again.
            if (pendingQuery != null) {
                if (pendingQuery.length() > 0) {
                    searchFilter.filter(pendingQuery);
                    pendingQuery = null;
                }
            }
        }
    }

    public SearchView searchView;
    public HistoryFilter searchFilter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.fragment_admin_transponder_management;
        super.onCreateView(inflater, container, savedInstanceState);
        controller.registerFragment(this);

        emptyView = (TextView) findView(R.id.transponder_empty_tv);
        emptyView.setText(getActivity().getString(R.string.admin_transponder_management_empty));

        RecyclerView recyclerView = (RecyclerView) findView(R.id.fragment_admin_transponder_management_rv);
        recyclerView.setLayoutManager(new SafeLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, 10, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // This assigns a static field, so it affects every user of Transponder, not only this
        // screen.
        Transponder.editor = navigator;
        // The adapter shares credentials, so sorting them in onListLoaded reorders the displayed
        // rows.
        adapter = new SwipeDeleteAdapter(credentials, true);
        adapter.pendingRemoval = true;
        // Finished swipe removals are reported back through a callback bound to this fragment.
        adapter.removalCallback = new SettingsCallbacks(this, 13);
        recyclerView.setAdapter(adapter);
        SwipeDeleteAdapter.attachSwipeHelper(adapter, recyclerView);
        SwipeDeleteAdapter.addItemDecorations(recyclerView, getActivity(), true);

        Button launchBtn = (Button) findView(R.id.fragment_admin_transponder_management_add_btn);
        launchBtn.setOnClickListener(new TransponderClickListener(this, 2));

        // credentials may already hold entries from an earlier load, so the empty view is set from
        // their current count.
        if (credentials.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        searchView = (SearchView) findView(R.id.fragment_admin_transponder_management_sv);
        // onListLoaded checks this field for null because it is assigned only here. The filter
        // wraps the adapter, so filtering changes which shared rows are shown.
        searchFilter = new HistoryFilter(adapter, null, true);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setFocusable(false);
        searchView.setQueryHint(getString(R.string.common_search));

        return rootView;
    }

    public String pendingQuery;

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling. Filtering already
        // happens on each change, and the submit button is disabled.
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Every change is stored, including empty text, so a later list load can apply it. Empty
        // text is passed to the filter as null, not as an empty string. Any exception from
        // filtering is printed and swallowed, so typing does not crash the screen. Returning true
        // marks the change as handled.
        pendingQuery = newText;
        try {
            if (newText.length() == 0) {
                searchFilter.filter(null);
            } else {
                searchFilter.filter(newText);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

}
