/*
 * Holds constants only. Each attribute array gets a short name, and a view reads its values by the
 * index listed beside the array.
 */
package styles;

import com.fenbevik.fenbevik.R;

/**
 * Attribute sets of the app's custom views (declared in res/values/attrs.xml); the views read
 * them by index, in the order of the attribute names.
 */
public final class Styleable {
    /** mleDividerStyle (0), mleInfo (1), mleText (2), mleTitle (3), mleType (4). */
    public static final int[] MENU_LIST_ELEMENT = R.styleable.MenuListElement;
    /** enableAlpha (0), enableBrightness (1), onlyUpdateOnTouchEventUp (2). */
    public static final int[] ColorPickerView = R.styleable.CustomColorPickerView;
    /** ImageLayout reads no attribute of its own. */
    public static final int[] ImageLayout = new int[0];

    /**
     * The private constructor blocks instances, since only the static arrays are used.
     */
    private Styleable() {
    }
}
