// Stand-in for the RotateAndTranslateAnimation of Capricorn's ArcMenu/RayMenu widget, which no
// registry serves: moves a menu item by a delta while spinning it about its centre.
package app.anim;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view from where it stands by (toXDelta, toYDelta) pixels while it turns from
 * fromDegrees to 720 degrees about its own centre.
 */
public class RotateTranslateAnimation extends Animation {
    private static final float TO_DEGREES = 720.0f;

    private final float toXDelta;
    private final float toYDelta;
    private final float fromDegrees;
    private float pivotX;
    private float pivotY;

    /**
     * Only the end deltas and the start angle are taken: the item always starts from its own place
     * and always ends at 720 degrees, whereas Capricorn's RotateAndTranslateAnimation takes a
     * start and an end for both deltas and for the angle.
     */
    public RotateTranslateAnimation(float toXDelta, float toYDelta, float fromDegrees) {
        this.toXDelta = toXDelta;
        this.toYDelta = toYDelta;
        this.fromDegrees = fromDegrees;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        pivotX = width * 0.5f;
        pivotY = height * 0.5f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = fromDegrees + (TO_DEGREES - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        matrix.setRotate(degrees, pivotX, pivotY);
        matrix.postTranslate(toXDelta * interpolatedTime, toYDelta * interpolatedTime);
    }
}
