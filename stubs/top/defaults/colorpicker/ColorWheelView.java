// Stand-in for top.defaults.colorpicker.ColorWheelView (com.github.duanhong169:colorpicker), which
// no registry serves: a hue/saturation wheel that draws itself, follows touch and reports the
// picked colour to its observers.
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import color.ColorChangeObserver;
import color.ResponseListener;

/**
 * Colour wheel: the angle gives the hue, the distance from the centre the saturation. The
 * colour set with {@link #setColor} is kept whole (brightness and alpha too) until the user
 * touches the wheel; a touched colour is fully bright and opaque.
 */
public class ColorWheelView extends View implements ResponseListener {
    public final ArrayList<ColorChangeObserver> observers = new ArrayList<>();
    public final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float centerX, centerY, radius;
    public float hue, saturation;
    public int currentColor = Color.WHITE;
    public boolean onlyUpdateOnTouchEventUp;
    public final float selectorRadius;

    public ColorWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        selectorRadius = 8 * density;
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setStrokeWidth(2 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A square as large as the space allows.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = height;
        }
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = (w - getPaddingLeft() - getPaddingRight()) / 2f + getPaddingLeft();
        centerY = (h - getPaddingTop() - getPaddingBottom()) / 2f + getPaddingTop();
        radius = Math.max(0f, Math.min(centerX - getPaddingLeft(), centerY - getPaddingTop()) - selectorRadius);
        if (radius > 0) {
            // Angles run counter-clockwise on screen as the hue rises, so the colours are listed
            // in falling hue order for the clockwise sweep.
            int[] hues = {Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};
            huePaint.setShader(new SweepGradient(centerX, centerY, hues, null));
            saturationPaint.setShader(new RadialGradient(centerX, centerY, radius, Color.WHITE, 0x00FFFFFF,
                    Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(centerX, centerY, radius, huePaint);
        canvas.drawCircle(centerX, centerY, radius, saturationPaint);
        double angle = Math.toRadians(hue);
        float x = (float) (centerX + saturation * radius * Math.cos(angle));
        float y = (float) (centerY - saturation * radius * Math.sin(angle));
        selectorPaint.setColor(Color.BLACK);
        canvas.drawCircle(x, y, selectorRadius, selectorPaint);
        selectorPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, selectorRadius - selectorPaint.getStrokeWidth(), selectorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || radius <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                pick(event.getX(), event.getY());
                if (!onlyUpdateOnTouchEventUp) {
                    notifyObservers(currentColor, true, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                pick(event.getX(), event.getY());
                notifyObservers(currentColor, true, true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Takes hue and saturation from a touch point; points outside the wheel stick to its rim. */
    public void pick(float x, float y) {
        float dx = x - centerX;
        float dy = centerY - y;
        double distance = Math.sqrt(dx * dx + dy * dy);
        saturation = (float) Math.min(1.0, distance / radius);
        float degrees = (float) Math.toDegrees(Math.atan2(dy, dx));
        hue = degrees < 0 ? degrees + 360f : degrees;
        currentColor = Color.HSVToColor(new float[]{hue, saturation, 1f});
        invalidate();
    }

    /**
     * Moves the selector to the colour's hue and saturation and keeps the whole colour.
     * @param shouldPropagate whether bound sliders should take the colour over
     */
    public void setColor(int color, boolean shouldPropagate) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        saturation = hsv[1];
        currentColor = color;
        invalidate();
        if (!onlyUpdateOnTouchEventUp) {
            notifyObservers(color, false, shouldPropagate);
        }
    }

    public void setOnlyUpdateOnTouchEventUp(boolean onlyUpdateOnTouchEventUp) {
        this.onlyUpdateOnTouchEventUp = onlyUpdateOnTouchEventUp;
    }

    public void notifyObservers(int color, boolean fromUser, boolean shouldPropagate) {
        for (ColorChangeObserver observer : new ArrayList<>(observers)) {
            observer.onColor(color, fromUser, shouldPropagate);
        }
    }

    @Override
    public void subscribe(ColorChangeObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void unsubscribe(ColorChangeObserver observer) {
        observers.remove(observer);
    }

    @Override
    public int getColor() {
        return currentColor;
    }
}
