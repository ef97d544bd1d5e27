/*
 * Delegate with one repeating 333 ms animator that sweeps fraction from 0 to 1 through
 * FRACTION_PROPERTY. It has no end animator and no callback, so clearCallback, continueAnimator
 * and setAnimationCallback do nothing. Both resetColors and startAnimator set started, make
 * segment 1 active and fill every colour slot with the first indicator colour at the drawable's
 * alpha.
 */
package app.progress.indeterminate;

import android.animation.Animator;
import android.animation.ObjectAnimator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.progressindicator.LinearProgressIndicatorSpec;

import java.util.Arrays;

import listener.AnimatorCallbackAdapter;
import property.FloatProperty;
import app.theme.ThemeColors;

public final class LinearDeterminateDelegate extends DrawingDelegate {

    public static final FloatProperty FRACTION_PROPERTY = new FloatProperty("animationFraction", 7, Float.class);

    public ObjectAnimator animator;
    public final FastOutSlowInInterpolator interpolator;
    public int activeSegment = 1;
    public final LinearProgressIndicatorSpec spec;
    public boolean started;
    /**
     * Animated value written through FRACTION_PROPERTY while the animator runs.
     */
    public float fraction;

    public LinearDeterminateDelegate(LinearProgressIndicatorSpec spec) {
        super(3);
        this.spec = spec;
        interpolator = new FastOutSlowInInterpolator();
    }

    @Override
    public final void cancelAnimator() {
        Animator animator = this.animator;
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public final void clearCallback() {
    }

    @Override
    public final void continueAnimator() {
    }

    @Override
    public final void resetColors() {
        started = true;
        activeSegment = 1;

        // Fills every slot, unlike IndeterminateDelegate, which sets only the first two.
        Arrays.fill(colors, ThemeColors.withAlpha(spec.indicatorColors[0], drawable.alpha));
    }

    @Override
    public final void setAnimationCallback(IndicatorAnimationCallback callback) {
    }

    @Override
    public final void startAnimator() {
        // Built once on the first start and reused afterwards; cancelAnimator does nothing while
        // it is still null.
        if (animator == null) {
            ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this, FRACTION_PROPERTY, 0.0f, 1.0f);
            animator = ofFloat;
            ofFloat.setDuration(333);
            // A null interpolator gives linear timing, so the FastOutSlowInInterpolator field is
            // not applied to this animator.
            animator.setInterpolator(null);
            // Repeats without end until cancelAnimator stops it.
            animator.setRepeatCount(-1);
            animator.addListener(new AnimatorCallbackAdapter(this, 10));
        }
        started = true;
        activeSegment = 1;

        Arrays.fill(colors, ThemeColors.withAlpha(spec.indicatorColors[0], drawable.alpha));
        animator.start();
    }
}
