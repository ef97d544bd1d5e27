/*
 * A RecyclerView touch listener that takes no part in touch handling. Returning false from
 * onInterceptTouchEvent leaves every event to the list and its children, and the other two
 * callbacks ignore their input.
 */
package app.admin2;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class NoOpItemTouchListener implements RecyclerView.OnItemTouchListener {

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        return false;
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }

    @Override
    public final void onTouchEvent(RecyclerView view, MotionEvent event) {
    }
}
