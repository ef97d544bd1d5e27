/*
 * Static helpers that resolve attributes of a context's current theme: the optional lookup returns
 * null when an attribute is unset, and the required lookup turns that null into an exception
 * naming the component.
 */
package app.resources;

import android.content.Context;
import android.util.TypedValue;

/**
 * Looks up attributes of the current theme.
 */
public final class ThemeAttributes {

    /**
     * Private, so the class cannot be instantiated; only its static methods are used.
     */
    private ThemeAttributes() {
    }

    /** The value of a theme attribute, or null when the theme does not set it. */
    public static TypedValue resolveAttr(int attributeId, Context context) {
        TypedValue typedValue = new TypedValue();
        // The true argument resolves references, so an attribute that points to another resource
        // yields that resource's final value.
        if (context.getTheme().resolveAttribute(attributeId, typedValue, true)) {
            return typedValue;
        }
        return null;
    }

    /**
     * The value of a theme attribute that the given component needs; a theme without it is an
     * error.
     */
    public static TypedValue resolveRequiredAttr(Context context, int attributeId, String componentName) {
        TypedValue typedValue = resolveAttr(attributeId, context);
        if (typedValue == null) {
            // The message names the component and the attribute's full resource name, so the
            // missing theme entry can be found.
            throw new IllegalArgumentException(String.format(
                    "%1$s requires a value for the %2$s attribute to be set in your app theme.",
                    componentName, context.getResources().getResourceName(attributeId)));
        }
        return typedValue;
    }
}
