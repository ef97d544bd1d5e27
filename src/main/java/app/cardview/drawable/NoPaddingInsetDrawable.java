/*
 * An InsetDrawable that reports no padding and returns -1 for its minimum width and height. It
 * insets the wrapped drawable's bounds without adding padding or a minimum size of its own.
 */
package app.cardview.drawable;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

public final class NoPaddingInsetDrawable extends InsetDrawable {
    public NoPaddingInsetDrawable(Drawable drawable, int insetLeft, int insetTop, int insetRight, int insetBottom) {
        super(drawable, insetLeft, insetTop, insetRight, insetBottom);
    }

    @Override public final boolean getPadding(Rect padding) {
        return false;
    }

    @Override public final int getMinimumWidth() {
        return -1;
    }

    @Override public final int getMinimumHeight() {
        return -1;
    }
}
