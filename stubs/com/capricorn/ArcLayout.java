// Stand-in for com.capricorn.ArcLayout (the "ArcMenu" widget by Capricorn), which no registry
// serves: lays its children out on an arc around its centre when expanded, stacked at the centre
// when collapsed.
package com.capricorn;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Arc of menu items. Fields: i expanded, h radius, f and g_3 the arc's start and end angle
 * (degrees), c the item size; j is the smallest radius.
 */
public class ArcLayout extends ViewGroup {
    public static int j = 100;
    public boolean i;
    public int h;
    public float f = 270.0f;
    public float g_3 = 360.0f;
    public int c;
    public int childPadding = 5;
    public int layoutPadding = 10;

    public ArcLayout(Context context) {
        this(context, null);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        c = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    /** The frame of an item of the given size whose centre lies at radius and angle from (cx, cy). */
    public static Rect a(int cx, int cy, int radius, float degrees, int size) {
        double x = cx + radius * Math.cos(Math.toRadians(degrees));
        double y = cy + radius * Math.sin(Math.toRadians(degrees));
        return new Rect((int) (x - size / 2), (int) (y - size / 2), (int) (x + size / 2), (int) (y + size / 2));
    }

    /** The radius at which the items just don't overlap, at least j. */
    public static int radiusFor(float arcDegrees, int childCount, int childSize, int childPadding) {
        if (childCount < 2) {
            return j;
        }
        float halfStep = arcDegrees / (childCount - 1) / 2;
        int radius = (int) ((childSize + childPadding) / 2 / Math.sin(Math.toRadians(halfStep)));
        return Math.max(radius, j);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        h = radiusFor(Math.abs(g_3 - f), getChildCount(), c, childPadding);
        int size = h * 2 + c + childPadding + layoutPadding * 2;
        setMeasuredDimension(size, size);
        int spec = MeasureSpec.makeMeasureSpec(c, MeasureSpec.EXACTLY);
        for (int k = 0; k < getChildCount(); k++) {
            getChildAt(k).measure(spec, spec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int radius = i ? h : 0;
        float step = count > 1 ? (g_3 - f) / (count - 1) : 0;
        for (int k = 0; k < count; k++) {
            Rect frame = a(getWidth() / 2, getHeight() / 2, radius, f + k * step, c);
            getChildAt(k).layout(frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    /** Expands or collapses the arc. */
    public void switchState() {
        // Items jump to their new frames at the next layout pass with no animation, while
        // Capricorn's ArcLayout flies each item out and back with a spinning animation.
        i = !i;
        requestLayout();
    }

    public void setArc(float fromDegrees, float toDegrees) {
        f = fromDegrees;
        g_3 = toDegrees;
        requestLayout();
    }
}
