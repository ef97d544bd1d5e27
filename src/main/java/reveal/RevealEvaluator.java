/*
 * Lets an animator move a circular reveal smoothly. A shared INSTANCE computes each frame's center
 * and radius by linear interpolation.
 */
package reveal;

import android.animation.TypeEvaluator;

/** Interpolates between two CircularRevealInfo values, reusing one result instance. */
public final class RevealEvaluator implements TypeEvaluator {
    public static final RevealEvaluator INSTANCE = new RevealEvaluator();

    public final CircularRevealInfo scratch = new CircularRevealInfo();

    @Override public final Object evaluate(float t, Object beginVal, Object endVal) {
        CircularRevealInfo begin = (CircularRevealInfo) beginVal;
        CircularRevealInfo end = (CircularRevealInfo) endVal;

        float inverse = 1.0F - t;
        // Example: t = 0.25, begin centerX 0 and end centerX 100 give 100 × 0.25 + 0 × 0.75 = 25.
        float centerX = end.centerX * t + begin.centerX * inverse;
        float centerY = end.centerY * t + begin.centerY * inverse;
        float radius = t * end.radius + inverse * begin.radius;

        // Every call returns the same scratch object, so a caller must copy the values before the
        // next evaluate call overwrites them.
        CircularRevealInfo result = scratch;
        result.centerX = centerX;
        result.centerY = centerY;
        result.radius = radius;

        return result;
    }
}
