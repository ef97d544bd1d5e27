/*
 * Dropping itself from pendingRunnables first means undo can no longer cancel the commit.
 */
package de.solnotia.intercomlib.adapters;

/**
 * Runs when a swiped item's undo time is over: the delete is committed.
 */
public final class PendingDeleteRunnable implements Runnable {
    public final SwipeToDeleteAdapter adapter;
    public final DeletableItem item;

    public PendingDeleteRunnable(SwipeToDeleteAdapter adapter, DeletableItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void run() {
        adapter.pendingRunnables.remove(item);
        // The index is looked up at run time because earlier deletes or filtering may have moved
        // the item.
        adapter.commitDelete(adapter.items.indexOf(item));
    }
}
