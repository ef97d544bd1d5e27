/*
 * List screen for time-based actions. onCreateView sorts the actions, shows them in a
 * swipe-to-delete list with a search field, and registers a ListRefreshCallback that rebuilds the
 * list when a result arrives. openDetail opens a TimeActionsFragment for the action at a position,
 * or for a new action when the position is outside the list. refreshEntry sends a DeleteOutputTask
 * for the action at a list position.
 */
package app.admin2;

import app.adapter.HistoryFilter;
import app.adapter.SwipeDeleteAdapter;
import app.admin.ListenerFragment;
import de.solnotia.intercomlib.models.admin.TimetableAction;
import app.device.IntercomInfo;
import app.device2.AccessItemComparator;
import app.enroll.DeleteOutputTask;
import app.ui.CallbackHolder;
import app.ui.ClickDispatcher2;
import app.ui.SafeLayoutManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SearchView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.fenbevik.R;

import java.util.Collections;
import java.util.List;

public class TimeBasedActionsFragment extends ListenerFragment implements SearchView.OnQueryTextListener {
    public RecyclerView recycler;
    public IntercomInfo info;
    public SearchView searchView;
    public String query;
    public List actions;
    /** Set while removals picked with the add button are being sent. */
    public boolean deleting;
    public boolean pendingReload;
    public HistoryFilter filter;
    public SwipeDeleteAdapter adapter;


    /**
     * Negative or out-of-range positions do nothing. Otherwise the action's own index, not its
     * list position, is passed to DeleteOutputTask together with the reload flag.
     */
    public static void refreshEntry(TimeBasedActionsFragment fragment, int index, boolean reload) {
        if(index >= 0) {
            if(index >= fragment.adapter.getItemCount())
                return;
            TimetableAction action = (TimetableAction)fragment.adapter.getItem(index);
            DeleteOutputTask task = new DeleteOutputTask(fragment.navigator, action.index, reload, fragment.listeners, fragment.adapter, fragment.context);
            task.execute();
        }
    }

    @Override
    public final String getTitleText() {
        return getString(R.string.admin_time_based_actions_title);
    }

    /**
     * The detail gets the action and its index only for a valid position holding a non-null item;
     * otherwise it has no action and creates one on its first resume. The position is kept in the
     * CallbackHolder for the result.
     */
    public final void openDetail(int position) {
        TimeActionsFragment detail = new TimeActionsFragment();
        if(position >= 0 && position < adapter.getItemCount()) {
            TimetableAction action = (TimetableAction)adapter.getItem(position);
            if(action != null) {
                detail.action = action;
                detail.selectedIndex4 = action.index;
            }
        }

        detail.dataStore = info;
        detail.resultCallback = new CallbackHolder(this, position);

        this.controller.connectPeripheral(detail, null);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.fragment_admin_timebased_actions_management;
        super.onCreateView(inflater, container, savedInstanceState);

        // This is a static field, so the navigator set here is shared by all TimetableAction code
        // until another assignment replaces it.
        TimetableAction.editor = this.navigator;

        Button addBtn = (Button) findViewById(R.id.fragment_admin_timebased_actions_management_add_btn);

        searchView = (SearchView) findViewById(R.id.fragment_admin_time_based_actions_managemen_sv);

        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setFocusable(false);
        searchView.setQueryHint(getString(R.string.common_search));

        addBtn.setOnClickListener(new ClickDispatcher2(this, 10));

        recycler = (RecyclerView) findViewById(R.id.fragment_admin_timebased_actions_management_rv);
        SafeLayoutManager layoutManager = new SafeLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, 5, false);
        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());

        // actions must be set before the view is created; it is sorted in place with comparator
        // code 2, the same order ListRefreshCallback restores.
        Collections.sort(actions, new AccessItemComparator(2));

        adapter = new SwipeDeleteAdapter(actions, true);
        adapter.pendingRemoval = true;

        SwipeDeleteAdapter.attachSwipeHelper(adapter, recycler);
        SwipeDeleteAdapter.addItemDecorations(recycler, getActivity(), true);

        if(adapter != null) {
            filter = new HistoryFilter(adapter, null, true);
        }

        if(adapter != null) {
            // Swipe removals are reported to a CallbackHandler with code 5.
            adapter.removalCallback = new CallbackHandler(this, 5);
        }

        recycler.setAdapter(adapter);

        filter = new HistoryFilter(adapter, null, false);
        addListener(new ListRefreshCallback(this));

        return this.rootView;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        query = newText;
        try {
            // An empty query passes null to the filter. An exception from filtering is printed,
            // and the change is still reported as handled.
            if(newText.length() == 0) {
                filter.filter(null);
            } else {
                filter.filter(newText);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling, since filtering
        // already follows each change.
        return false;
    }
}
