/*
 * Gives animators access to a view's reveal info under the name "circularReveal".
 */
package reveal;

import android.util.Property;

/** Animatable property of CircularRevealInfo for circular reveal animation */
public final class RevealInfoProperty extends Property {
    public static final RevealInfoProperty CIRCULAR_REVEAL =
            new RevealInfoProperty(CircularRevealInfo.class, "circularReveal");

    public RevealInfoProperty(final Class type, final String name) {
        super(type, name);
    }

    /**
     * The target must implement RevealableView, otherwise the cast throws a ClassCastException.
     */
    @Override public Object get(final Object object) {
        return ((RevealableView) object).getRevealInfo();
    }

    /**
     * The value must be a CircularRevealInfo, such as the result of RevealEvaluator.
     */
    @Override public void set(final Object object, final Object value) {
        ((RevealableView) object).setRevealInfo((CircularRevealInfo) value);

    }
}
