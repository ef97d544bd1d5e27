/*
 * Animation listener that sets one of two flags on an intercom list fragment, chosen by mode, when
 * an animation ends; the start and repeat callbacks only read the mode.
 */
package app.ui;

import android.view.animation.Animation;

import app.admin.BaseFragment;

public final class AnimationEndHandler implements Animation.AnimationListener {
    public final int mode;
    public final BaseFragment owner;

    public AnimationEndHandler(BaseFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    private final void pauseAnimation(Animation animation) {
    }

    private final void resumeAnimation(Animation animation) {
    }

    private final void resetState(Animation animation) {
    }

    private final void holdPosition(Animation animation) {
    }

    private final void animateIn(Animation animation) {
    }

    private final void animateOut(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (this.mode) {
            // Modes 0 and 1 cast the owner to IntercomListFragment and throw ClassCastException
            // for any other owner type; other modes change no state.
            case 0: ((IntercomListFragment) this.owner).listAnimating = true; break;
            // Once arrowAnimating is true, ExpandRotateAnimation stops rotating and pins the arrow
            // at its final angle.
            case 1: ((IntercomListFragment) this.owner).arrowAnimating = true; break;
            default: this.owner.getClass(); break;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        int i = this.mode;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        int i = this.mode;
    }
}
