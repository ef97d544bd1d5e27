// Stand-in for the child animation listener of Capricorn's ArcMenu/RayMenu widget, which no
// registry serves: once the last item has finished moving, the layout drops the animations and
// lays its items out at their new places.
package app.anim;

import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Listens to one item's animation in an arc (kind 0) or ray (kind 1) menu layout. Only the item
 * that animates last has isLast set; when it ends, every item's animation is cleared and the
 * layout is laid out again, now in its new expanded or collapsed state.
 */
public final class ChildAnimationListener implements Animation.AnimationListener {
    public final ViewGroup layout;
    public final boolean isLast;
    public final int kind;

    public ChildAnimationListener(ViewGroup layout, boolean isLast, int kind) {
        this.layout = layout;
        this.isLast = isLast;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!isLast) {
            return;
        }
        // Posted, so the last item's own animation has finished before the animations are
        // cleared.
        layout.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < layout.getChildCount(); i++) {
                    layout.getChildAt(i).clearAnimation();
                }
                layout.requestLayout();
            }
        });
    }
}
