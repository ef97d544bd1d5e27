// Stand-in for top.defaults.colorpicker.ColorSliderView (com.github.duanhong169:colorpicker), which
// no registry serves: the common part of the brightness and alpha sliders.
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import color.ColorChangeObserver;
import color.ResponseListener;

/**
 * Horizontal slider that follows a bound colour source (the wheel or another slider) and changes
 * one component of its colour, from 0 at the left end to 1 at the right end. A colour set
 * programmatically on the source moves the slider to that colour's value; a change the user makes
 * on the source keeps the slider's value.
 */
public abstract class ColorSliderView extends View implements ResponseListener, ColorChangeObserver {
    public final ArrayList<ColorChangeObserver> observers = new ArrayList<>();
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bar = new RectF();
    public ResponseListener boundSource;
    public int baseColor = Color.WHITE;
    public int currentColor = Color.WHITE;
    public float currentValue = 1f;
    public boolean onlyUpdateOnTouchEventUp;
    public final float selectorRadius;

    public ColorSliderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        float density = context.getResources().getDisplayMetrics().density;
        selectorRadius = 10 * density;
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setStrokeWidth(2 * density);
    }

    /** The component of the colour that the slider shows, 0..1. */
    public abstract float resolveValue(int color);

    /** The base colour with the slider's value applied. */
    public abstract int assembleColor(int base, float value);

    /** Draws under the bar's gradient (the alpha slider draws a checkerboard). */
    public void drawBackground(Canvas canvas, RectF bar) {
    }

    public void bind(ResponseListener source) {
        unbind();
        if (source != null) {
            boundSource = source;
            source.subscribe(this);
            onColor(source.getColor(), false, true);
        }
    }

    public void unbind() {
        if (boundSource != null) {
            boundSource.unsubscribe(this);
            boundSource = null;
        }
    }

    public void setOnlyUpdateOnTouchEventUp(boolean onlyUpdateOnTouchEventUp) {
        this.onlyUpdateOnTouchEventUp = onlyUpdateOnTouchEventUp;
    }

    /** Told by the bound source of each change of its colour. */
    @Override
    public void onColor(int color, boolean fromUser, boolean shouldPropagate) {
        baseColor = color;
        if (!fromUser && shouldPropagate) {
            currentValue = resolveValue(color);
        }
        currentColor = assembleColor(color, currentValue);
        updateShader();
        invalidate();
        // Changes that come from the source are always passed on; only the slider's own drags
        // wait for the touch to end when onlyUpdateOnTouchEventUp is set.
        notifyObservers(currentColor, fromUser, shouldPropagate);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float barHeight = Math.max(1f, h - getPaddingTop() - getPaddingBottom()) / 3f;
        float centerY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        bar.set(getPaddingLeft() + selectorRadius, centerY - barHeight / 2f,
                w - getPaddingRight() - selectorRadius, centerY + barHeight / 2f);
        updateShader();
    }

    public void updateShader() {
        if (bar.width() > 0) {
            barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0,
                    assembleColor(baseColor, 0f), assembleColor(baseColor, 1f), Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bar.width() <= 0) {
            return;
        }
        drawBackground(canvas, bar);
        float corner = bar.height() / 2f;
        canvas.drawRoundRect(bar, corner, corner, barPaint);
        float x = bar.left + currentValue * bar.width();
        float y = bar.centerY();
        selectorPaint.setColor(Color.BLACK);
        canvas.drawCircle(x, y, selectorRadius, selectorPaint);
        selectorPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, selectorRadius - selectorPaint.getStrokeWidth(), selectorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || bar.width() <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                slideTo(event.getX());
                if (!onlyUpdateOnTouchEventUp) {
                    notifyObservers(currentColor, true, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                slideTo(event.getX());
                notifyObservers(currentColor, true, true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public void slideTo(float x) {
        currentValue = Math.max(0f, Math.min(1f, (x - bar.left) / bar.width()));
        currentColor = assembleColor(baseColor, currentValue);
        invalidate();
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
