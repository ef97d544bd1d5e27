/*
 * Static colour helpers that scale alpha, blend two colours, resolve theme attributes to colours
 * and test brightness.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.resources.ThemeAttributes;

public abstract class ThemeColors {

    /**
     * Multiplies the colour's own alpha by alpha/255: a colour with alpha 128 and alpha 128 gives
     * 128*128/255 = 64.
     */
    public static int withAlpha(final int baseColor, final int alpha) {
        return ColorUtils.setAlphaComponent(baseColor, Color.alpha(baseColor) * alpha / 255);
    }

    /**
     * rgb2's alpha is scaled by factor and drawn over rgb1, so factor 0 returns rgb1 and factor
     * 0.5 draws an opaque rgb2 at alpha 128.
     */
    public static int blendColor(final float factor, final int rgb1, final int rgb2) {
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent
                        (rgb2, Math.round((float) Color.alpha(rgb2) * factor)),
                rgb1);
    }


    public static int resolveThemeColor(Context context, final int identifier, int defaultColor) {
        final TypedValue typedValue = ThemeAttributes.resolveAttr(identifier, context);
        if (typedValue != null) {
            // A non-zero resourceId means the attribute points to a colour resource; otherwise
            // data already holds the colour value.
            return typedValue.resourceId != 0 ?
                    ContextCompat.getColor(context, typedValue.resourceId) : typedValue.data;
        }
        return defaultColor;
    }

    public static int resolveViewThemeColor(final View view, final int attributeId) {
        Context context = view.getContext();
        final TypedValue typedValue = ThemeAttributes.resolveRequiredAttr(view.getContext(), attributeId, view.getClass().getCanonicalName());
        int resId = typedValue.resourceId;
        return (resId != 0)? ContextCompat.getColor(context, resId) : typedValue.data;
    }

    public static boolean isLight(int color) {
        // Colour 0 is never light; other colours count as light when their luminance is above 0.5.
        return (color != 0) && (ColorUtils.calculateLuminance(color) > 0.5);
    }
}
