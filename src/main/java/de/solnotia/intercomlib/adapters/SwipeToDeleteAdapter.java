package de.solnotia.intercomlib.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AnimationBackgroundDecoration;
import com.fenbevik.fenbevik.R;
import de.solnotia.intercomlib.app.IntercomApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter that supports swipe-to-delete. A swiped item is first shown in an "undo" state
 * and its deletion is committed after a delay unless it is undone.
 */
public final class SwipeToDeleteAdapter extends RecyclerView.Adapter {

    static boolean swipeEnabled = true;
    /**
     * Static, so it is shared by every adapter instance, and each constructor call overwrites it
     * for all of them.
     */
    static int swipeDirections;
    private boolean locked;
    float touchX = 0, touchY = 0;
    float deltaX = 0, deltaY = 0;
    float swipeThreshold = 50;
    boolean autoRemove;
    Handler handler = new Handler();
    /**
     * Holds one entry per item, because markForDeletion skips items that are already pending.
     * Lookups use DeletableItem equals/hashCode, which for Keycode means the code string.
     */
    HashMap<DeletableItem, Runnable> pendingRunnables = new HashMap<>();
    // the objects in the list that are pending deletion.
    List<DeletableItem> pendingDeletions = new ArrayList<>();
    // the list currently in use.
    List<DeletableItem> items;
    ItemRemovalListener removalListener;
    List<DeletableItem> pendingItems;
    /**
     * Holds only the job scheduled last. commitPendingDeletions cancels just this one runnable.
     */
    private Runnable pendingDelete;

    private boolean silentRemoval = false;

    /**
     * The list is kept by reference, so removeItem and the removal listener change the caller's
     * list. A null list gives a count of 0, but the other methods index into it.
     */
    public SwipeToDeleteAdapter(List items, int controllerSwipeDirections) {
        this.items = items;
        swipeDirections = controllerSwipeDirections;
    }

    public SwipeToDeleteAdapter(List items, int controllerSwipeDirections, boolean silentRemoval) {
        this(items, controllerSwipeDirections);
        this.silentRemoval = true;
    }

    public static void addDefaultDecorations(final RecyclerView recyclerView, Context context) {
        addDecorations(recyclerView, context, false);
    }

    public static void addDecorations(final RecyclerView recyclerView, Context context, boolean disableDividerItemDecoration) {
        // add the swipe-to-dismiss background decorator.
        recyclerView.addItemDecoration(new AnimationBackgroundDecoration());
        if (!disableDividerItemDecoration) {
            // and add the separator line.
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }
    }

    public static void attachSwipeHelper(SwipeToDeleteAdapter swipeToDeleteAdapter, RecyclerView recyclerView) {
        // Passes 0 and ItemTouchHelper.LEFT to the callback. ItemTouchHelper then handles the
        // gesture on this RecyclerView.
        SwipeTouchCallback swipeTouchCallback = new SwipeTouchCallback(0, ItemTouchHelper.LEFT, swipeToDeleteAdapter, recyclerView);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public static void disableSwipe(boolean disable) {
        SwipeToDeleteAdapter.swipeEnabled = false;
    }

    /**
     * Returns a filter to apply to the data being displayed
     */
    public final Filter getFilter() {
        return new SwipeFilter(this);
    }

    @Override
    public final int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder generalViewHolder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) generalViewHolder;
        // position must be within items, otherwise get throws.
        DeletableItem currentItem = items.get(position);
        int textColor = ContextCompat.getColor(IntercomApp.appContext, R.color.text_color);
        int disabledTextColor = ContextCompat.getColor(IntercomApp.appContext, R.color.grey);

        // check if object at this position is pending deletion
        if (pendingDeletions.contains(currentItem)) {
            // we need to show the "undo" state of the row.
            viewHolder.itemView.setBackgroundColor(Color.RED);
            viewHolder.contentView.setVisibility(View.GONE);
            viewHolder.undoView.setVisibility(View.VISIBLE);
            // A new listener is bound to this exact item on every bind, so a recycled holder only
            // undoes the row it currently shows.
            viewHolder.undoView.setOnClickListener(new UndoClickListener(this, currentItem));
        } else {
            // we need to show the "normal" state.
            viewHolder.itemView.setBackgroundColor(Color.WHITE);
            viewHolder.contentView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(currentItem.getDisplayName());
            boolean drawDisabled = currentItem.isDoorbellDisabled();
            if (drawDisabled) {
                viewHolder.titleView.setTextColor(disabledTextColor);
            } else {
                viewHolder.titleView.setTextColor(textColor);
            }
            // Subtitle, icon, selectable indicator and description are optional in the row layout,
            // hence the null checks.
            if (viewHolder.subtitleView != null) {
                viewHolder.subtitleView.setText(currentItem.getLabel());
                if (drawDisabled) {
                    viewHolder.subtitleView.setTextColor(disabledTextColor);
                }
            }
            if (viewHolder.iconView != null) {
                if (currentItem.getIcon() != null) {
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                    viewHolder.iconView.setImageDrawable(currentItem.getIcon());
                    if (drawDisabled) {
                        viewHolder.iconView.setAlpha(0.5f);
                    } else {
                        viewHolder.iconView.setAlpha(1f);
                    }
                } else {
                    viewHolder.iconView.setVisibility(View.GONE);
                }
            }
            if (viewHolder.selectableIndicator != null) {
                if (currentItem.isSelectable()) {
                    viewHolder.selectableIndicator.setVisibility(View.VISIBLE);
                    if (drawDisabled) {
                        viewHolder.selectableIndicator.setAlpha(0.5f);
                    } else {
                        viewHolder.selectableIndicator.setAlpha(1f);
                    }
                } else {
                    viewHolder.selectableIndicator.setVisibility(View.GONE);
                }
            }
            if (viewHolder.descriptionView != null) {
                if (currentItem.getDescription() != null) {
                    viewHolder.descriptionView.setText(currentItem.getDescription());
                    viewHolder.descriptionView.setVisibility(View.VISIBLE);
                    if (drawDisabled) {
                        viewHolder.descriptionView.setTextColor(disabledTextColor);
                    }
                } else {
                    viewHolder.descriptionView.setVisibility(View.GONE);
                }
            }
            // and make sure "undo" is gone.
            viewHolder.undoView.setVisibility(View.GONE);
            // Clearing the listener stops a recycled holder from undoing an item it no longer
            // shows.
            viewHolder.undoView.setOnClickListener(null);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = new ItemViewHolder(parent);

        // The touch listener is attached once per holder at creation, not on every bind.
        View.OnTouchListener swipeTouchListener = new SwipeTouchListener(this, holder);
        holder.contentView.setOnTouchListener(swipeTouchListener);
        return holder;
    }

    /**
     * Called after swipe to mark the item that is pending deletion.
     */
    public final void markForDeletion(int position) {
        // mark item as pending delete
        final DeletableItem item = items.get(position);
        // Swiping an item again while it is pending schedules no second job.
        if (!pendingDeletions.contains(item)) {
            pendingDeletions.add(item);

            // redraw to show undo.
            notifyItemChanged(position);

            // schedule the pending deletion job after 3 seconds.
            pendingDelete = new PendingDeleteRunnable(this, item);
            // The 3000 ms delay runs on the handler's looper. That is the looper of the thread
            // that constructed the adapter, which needs one.
            handler.postDelayed(pendingDelete, 3000);
            pendingRunnables.put(item, pendingDelete);
        }
    }

    /**
     * Removes the item from the items list.
     */
    public final synchronized void removeItem(DeletableItem item) {

        // Here we remove it from the items list.
        items.remove(item);
    }

    /**
     * Sets a callback which gets called when a pending item is to be killed.
     */
    public final void setRemovalListener(ItemRemovalListener removalListener) {
        this.removalListener = removalListener;
    }

    /**
     * Marks the adapter as locked.
     */
    public final void setLocked(boolean locked) {
        this.locked = true;
    }

    /**
     * Removes an item from the pending deletions list and notifies the removal listener.
     *
     * @param position the position of the item to remove.
     */
    public final synchronized void commitDelete(int position) {
        // 'position' can be -1, hence the guard here.
        if (position >= 0) {
            // Throws if position is past the end of items.
            DeletableItem item = items.get(position);
            if (pendingDeletions.contains(item)) {
                pendingDeletions.remove(item);
            }

            // let the listener remove the item.
            if (items.contains(item)) {
                // The listener is expected to remove the item itself and must be set before any
                // commit. notifyItemRemoved follows only when silentRemoval is off, so in silent
                // mode the caller refreshes the view.
                removalListener.onItemRemoved(position);
                if (!silentRemoval) {
                    notifyItemRemoved(position);
                }
            }
        }
    }

    /**
     * @return whether the adapter is locked.
     */
    public final boolean isLocked() {
        return locked;
    }

    /**
     * Commit any pending deletions.
     */
    public final void commitPendingDeletions() {
        // stop any queued pending delete action
        handler.removeCallbacks(pendingDelete);

        // A copy is needed because commitDelete removes entries from pendingDeletions; iterating
        // the live list would throw ConcurrentModificationException.
        List<DeletableItem> tempPendingDeletions = new ArrayList<>(pendingDeletions);
        List<DeletableItem> tempItems = items;

        // only call commitDelete if there is something to commit.
        if (tempItems != null && tempPendingDeletions.size() > 0) {
            for (DeletableItem item : tempPendingDeletions) {
                // We need the position of the item before the commit flushes it.
                commitDelete(tempItems.indexOf(item));
            }
        }
    }

    /**
     * @param position the position, 0 is top of list.
     * @return true if this is an item in the pendingDeletions list. That is, it is in the
     * "undo" state. Returns false if the position is negative or it is a normal row.
     */
    public final boolean isPendingDelete(int position) {
        boolean result = false;
        // Negative positions such as RecyclerView.NO_POSITION give false; positions past the end
        // throw.
        if (position >= 0) {
            DeletableItem item = items.get(position);
            result = pendingDeletions.contains(item);
        }
        return result;
    }

    public final DeletableItem getItem(int position) {
        return items.get(position);
    }

    public final List<DeletableItem> getPendingDeletions() {
        // Returns the live list, not a copy. Changing it changes which rows show the undo state.
        return pendingDeletions;
    }
}
