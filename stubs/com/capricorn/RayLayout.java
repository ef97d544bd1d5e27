// Stand-in for com.capricorn.RayLayout (the "RayMenu" widget by Capricorn), which no registry
// serves: lays its children out in a row when expanded, stacked under the control when collapsed.
package com.capricorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Row of menu items. Fields: f expanded, c the item size, d the gap between items, e the width of
 * the control area at the left, under which the items gather when collapsed.
 */
public class RayLayout extends ViewGroup {
    public boolean f;
    public int c;
    public int d;
    public int e;

    public RayLayout(Context context) {
        this(context, null);
    }

    public RayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        c = (int) (40 * density);
        d = (int) (8 * density);
        e = (int) (56 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int width = e + d + count * (c + d);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), c);
        int spec = MeasureSpec.makeMeasureSpec(c, MeasureSpec.EXACTLY);
        for (int k = 0; k < count; k++) {
            getChildAt(k).measure(spec, spec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int k = 0; k < getChildCount(); k++) {
            int left = f ? (d + c) * k + e + d : (e - c) / 2;
            getChildAt(k).layout(left, 0, left + c, c);
        }
    }

    /** Expands or collapses the row. */
    public void switchState() {
        // The row jumps to its new layout at the next layout pass with no animation, while
        // Capricorn's RayLayout slides its items out and back.
        f = !f;
        requestLayout();
    }
}
