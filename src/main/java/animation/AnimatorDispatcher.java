/*
 * Clears up after an animation ends, choosing what to do by kind. Only kind 5 is handled, and
 * every other kind takes the same path. The ending animation is the swipe listener's view sliding
 * away. The view's animator listener is detached first, so later animations on the same view do
 * not run this code again. Then the view is hidden and moved back to zero translation, the
 * velocity tracker is recycled and the start coordinates are reset, so the next touch starts from
 * a fresh gesture.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import de.solnotia.intercomlib.view.SlideDismissTouchListener;

/**
 * Animator listener whose kind picks what happens when the animation ends. Kind 5: the slide-down
 * dismiss of a {@link SlideDismissTouchListener} has finished, so its view is hidden and put back
 * in place, and the listener's gesture state is cleared for the next touch.
 */
public final class AnimatorDispatcher extends AnimatorListenerAdapter {
    public final Object target;
    public final int kind;

    public AnimatorDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (kind) {
            case 5:
            default: {
                SlideDismissTouchListener listener = (SlideDismissTouchListener) target;
                View view = listener.view;
                view.animate().setListener(null);
                view.setVisibility(View.GONE);
                view.setTranslationY(0f);
                if (listener.velocityTracker != null) {
                    listener.velocityTracker.recycle();
                    listener.velocityTracker = null;
                }
                listener.lastTranslation = 0;
                listener.downX = 0;
                listener.downY = 0;
                listener.swiping = false;
                break;
            }
        }
    }
}
