package app.admin2;

import app.adapter.HistoryFilter;
import app.adapter.SwipeDeleteAdapter;
import app.task.ReloadRunnable;
import app.ui.ClickDispatcher2;
import app.ui.SafeLayoutManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SearchView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import java.util.ArrayList;
import java.util.List;

/**
 * Admin list page with swipe-to-delete rows and a search field.
 */
public class FavoritesFragment extends AdminBaseFragment
        implements SearchView.OnQueryTextListener {

    /**
     * Starts at -1, meaning nothing is selected.
     */
    public int                 selectedIndex5 = -1;
    public Peripheral          peripheral;
    /** Supplies the title, delete tasks and holder fragments. */
    public ItemProvider  itemProvider;
    /** Backing list of the adapter. */
    public List                items;
    /** Most items the list may hold; -1 for no limit. */
    public int                 maxItems = -1;

    public String         query;
    public SwipeRefreshLayout
                        swipeLayout;
    public SearchView searchView;
    public HistoryFilter                filter;

    /** Null before onCreateView. */
    public SwipeDeleteAdapter            adapter;

    /** Returned by the swipe callback to tell whether rows may be swiped. */
    public boolean                      hasItems = true;
    /** Number of delete tasks still running. */
    public int                          pendingCount = 0;
    /** Enables pull-to-refresh when set. */
    public SwipeRefreshLayout.OnRefreshListener refreshListener;
    /** Positions already removed. */
    public final ArrayList removedPositions = new ArrayList();

    /** Passed to the adapter as its swipe flag. */
    public boolean                      showSearch     = true;

    /**
     * layoutId must be set before calling super, which inflates the layout into rootView.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        this.layoutId = R.layout.fragments_admin_favorites;
        super.onCreateView(inflater, container, savedState);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        RecyclerView list = (RecyclerView) findViewById2(R.id.fragment_admin_favorites_rv);
        // Pull-to-refresh is on only with a listener; the scroll listener is added only in that
        // case.
        if (refreshListener != null) {
            swipeLayout.setOnRefreshListener(refreshListener);
            swipeLayout.setColorSchemeResources(R.color.info_button_text_color, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);
            list.addOnScrollListener(new RecyclerScrollListener(swipeLayout));
        } else {
            swipeLayout.setEnabled(false);
        }
        list.setLayoutManager(new SafeLayoutManager(getActivity(), 1, 3, false));
        list.setItemAnimator(new DefaultItemAnimator());
        list.addOnItemTouchListener(new NoOpItemTouchListener());
        SwipeDeleteAdapter adapter = new SwipeDeleteAdapter(items, true);
        this.adapter = adapter;
        // Swiped rows wait as pending removals; the swipe flag comes from showSearch.
        this.adapter.pendingRemoval = true;
        this.adapter.swipeEnabled = showSearch;
        this.adapter.removalCallback = new CallbackHandler(this, 0);
        list.setAdapter(adapter);
        SwipeDeleteAdapter.attachSwipeHelper(adapter, list);
        SwipeDeleteAdapter.addItemDecorations(list, getActivity(), true);
        // The add button is shown only when the provider allows adding.
        Button accessItem = (Button) findViewById2(R.id.fragment_admin_favorites_add_btn);
        final ItemProvider provider = this.itemProvider;
        if (provider != null && provider.isEnabled()) {
            accessItem.setOnClickListener(new ClickDispatcher2(this, 6));
        } else {
            // 8 is View.GONE.
            accessItem.setVisibility(View.GONE);
        }
        SearchView search = (SearchView) findViewById2(R.id.fragment_admin_favorites_sv);
        this.searchView = search;
        this.filter = new HistoryFilter(adapter, null, true);
        search.setIconifiedByDefault(false);
        search.setOnQueryTextListener(this);
        search.setSubmitButtonEnabled(false);
        search.setFocusable(false);
        search.setQueryHint(getString(R.string.common_search));
        return rootView;
    }

    /** Commits pending removals before the view goes. */
    @Override
    public final void onDestroyView() {
         // The adapter is created in onCreateView, so this needs the view to have been created.
         adapter.commitPendingRemovals();
         adapter.notifyDataSetChanged();
        super.onDestroyView();
    }

    @Override
    public final String getTitleText() {
        // Assumes provider is set; a null provider makes this throw.
        return itemProvider.getName();
    }


    @Override
    public final boolean onQueryTextSubmit(String newText) {
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String query2) {
        query = query2;
        HistoryFilter filter = this.filter;
        // An empty query clears the filter instead of filtering on "".
        if (query2.length() == 0) {
            filter.filter(null);
        } else {
            filter.filter(query2);
        }
        return true;
    }

    /**
     * Called when a delete task finishes. Shifts the position by the rows already removed
     * before it, and starts a reload on a new thread once no task is running.
     */
    public static void onItemRemoved(FavoritesFragment target, int position, int pending, boolean reload) {
        // A position is lowered by one for each recorded removal below it; with removals 1 and 3
        // recorded, position 5 becomes 3.
        target.pendingCount -= 1;
        ArrayList removedPositions = target.removedPositions;
        int adjustedPosition = position;
        // When pending is -1 the adapter is not notified, but the position is still recorded.
        if (pending != -1) {
            for (Object obj : removedPositions) {
                if (((Integer) obj).intValue() < position) {
                    adjustedPosition -= 1;
                }
            }
            target.adapter.notifyItemRemoved(adjustedPosition);
        }
        removedPositions.add(position);
        // The reload starts on its own thread only after the last running task ends.
        if (target.pendingCount <= 0) {
            Thread thread = new Thread(new ReloadRunnable(target, 4));
            thread.start();
        }
        if (reload) {
            target.refreshList(false);
        }
    }


    /** Rebinds the data, reapplies a pending query and stops the refresh indicator if asked. */
    public final void refreshList(boolean refresh) {
        SwipeDeleteAdapter adapter = this.adapter;
        adapter.items = this.items;
        adapter.notifyDataSetChanged();
        HistoryFilter filter = this.filter;
        if (filter != null) {
            String query = this.query;
            // A saved query is applied once after rebinding and then cleared.
            if (query != null && query.length() > 0) {
                filter.filter(query);
                this.query = null;
            }
        }
        if (refresh) {
            SwipeRefreshLayout swipeLayout = this.swipeLayout;
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
        }
    }
}
