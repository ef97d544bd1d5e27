/*
 * Neither behaviour keeps state in this object. Mode 0 calls into the IntercomListFragment in
 * primary and treats secondary as an optional view. The swipe mode keeps its gesture state
 * (pending flag, last point, summed movement) in fields of the SwipeDeleteAdapter in primary, so
 * all rows sharing that adapter share one gesture.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import app.adapter.ItemActions;
import app.adapter.SwipeDeleteAdapter;
import app.adapter.SwipeViewHolder;

/**
 * Touch listener with two behaviours: mode 0 starts the call while a view is held down on an
 * IntercomListFragment, dims the view and ends the call on release; any other mode tells a tap
 * from a swipe on a SwipeDeleteAdapter row.
 */
public final class TouchHandler implements View.OnTouchListener {
    public final Object primary;
    public final Object secondary;
    public final int mode;

    public TouchHandler(Object primary, Object secondary, int mode) {
        this.mode = mode;
        this.primary = primary;
        this.secondary = secondary;
    }

    public boolean onTouch(View view, MotionEvent event) {
        Object target;
        switch (this.mode) {
            case 0: {
                target = this.secondary;
                switch (event.getActionMasked()) {
                    // ACTION_DOWN is consumed so the rest of the gesture, including ACTION_UP,
                    // reaches this listener. A secondary that is not a View still starts the call.
                    case 0: {
                        ((IntercomListFragment) this.primary).onCallStarted();
                        if (!(target instanceof View)) {
                            return true;
                        }
                        view = (View) target;
                        IntercomListFragment.setEnabled(view, false);
                        view.setEnabled(true);
                        return true;
                    }
                    // On ACTION_UP the call ends, and returning false lets the view's own touch
                    // handling run as well.
                    case 1: {
                        ((IntercomListFragment) this.primary).onCallEnded();
                        if (target instanceof View) {
                            IntercomListFragment.setEnabled((View) target, true);
                            return false;
                        }
                        return false;
                    }
                    default: {
                        return false;
                    }
                }
            }
            default: {
                SwipeDeleteAdapter adapter = (SwipeDeleteAdapter) this.primary;
                target = this.secondary;
                // ACTION_MOVE during a gesture adds the distance since the last point to deltaX
                // and deltaY. touchDownX is 0 right after ACTION_DOWN, so the first move only
                // records its point.
                if (adapter.hasPending && event.getAction() == 2) {
                    if (adapter.touchDownX > 0.0f) {
                        adapter.deltaX += Math.abs(adapter.touchDownX - event.getX());
                        adapter.deltaY = Math.abs(adapter.touchDownY - event.getY()) + adapter.deltaY;
                    }
                    adapter.touchDownX = event.getX();
                    adapter.touchDownY = event.getY();
                    return true;
                } else if (event.getAction() == 0 && !adapter.hasPending) {
                    adapter.hasPending = true;
                    adapter.deltaX = 0;
                    adapter.deltaY = 0;
                    adapter.touchDownX = 0;
                    adapter.touchDownY = 0;
                    return false;
                } else if (event.getAction() == 1) {
                    adapter.hasPending = false;
                    // Less than 50 px summed on both axes counts as a tap and selects the row at
                    // its layout position. Example: moves of 10, 15 and 20 px across sum to 45,
                    // which is a tap; one more 10 px move makes 55 and nothing is selected.
                    if (adapter.deltaX < 50.0f && adapter.deltaY < 50.0f) {
                        ItemActions listener = adapter.removalCallback;
                        listener.selectItem(((SwipeViewHolder) target).getLayoutPosition());
                        adapter.notifyDataSetChanged();
                        return true;
                    }
                    return false;
                } else if (event.getAction() != 3) {
                    return false;
                } else {
                    adapter.hasPending = false;
                    return false;
                }
            }
        }
    }

}
