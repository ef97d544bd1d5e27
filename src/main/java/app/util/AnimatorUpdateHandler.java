package app.util;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.graphics.ColorUtils;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.internal.ClippableRoundedCornerLayout;

import app.animation.ColorInterpolator;
import app.widget.SlideSheetBehavior;

/**
 * One animator listener for several targets; mode decides how the target is cast, so a mismatched
 * pair throws ClassCastException.
 */
public final class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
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
            case 1: {
                ((DrawerLayout)this.target).setScrimColor(ColorUtils.setAlphaComponent(-1728053248, ColorInterpolator.interpolate(valueAnimator.getAnimatedFraction(), com.google.android.material.navigation.b_2.a, 0)));
                return;
            }
            case 2: {
                ((DrawerArrowDrawable)this.target).setProgress((float)valueAnimator.getAnimatedValue());
                return;
            }
            case 3: {
                final float floatValue = (float)valueAnimator.getAnimatedValue();
                ((com.google.android.material.internal.f_2)this.target).a(floatValue);
                return;
            }
            case 4: {
                final com.google.android.material.textfield.n_2 delegate = (com.google.android.material.textfield.h)this.target;
                delegate.getClass();
                delegate.d.setAlpha((float)valueAnimator.getAnimatedValue());
                return;
            }
            case 5: {
                final SlideSheetBehavior slideSheetBehavior = (SlideSheetBehavior)this.target;
                slideSheetBehavior.getClass();
                final float floatValue2 = (float)valueAnimator.getAnimatedValue();
                // The float is treated as 0..1; 0.5 gives scrim alpha 127, and the same value is
                // kept as the slide offset.
                slideSheetBehavior.scrimView.setAlpha((int)(255.0f * floatValue2));
                slideSheetBehavior.slideOffset = floatValue2;
                return;
            }
            default: {
                final float floatValue3 = (float)valueAnimator.getAnimatedValue();
                final ClippableRoundedCornerLayout clippableRoundedCornerLayout = (ClippableRoundedCornerLayout)this.target;
                clippableRoundedCornerLayout.a(clippableRoundedCornerLayout.getLeft(), clippableRoundedCornerLayout.getTop(), clippableRoundedCornerLayout.getRight(), clippableRoundedCornerLayout.getBottom(), floatValue3);
                break;
            }
        }
    }
}
