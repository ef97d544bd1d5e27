/*
 * Stateless helpers shared by animations; the class cannot be instantiated.
 */
package app.animation;

import android.view.animation.LinearInterpolator;

/**
 * Interpolation helpers for animations: the linear interpolator and the value between two
 * integers (color components, alpha) at a fraction of the animation.
 */
public final class ColorInterpolator {

    public static final LinearInterpolator LINEAR = new LinearInterpolator();

    private ColorInterpolator() {
    }

    /** The value at {@code fraction} (0 gives start, 1 gives end), rounded to an integer. */
    public static int interpolate(float fraction, int start, int end) {
        // Only the offset is rounded. For example, fraction 0.5 from 0 to 255 gives 0 +
        // round(127.5) = 128, and fractions outside 0 to 1 overshoot the range.
        return start + Math.round(fraction * (end - start));
    }
}
