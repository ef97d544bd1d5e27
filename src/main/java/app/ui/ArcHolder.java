/*
 * Wraps an ArcLayout so that the end-of-animation step is posted to the layout's own message
 * queue.
 */
package app.ui;

import com.capricorn.ArcLayout;

/**
 * Ends an arc menu's expand or collapse animation: once the item animations have run, the items'
 * animations are cleared and the arc is laid out again in its new state (ActionRunnable's default
 * kind does the work).
 */
public final class ArcHolder {
    public final ArcLayout layout;

    public ArcHolder(ArcLayout layout) {
        this.layout = layout;
    }

    /**
     * Schedules the clean-up after the given animation time.
     */
    public void finishAfter(long durationMs) {
        // Kind -1 selects ActionRunnable's default case. The delay is the animation time, so the
        // clean-up runs after the item animations end.
        layout.postDelayed(new ActionRunnable(this, -1), durationMs);
    }
}
