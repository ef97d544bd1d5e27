/*
 * Animator listener that calls DialogUtils.animateColor with the stored view, start coordinates
 * and true once an animation ends, but only when hideWhenDone is false. With hideWhenDone true,
 * the end of the animation triggers nothing.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

public final class HideOnAnimationEnd extends AnimatorListenerAdapter {
    public final Context context;
    public final boolean hideWhenDone;
    public final View view;
    public final int startX;
    public final int startY;

    public HideOnAnimationEnd(Context context, View view, int startX, int startY, boolean hideWhenDone) {
        this.hideWhenDone = hideWhenDone;
        this.view = view;
        this.startX = startX;
        this.startY = startY;
        this.context = context;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (!this.hideWhenDone) {
            DialogUtils.animateColor(this.context, this.view, this.startX, this.startY, true);
        }
    }
}
