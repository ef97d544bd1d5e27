/*
 * Passes animator lifecycle callbacks on to a RevealableView during circular reveal animations.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import reveal.CircularRevealInfo;
import reveal.RevealableView;

/**
 * Mode 0 opens the reveal fully at the end; mode 1 calls the view's startReveal and stopReveal
 * hooks.
 */
public final class RevealAnimListener extends AnimatorListenerAdapter {
    public final int mode;
    public final RevealableView view;

    public RevealAnimListener(RevealableView view, int mode) {
        super();
        this.mode = mode;
        this.view = view;
    }

    public final void onAnimationEnd(Animator animator) {
        switch (mode) {
            case 0: {
                RevealableView view = this.view;
                CircularRevealInfo revealInfo = view.getRevealInfo();
                // Setting the radius to INVALID_RADIUS leaves the reveal with no clipping radius,
                // and the changed info is passed back through setRevealInfo.
                revealInfo.radius = CircularRevealInfo.INVALID_RADIUS;
                view.setRevealInfo(revealInfo);
                break;
            }
            // Any mode other than 0 stops the reveal here, while only mode 1 starts it in
            // onAnimationStart.
            default:
                view.stopReveal();
                break;
        }
    }

    public void onAnimationStart(Animator animator) {
        switch (mode) {
            case 1:
                view.startReveal();
                break;
            default:
                super.onAnimationStart(animator);
                break;
        }
    }
}
