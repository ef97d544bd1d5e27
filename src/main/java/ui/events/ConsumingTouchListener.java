package ui.events;

import android.view.MotionEvent;
import android.view.View;

/**
 * OnTouchListener that consumes every touch event, so none passes through to underlying views
 */
public final class ConsumingTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Returning true marks the event handled, so it never reaches views underneath.
        return true;
    }
}
