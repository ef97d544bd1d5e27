/*
 * Drives the linear indeterminate progress animation. A repeating 1800 ms main animator sweeps
 * fraction from 0 to 1 through FRACTION_PROPERTY. continueAnimator swaps in a one-shot end
 * animator that carries the current fraction to 1, after which AnimationEndListener notifies
 * animationCallback. Both animators are created on the first startAnimator call, so
 * continueAnimator does nothing before that. Starting and resetting both put the first indicator
 * colour, at the drawable's alpha, into the first two colour slots.
 */
package app.progress.indeterminate;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.animation.Interpolator;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimationUtilsCompat;

import com.fenbevik.fenbevik.R;
import com.google.android.material.progressindicator.LinearProgressIndicatorSpec;

import listener.AnimatorCallbackAdapter;
import property.FloatProperty;
import app.theme.ThemeColors;

public final class IndeterminateDelegate extends DrawingDelegate {
    public static final int[] LINE_HEAD_DELAYS = {533, 567, 850, 750};
    public static final int[] LINE_TAIL_DELAYS = {1267, 1000, 333, 0};

    public static final FloatProperty FRACTION_PROPERTY = new FloatProperty("animationFraction", 8, Float.class);

    public final Interpolator[] interpolators;
    public ObjectAnimator mainAnimator;
    public ObjectAnimator endAnimator;
    public int activeSegment = 0;
    /**
     * Set by setAnimationCallback, cleared by clearCallback, and read by AnimationEndListener when
     * the end animator finishes.
     */
    public Animatable2Compat.AnimationCallback animationCallback = null;
    public final LinearProgressIndicatorSpec spec;
    public boolean started;
    /**
     * The current animation position, used by continueAnimator to work out how much time is left.
     */
    public float fraction;

    public IndeterminateDelegate(Context context, LinearProgressIndicatorSpec spec) {
        super(2);
        this.spec = spec;
        interpolators = new Interpolator[]{AnimationUtilsCompat.loadInterpolator(context, R.anim.linear_indeterminate_line1_head_interpolator), AnimationUtilsCompat.loadInterpolator(context, R.anim.linear_indeterminate_line1_tail_interpolator), AnimationUtilsCompat.loadInterpolator(context, R.anim.linear_indeterminate_line2_head_interpolator), AnimationUtilsCompat.loadInterpolator(context, R.anim.linear_indeterminate_line2_tail_interpolator)};
    }

    @Override
    public final void cancelAnimator() {
        Animator objectAnimator = this.mainAnimator;
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
    }

    @Override
    public final void clearCallback() {
        animationCallback = null;
    }

    @Override
    public final void continueAnimator() {
        Animator objectAnimator = this.endAnimator;
        // Acts only when the end animator exists and is idle. The main animator is cancelled first
        // so that only one animator drives fraction at a time.
        if (objectAnimator != null && !objectAnimator.isRunning()) {
            cancelAnimator();
            // If the drawable is not visible, the main animator stays cancelled and no end run
            // starts.
            if (drawable.isVisible()) {
                endAnimator.setFloatValues(new float[]{fraction, 1.0f});
                // The remaining time scales with the distance left: at fraction 0.25 the end run
                // lasts 0.75 × 1800 = 1350 ms.
                endAnimator.setDuration((long) ((1.0f - fraction) * 1800.0f));
                endAnimator.start();
            }
        }
    }

    @Override
    public final void resetColors() {
        activeSegment = 0;
        int withAlpha = ThemeColors.withAlpha(spec.indicatorColors[0], drawable.alpha);
        int[] iArr = colors;
        iArr[0] = withAlpha;
        iArr[1] = withAlpha;
    }

    @Override
    public final void setAnimationCallback(IndicatorAnimationCallback callback) {
        animationCallback = callback;
    }

    @Override
    public final void startAnimator() {
        // Each animator is built once on first use and reused by later calls.
        if (mainAnimator == null) {
            ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this, FRACTION_PROPERTY, 0.0f, 1.0f);
            mainAnimator = ofFloat;
            ofFloat.setDuration(1800);
            // A null interpolator makes ValueAnimator run linearly; any shaping comes from the
            // loaded interpolators instead.
            mainAnimator.setInterpolator(null);
            // -1 is ValueAnimator.INFINITE, so the main sweep loops until it is cancelled.
            mainAnimator.setRepeatCount(-1);
            mainAnimator.addListener(new AnimatorCallbackAdapter(this, 11));
        }
        if (endAnimator == null) {
            // Only an end value is given, but continueAnimator sets both start and end values
            // before each run.
            ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(this, FRACTION_PROPERTY, 1.0f);
            endAnimator = ofFloat2;
            ofFloat2.setDuration(1800);
            endAnimator.setInterpolator(null);
            endAnimator.addListener(new AnimationEndListener(this));
        }

        activeSegment = 0;
        // Same colour setup as resetColors. Only slots 0 and 1 are written, so colors must hold at
        // least two entries.
        int withAlpha = ThemeColors.withAlpha(spec.indicatorColors[0], drawable.alpha);
        int[] iArr = colors;
        iArr[0] = withAlpha;
        iArr[1] = withAlpha;
        mainAnimator.start();
    }

}
