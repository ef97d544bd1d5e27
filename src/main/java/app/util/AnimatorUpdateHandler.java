/*
 * Drives one animated property from a ValueAnimator on every frame; mode chooses which property of
 * target is written, and target must be of the type that mode casts it to. The animator's value
 * type must match as well. Mode 0 needs Integer values, mode 1 reads only the animated fraction,
 * and every other mode needs Float values. A mismatched target or value type fails with
 * ClassCastException on the first frame.
 */
package app.util;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.graphics.ColorUtils;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.internal.ClippableRoundedCornerLayout;
import com.google.android.material.internal.CollapsingTextHelper;

import app.animation.ColorInterpolator;
import app.cardview.drawable.SlideSheetBehavior;

public final class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Chooses the branch in onAnimationUpdate; any value other than 0 to 5 takes the
     * rounded-corner clipping branch.
     */
    public final int mode;
    public final Object target;
    
    public AnimatorUpdateHandler(final Object target, final int mode) {
        this.mode = mode;
        this.target = target;
    }
    
    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        switch (this.mode) {
            case 0: {
                ((View)this.target).setBackgroundColor((int)valueAnimator.getAnimatedValue());
                return;
            }
            // The scrim keeps the RGB of this constant colour and only its alpha changes. That
            // alpha comes from ColorInterpolator.interpolate, given the animated fraction, the
            // constant's own alpha and 0.
            case 1: {
                ((DrawerLayout)this.target).setScrimColor(ColorUtils.setAlphaComponent(-1728053248, ColorInterpolator.interpolate(valueAnimator.getAnimatedFraction(), Color.alpha(-1728053248), 0)));
                return;
            }
            case 2: {
                ((DrawerArrowDrawable)this.target).setProgress((float)valueAnimator.getAnimatedValue());
                return;
            }
            case 3: {
                final float floatValue = (float)valueAnimator.getAnimatedValue();
                ((CollapsingTextHelper)this.target).setExpansionFraction(floatValue);
                return;
            }
            case 4: {
                // the target is the end icon view of a text field
                ((View)this.target).setAlpha((float)valueAnimator.getAnimatedValue());
                return;
            }
            case 5: {
                final SlideSheetBehavior slideSheetBehavior = (SlideSheetBehavior)this.target;
                slideSheetBehavior.getClass();
                final float floatValue2 = (float)valueAnimator.getAnimatedValue();
                // The float is treated as 0..1; 0.5 gives checked icon alpha 127, and the same
                // value is kept as the checked progress.
                slideSheetBehavior.checkedIcon.setAlpha((int)(255.0f * floatValue2));
                slideSheetBehavior.checkedProgress = floatValue2;
                return;
            }
            default: {
                final float floatValue3 = (float)valueAnimator.getAnimatedValue();
                final ClippableRoundedCornerLayout clippableRoundedCornerLayout = (ClippableRoundedCornerLayout)this.target;
                // The layout passes its own current left, top, right and bottom back in, so its
                // bounds stay put and only the corner radius follows the animated value.
                clippableRoundedCornerLayout.updateClipBoundsAndCornerRadius(clippableRoundedCornerLayout.getLeft(), clippableRoundedCornerLayout.getTop(), clippableRoundedCornerLayout.getRight(), clippableRoundedCornerLayout.getBottom(), floatValue3);
                break;
            }
        }
    }
}
