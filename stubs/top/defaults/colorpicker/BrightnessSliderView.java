// Stand-in for top.defaults.colorpicker.BrightnessSliderView (com.github.duanhong169:colorpicker),
// which no registry serves: a slider for the brightness (HSV value) of the bound colour.
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Brightness slider: black at the left end, the bound colour at full brightness at the right end.
 * The bound colour's alpha is kept.
 */
public class BrightnessSliderView extends ColorSliderView {

    public BrightnessSliderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public float resolveValue(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[2];
    }

    @Override
    public int assembleColor(int base, float value) {
        float[] hsv = new float[3];
        Color.colorToHSV(base, hsv);
        hsv[2] = value;
        return Color.HSVToColor(Color.alpha(base), hsv);
    }
}
