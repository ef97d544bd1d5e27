/*
 * Tracks the finger on a row to tell taps from swipes. The running position and travel live on the
 * adapter, so all rows share one gesture state.
 */
package de.solnotia.intercomlib.adapters;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of a row's content layer: sums the finger's travel while it is down, so that a
 * release after less than the adapter's swipeThreshold on both axes counts as a tap, which opens
 * a selectable item through the row's click handling.
 */
public final class SwipeTouchListener implements View.OnTouchListener {
    public final SwipeToDeleteAdapter adapter;
    public final ItemViewHolder holder;

    public SwipeTouchListener(SwipeToDeleteAdapter adapter, ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        SwipeToDeleteAdapter a = adapter;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                a.touchX = event.getX();
                a.touchY = event.getY();
                // Each gesture starts from zero travel.
                a.deltaX = 0;
                a.deltaY = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Absolute step sizes are summed, so moving 10 px right and back counts as 20, not
                // 0.
                a.deltaX += Math.abs(a.touchX - event.getX());
                a.deltaY += Math.abs(a.touchY - event.getY());
                a.touchX = event.getX();
                a.touchY = event.getY();
                // Returning false leaves the events to the view and ItemTouchHelper.
                return false;
            case MotionEvent.ACTION_UP:
                int position = holder.getAdapterPosition();
                // A tap needs less than swipeThreshold of travel on each axis, a valid position,
                // no pending delete and a selectable item; otherwise the release is not consumed.
                if (a.deltaX < a.swipeThreshold && a.deltaY < a.swipeThreshold && position >= 0
                        && !a.isPendingDelete(position) && a.getItem(position).isSelectable()) {
                    return view.performClick();
                }
                return false;
            default:
                return false;
        }
    }
}
