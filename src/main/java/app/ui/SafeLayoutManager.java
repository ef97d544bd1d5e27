/*
 * Catches one kind of failure in the layout pass and turns off predictive animations, the two
 * places where a stale adapter count breaks a RecyclerView layout.
 */
package app.ui;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager for lists whose adapter data is swapped from background callbacks: a
 * layout pass that hits RecyclerView's "Inconsistency detected" IndexOutOfBoundsException is logged
 * and dropped instead of crashing; the next notify lays the list out again. The list number only
 * names the list in the log.
 */
public class SafeLayoutManager extends LinearLayoutManager {
    private static final String TAG = "SafeLayoutManager";
    public final int listId;

    public SafeLayoutManager(Context context, int orientation, int listId, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.listId = listId;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught; any other exception still propagates, and
            // the skipped pass leaves this layout unfinished.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The list number tells which list failed when several lists use this manager.
            Log.w(TAG, "list " + listId + ": layout skipped after adapter change", e);
        }
    }

    /**
     * Predictive animations replay the old positions, which is where the inconsistency shows up.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
