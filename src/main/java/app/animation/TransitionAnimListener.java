/*
 * Drives either a two-view crossfade or a host's show animation from animator callbacks. The
 * constructor used fixes the mode, so only modes 0 and 1 occur.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.installation.Action;
import app.log.Logger;
import n0.t_2;

// mode 0 swaps the visibility of two views, mode 1 tracks the show animation of a host
public final class TransitionAnimListener extends AnimatorListenerAdapter {
    public final int mode;
    public final boolean visible;
    /**
     * In mode 0 this is the view made visible at start or hidden at end. In mode 1 it is an Action
     * whose callback is told when showing ends, or null.
     */
    public final Object state;
    public final Object target;

    public TransitionAnimListener(t_2 host, boolean visible, Action action) {
        super();
        this.mode = 1;
        this.target = host;
        this.visible = visible;
        this.state = action;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (mode) {
            case 0:
                // A hide transition ends with state hidden and target fully opaque and visible; a
                // show transition changes nothing here.
                if (!visible) {
                    ((View) state).setVisibility(View.INVISIBLE);
                    View target = (View) this.target;
                    target.setAlpha(1.f);
                    target.setVisibility(View.VISIBLE);
                    break;
                }
                break;
            default: {
                t_2 host = (t_2) target;
                // Clears what onAnimationStart stored, setting r back to 0 and dropping the
                // animator reference, before the action's callback is notified.
                host.r = 0;
                host.l = null;
                Action action = (Action) state;
                if (action != null) {
                    ((Logger) action.callback).onShown();
                }
                break;
            }
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        switch (mode) {
            case 0:
                // A show transition starts with state visible and target transparent and
                // INVISIBLE, the reverse of the end step for hiding.
                if (visible) {
                    ((View) state).setVisibility(View.VISIBLE);
                    View target = (View) this.target;
                    target.setAlpha(0.f);
                    target.setVisibility(View.INVISIBLE);
                    break;
                }
                break;
            default: {
                t_2 host = (t_2) target;
                host.v.a(0, visible);
                host.r = 2;
                // The running animator stays in l, and r stays 2, until onAnimationEnd resets
                // both.
                host.l = animator;
                break;
            }
        }
    }

    public TransitionAnimListener(boolean visible, View state, View target) {
        super();
        this.mode = 0;
        this.visible = visible;
        this.state = state;
        this.target = target;
    }
}
