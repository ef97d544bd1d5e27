/*
 * Gives animators access to a view's scrim color under the name "circularRevealScrimColor".
 */
package reveal;

import android.util.Property;

/** Animatable property of scrim color for circular reveal animation */
public final class ScrimColorProperty extends Property {
    public static final ScrimColorProperty SCRIM_COLOR =
            new ScrimColorProperty(Integer.class, "circularRevealScrimColor");

    public ScrimColorProperty(final Class type, final String name) {
        super(type, name);
    }

    @Override public Object get(final Object object) {
        // The int color is boxed to an Integer to fit the Property interface.
        return ((RevealableView) object).getCircularRevealScrimColor();
    }

    /**
     * The value is unboxed from Integer, so a null value throws a NullPointerException.
     */
    @Override public void set(final Object object, final Object value) {
        ((RevealableView) object).setCircularRevealScrimColor((Integer) value);
    }
}
