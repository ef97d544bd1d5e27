// Stand-in for com.google.android.material.internal.ClippableRoundedCornerLayout of Material
// 1.8+ (not in the served Material 1.4.0): a FrameLayout whose content is clipped to a rounded
// rectangle that can be animated.
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ClippableRoundedCornerLayout extends FrameLayout {

    private Path path;
    private float cornerRadius;

    public ClippableRoundedCornerLayout(Context context) {
        super(context);
    }

    public ClippableRoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClippableRoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (path == null) {
            super.dispatchDraw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

    /** Draws the content again without clipping. */
    public void resetClipBoundsAndCornerRadius() {
        path = null;
        cornerRadius = 0f;
        invalidate();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /** Clips the content to the given bounds (in the layout's own coordinates) and radius. */
    public void updateClipBoundsAndCornerRadius(float left, float top, float right, float bottom, float cornerRadius) {
        updateClipBoundsAndCornerRadius(new RectF(left, top, right, bottom), cornerRadius);
    }

    public void updateClipBoundsAndCornerRadius(RectF rectF, float cornerRadius) {
        if (path == null) {
            path = new Path();
        }
        this.cornerRadius = cornerRadius;
        path.reset();
        path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        path.close();
        invalidate();
    }
}
