/*
 * Cancels one pending delete. The scheduled commit is removed from the handler before it can run,
 * the item leaves pendingDeletions, and its row is rebound.
 */
package de.solnotia.intercomlib.adapters;

import android.view.View;

/**
 * Click on the "undo" layer of a row: cancels the pending delete of that item and shows the row
 * normally again.
 */
public final class UndoClickListener implements View.OnClickListener {
    public final SwipeToDeleteAdapter adapter;
    public final DeletableItem item;

    public UndoClickListener(SwipeToDeleteAdapter adapter, DeletableItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        Runnable pending = adapter.pendingRunnables.remove(item);
        if (pending != null) {
            // Without this, the commit would still run after the undo.
            adapter.handler.removeCallbacks(pending);
        }
        adapter.pendingDeletions.remove(item);
        adapter.notifyItemChanged(adapter.items.indexOf(item));
    }
}
