/*
 * Rebuilds the time-based action list when a result arrives: the actions are parsed again from the
 * navigator's entries, relays and peripherals, then sorted and handed to the adapter. A done
 * result then finishes the screen; otherwise a pending reload opens the detail screen for a new
 * action.
 */
package app.admin2;

import de.solnotia.intercomlib.models.admin.TimetableAction;
import app.device2.AccessItemComparator;
import app.enroll.ResultListener;

import java.util.Collections;
import java.util.List;

public final class ListRefreshCallback implements ResultListener {
    public final TimeBasedActionsFragment owner;

    public ListRefreshCallback(TimeBasedActionsFragment fragment) {
        super();
        owner = fragment;
    }

    @Override
    public final void onResult(int sub, boolean done) {

        TimeBasedActionsFragment fragment = this.owner;
        List items = TimetableAction.parseActions(fragment.navigator.entries, fragment.info.getAllRelays(), fragment.info.peripherals);
        fragment.actions = items;
        // Sorting after the assignment still orders fragment.actions, because both names hold the
        // same list; comparator code 2 matches the sort in onCreateView.
        Collections.sort(items, new AccessItemComparator(2));
        fragment.adapter.items = fragment.actions;
        fragment.adapter.notifyDataSetChanged();

        if(done)
            fragment.onFinishRequested();
        else if(fragment.pendingReload) {
            // -1 lies outside the adapter's range, so openDetail starts a new action; clearing the
            // flag means this happens once per request.
            fragment.openDetail(-1);
            fragment.pendingReload = false;
        }
    }
}
