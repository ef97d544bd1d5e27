/*
 * Rotates from a given start angle to 180 degrees about the view's centre (pivot type 1 is
 * relative to self, at 0.5, 0.5). Once the owner's arrowAnimating flag is set, it stops and pins
 * the arrow at 180 or 0 degrees, depending on reverse.
 */
package app.ui;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public final class ExpandRotateAnimation extends RotateAnimation {
    public final IntercomListFragment owner;
    public final boolean reverse;

    public ExpandRotateAnimation(IntercomListFragment owner, float startAngle, boolean reverse) {
        super(startAngle, 180.0f, 1, 0.5f, 1, 0.5f);
        this.owner = owner;
        this.reverse = reverse;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation transformation) {
        IntercomListFragment owner = this.owner;
        if (owner.arrowAnimating) {
            owner.arrowView.setRotation(this.reverse ? 180.0f : 0.0f);
            owner.arrowView.clearAnimation();
        } else {
            super.applyTransformation(interpolatedTime, transformation);
        }
    }
}
