/*
 * Gives an extended button its size and paddings. getFabHeight and getFabWidth return the start
 * and end padding, not a size.
 */
package app.fab;

import android.view.ViewGroup;

/**
 * The size an extended floating action button takes when it is extended: width and height, its
 * start and end padding, and the layout params that give that size.
 */
public interface FabSize {

    int getWidth();

    int getHeight();

    /** Start padding of the extended button. */
    int getFabHeight();

    /** End padding of the extended button. */
    int getFabWidth();

    ViewGroup.LayoutParams createLayoutParams();
}
