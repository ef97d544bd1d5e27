/*
 * Exposes stored and measured dimensions and layout parameters, letting sizing code choose which
 * to use.
 */
package app.widget;

/**
 * Gives the size an extended floating action button should take (its own stored size, or the
 * wrapped or measured size it falls back to).
 */
public interface MeasureProvider {
    int getWidth();

    int getHeight();

    int getMeasuredWidth();

    int getMinHeight();

    android.view.ViewGroup.LayoutParams createLayoutParams();
}
