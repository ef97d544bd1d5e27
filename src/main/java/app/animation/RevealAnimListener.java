package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import reveal.d_2;
import reveal.e_2;

/**
 * Mode 0 opens the reveal fully at the end; mode 1 calls the view's start hook and the end hook
 * a().
 */
public final class RevealAnimListener extends AnimatorListenerAdapter {
    public final int mode;
    public final e_2 view;

    public RevealAnimListener(e_2 view, int mode) {
        super();
        this.mode = mode;
        this.view = view;
    }

    public final void onAnimationEnd(Animator animator) {
        switch (mode) {
            case 0: {
                e_2 view = this.view;
                d_2 revealInfo = view.getRevealInfo();
                // Float.MAX_VALUE as the radius leaves the whole view uncovered after the reveal
                // finishes.
                revealInfo.c = Float.MAX_VALUE;
                view.setRevealInfo(revealInfo);
                break;
            }
            default:
                view.a();
                break;
        }
    }

    public void onAnimationStart(Animator animator) {
        switch (mode) {
            case 1:
                view.c();
                break;
            default:
                super.onAnimationStart(animator);
                break;
        }
    }
}
