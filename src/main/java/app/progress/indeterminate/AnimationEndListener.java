/*
 * Attached to the finishing animator of IndeterminateDelegate. When that animator ends, it stops
 * the delegate's repeating main animator and then passes the delegate's drawable to the registered
 * animation callback, if there is one.
 */
package app.progress.indeterminate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final IndeterminateDelegate drawable;

    public AnimationEndListener(IndeterminateDelegate drawable) {
        this.drawable = drawable;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        IndeterminateDelegate drawable = this.drawable;
        // Runs before the callback, so the main animator has already been cancelled when listeners
        // are told the animation ended.
        drawable.cancelAnimator();
        Animatable2Compat.AnimationCallback animationCallback = drawable.animationCallback;
        if (animationCallback != null) {
            animationCallback.onAnimationEnd(drawable.drawable);
        }
    }
}
