// Stand-in for top.defaults.colorpicker.AlphaSliderView (com.github.duanhong169:colorpicker), which
// no registry serves: a slider for the alpha (opacity) of the bound colour.
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Alpha slider: transparent at the left end, opaque at the right end, drawn over a checkerboard
 * so the transparency shows.
 */
public class AlphaSliderView extends ColorSliderView {
    public final Paint checkerPaint = new Paint();

    public AlphaSliderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        checkerPaint.setColor(Color.LTGRAY);
    }

    @Override
    public float resolveValue(int color) {
        return Color.alpha(color) / 255f;
    }

    @Override
    public int assembleColor(int base, float value) {
        int alpha = Math.round(value * 255);
        return (alpha << 24) | (base & 0x00FFFFFF);
    }

    @Override
    public void drawBackground(Canvas canvas, RectF bar) {
        float cell = bar.height() / 2f;
        canvas.save();
        canvas.clipRect(bar);
        int column = 0;
        for (float x = bar.left; x < bar.right; x += cell, column++) {
            // One grey cell per column, alternating between the upper and the lower row.
            float top = (column % 2 == 0) ? bar.top : bar.top + cell;
            canvas.drawRect(x, top, x + cell, top + cell, checkerPaint);
        }
        canvas.restore();
    }
}
