/*
 * Builds a vertical color picker from a color wheel, optional brightness and alpha sliders, and an
 * optional row of preset swatches. The stages form a chain: brightness binds to the wheel, and
 * alpha binds to brightness when present, otherwise to the wheel. Observers subscribe through this
 * view to the last stage, held in activeSlider, and are also kept in colorListeners so
 * updateActiveSlider can move them when a slider is added or removed. onMeasure sizes the wheel as
 * a square that fits both the width and the height left over.
 */
package de.solnotia.intercomlib.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.adapter.ActionClickListener;

import color.ColorChangeObserver;
import color.ResponseListener;

import com.fenbevik.fenbevik.R;

import java.util.ArrayList;

import styles.Styleable;

import top.defaults.colorpicker.AlphaSliderView;
import top.defaults.colorpicker.BrightnessSliderView;
import top.defaults.colorpicker.ColorWheelView;

public class CustomColorPickerView extends LinearLayout implements ResponseListener
{

    public final ColorWheelView colorWheel;
    /**
     * Every observer subscribed through this view, replayed onto each new active stage; the list
     * allows duplicates, and remove drops only the first match.
     */
    public final ArrayList colorListeners;
    /**
     * Last stage of the chain; getColor, subscribe and unsubscribe all delegate to it. It is null
     * only until the first updateActiveSlider call inside the constructor.
     */
    public View activeSlider;
    public final int sliderHeight;
    public final int sliderMargin;
    public int swatchSize;
    public final int swatchPadding;
    public BrightnessSliderView brightnessSlider;

    public AlphaSliderView alphaSlider;
    public LinearLayout predefinedColorsLayout;
    public boolean onlyUpdateOnTouchEventUp;

    public CustomColorPickerView(final Context context, @Nullable final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CustomColorPickerView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        colorListeners = new ArrayList();
        setOrientation(VERTICAL);
        // Indexes 0, 1 and 2 are read with defaults false, true and false, so by default the
        // brightness slider is shown and the alpha slider is not.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, Styleable.ColorPickerView);
        boolean initialAlphaMinimumValue = styledAttrs.getBoolean(0, false);
        boolean initialBrightnessMinimumValue = styledAttrs.getBoolean(1, true);
        onlyUpdateOnTouchEventUp = styledAttrs.getBoolean(2, false);
        styledAttrs.recycle();
        colorWheel = new ColorWheelView(context, null);
        Resources res = getResources();
        float density = res.getDisplayMetrics().density;
        // At density 2.0 this gives padding 16px, slider margin 32px, slider height 48px and
        // swatch margins 10px.
        int padding = (int) (8.0F * density);
        sliderMargin = 2 * padding;
        sliderHeight = (int) (24.0F * density);
        swatchSize = sliderHeight;
        swatchPadding = (int) (5.0F * density);
        addView(colorWheel, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Brightness is set up before alpha so that, when both are enabled, alpha binds to the
        // brightness slider rather than to the wheel.
        setEnabledBrightness(initialBrightnessMinimumValue);
        setEnabledAlpha(initialAlphaMinimumValue);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(context.getResources().getColor(R.color.cell_background_color));
    }

    // moves the registered observers to the last enabled slider, or to the wheel if there is none
    public final void updateActiveSlider()
    {
        // Observers are detached from the old stage first, so none stays subscribed to two stages;
        // this is skipped on the first call, when there is no stage yet.
        if (activeSlider != null)
        {
            for (Object listener : colorListeners)
            {
                ColorChangeObserver colorChangeObserver = (ColorChangeObserver) listener;
                ((ResponseListener) activeSlider).unsubscribe(colorChangeObserver);
            }
        }

        colorWheel.setOnlyUpdateOnTouchEventUp(false);
        if (brightnessSlider != null)
        {
            brightnessSlider.setOnlyUpdateOnTouchEventUp(false);
        }

        if (alphaSlider != null)
        {
            alphaSlider.setOnlyUpdateOnTouchEventUp(false);
        }

        // Alpha wins over brightness, and brightness over the wheel, because each later stage is
        // bound to the one before it.
        if (brightnessSlider == null && alphaSlider == null)
        {
            activeSlider = colorWheel;
            colorWheel.setOnlyUpdateOnTouchEventUp(onlyUpdateOnTouchEventUp);
        }
        else if (alphaSlider != null)
        {
            activeSlider = alphaSlider;
            alphaSlider.setOnlyUpdateOnTouchEventUp(onlyUpdateOnTouchEventUp);
        }
        else
        {
            activeSlider = brightnessSlider;
            brightnessSlider.setOnlyUpdateOnTouchEventUp(onlyUpdateOnTouchEventUp);
        }

        if (colorListeners != null)
        {
            for (Object listener : colorListeners)
            {
                ColorChangeObserver colorChangeObserver = (ColorChangeObserver) listener;
                ((ResponseListener) activeSlider).subscribe(colorChangeObserver);
                // Each re-subscribed observer is also handed the new stage's current color at
                // once.
                int color = ((ResponseListener) activeSlider).getColor();
                colorChangeObserver.onColor(color, false, true);
            }
        }

    }

    @Override
    public int getColor()
    {
        return ((ResponseListener) activeSlider).getColor();
    }

    @Override
    public final void subscribe(ColorChangeObserver observer)
    {
        ((ResponseListener) activeSlider).subscribe(observer);
        colorListeners.add(observer);
    }

    @Override
    public final void unsubscribe(ColorChangeObserver observer)
    {
        ((ResponseListener) activeSlider).unsubscribe(observer);
        colorListeners.remove(observer);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int desiredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int childMargin = swatchPadding;
        int swatchTotalHeight;
        int heightWithoutPadding;
        if (predefinedColorsLayout != null)
        {
            // Here swatchTotalHeight holds the swatch count and heightWithoutPadding the inner
            // width; the count is at least one because the row is only built for a non-empty
            // array.
            swatchTotalHeight = predefinedColorsLayout.getChildCount();
            heightWithoutPadding = desiredWidth - (getPaddingLeft() + getPaddingRight());
            int widthWithoutChildren = swatchTotalHeight * childMargin * 2;
            // This is each swatch's width plus its top and bottom margins, which makes the
            // swatches square: an inner width of 1048 with 4 swatches and 10px margins gives (1048
            // - 80) / 4 + 20 = 262.
            swatchSize = (heightWithoutPadding - widthWithoutChildren) / swatchTotalHeight + 2 * childMargin;
            ViewGroup.LayoutParams params = predefinedColorsLayout.getLayoutParams();
            // The row height is changed on the existing params object, so super.onMeasure measures
            // the row at the new height in this same pass.
            params.height = swatchSize;
            predefinedColorsLayout.setLayoutParams(params);
        }

        // The names are reused: swatchTotalHeight is now the inner height, and
        // heightWithoutPadding starts as that plus the horizontal padding, then loses the swatch
        // row and each slider with its two margins.
        swatchTotalHeight = desiredHeight - (getPaddingTop() + getPaddingBottom());
        heightWithoutPadding = getPaddingLeft() + getPaddingRight() + swatchTotalHeight;
        if (predefinedColorsLayout != null)
        {
            heightWithoutPadding -= childMargin * 4 + swatchSize;
        }

        if (brightnessSlider != null)
        {
            heightWithoutPadding -= sliderMargin + sliderHeight + sliderMargin;
        }

        if (alphaSlider != null)
        {
            heightWithoutPadding -= sliderMargin + sliderHeight + sliderMargin;
        }

        // The side is capped by the width. For 1080 by 1920 with 16px padding and only brightness
        // at density 2.0: 1888 + 32 - 112 = 1808, capped to 1080, giving a wheel of 1048 and a
        // height of 1048 + 32 + 112 = 1192.
        heightWithoutPadding = Math.min(desiredWidth, heightWithoutPadding);
        int desiredWidthWithoutPadding = heightWithoutPadding - (getPaddingLeft() + getPaddingRight());
        int desiredHeightWithoutPadding = desiredWidthWithoutPadding + (getPaddingTop() + getPaddingBottom());
        if (predefinedColorsLayout != null)
        {
            desiredHeightWithoutPadding += childMargin * 4 + swatchSize;
        }

        if (brightnessSlider != null)
        {
            desiredHeightWithoutPadding += sliderMargin + sliderHeight + sliderMargin;
        }

        if (alphaSlider != null)
        {
            desiredHeightWithoutPadding += sliderMargin + sliderHeight + sliderMargin;
        }

        desiredWidth = View.MeasureSpec.makeMeasureSpec(heightWithoutPadding, View.MeasureSpec.getMode(widthMeasureSpec));
        desiredHeight = View.MeasureSpec.makeMeasureSpec(desiredHeightWithoutPadding, View.MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(desiredWidth, desiredHeight);
    }

    public void setInitialColor(int initialColor)
    {
        colorWheel.setColor(initialColor, true);
    }

    public void setPredefinedColors(int[] predefinedColors)
    {
        // Only the first non-empty array builds a row; later calls are ignored while the row
        // exists, and null or empty arrays do nothing.
        if (predefinedColors != null && predefinedColors.length > 0 && predefinedColorsLayout == null)
        {
            predefinedColorsLayout = new LinearLayout(getContext());
            predefinedColorsLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sliderHeight));
            predefinedColorsLayout.setOrientation(HORIZONTAL);
            predefinedColorsLayout.setGravity(Gravity.CENTER);
            for (int i = 0; i < predefinedColors.length; ++i)
            {
                View color = new View(getContext());
                LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
                params.setMargins(swatchPadding, swatchPadding, swatchPadding, swatchPadding);
                color.setLayoutParams(params);
                color.setBackgroundColor(predefinedColors[i]);
                // The click handling receives the swatch index, the picker and the whole array.
                color.setOnClickListener(new ActionClickListener(i, 1, this, predefinedColors));
                predefinedColorsLayout.addView(color);
            }

            // Inserted at index 1, directly under the wheel; views already there, such as the
            // brightness slider, move down.
            addView(predefinedColorsLayout, 1);
        }
    }

    public void setEnabledBrightness(boolean enabledBrightness)
    {
        if (enabledBrightness)
        {
            if (brightnessSlider == null)
            {
                brightnessSlider = new BrightnessSliderView(getContext(), null, 0, 0);
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, sliderHeight);
                params.topMargin = sliderMargin;
                // Index 1 puts brightness directly under the wheel and above the alpha slider,
                // which is always appended last.
                addView(brightnessSlider, 1, params);
            }

            brightnessSlider.bind(colorWheel);
        }
        else if (brightnessSlider != null)
        {
            brightnessSlider.unbind();
            removeView(brightnessSlider);
            brightnessSlider = null;
        }

        updateActiveSlider();
        // Alpha is rebound because its input changed: to the new brightness slider, or back to the
        // wheel after brightness is removed. This runs updateActiveSlider a second time.
        if (alphaSlider != null)
        {
            setEnabledAlpha(true);
        }
    }

    public void setEnabledAlpha(boolean enabledAlpha)
    {
        if (enabledAlpha)
        {
            if (alphaSlider == null)
            {
                alphaSlider = new AlphaSliderView(getContext(), null, 0, 0);
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, sliderHeight);
                params.topMargin = sliderMargin;
                addView(alphaSlider, params);
            }

            ResponseListener responseListener;
            if (brightnessSlider == null)
            {
                responseListener = colorWheel;
            }
            else
            {
                responseListener = brightnessSlider;
            }

            alphaSlider.bind(responseListener);
        }
        else if (alphaSlider != null)
        {
            alphaSlider.unbind();
            removeView(alphaSlider);
            alphaSlider = null;
        }

        updateActiveSlider();
    }

    public void setOnlyUpdateOnTouchEventUp(boolean onlyUpdate)
    {
        onlyUpdateOnTouchEventUp = onlyUpdate;
        // Reapplying moves the flag to the active stage; it also re-subscribes every observer and
        // sends each one the current color.
        updateActiveSlider();
    }

}
