/*
 * Builds a popup in code, each time showPopup runs, from the public option fields set beforehand.
 * The picker reports colour changes both to this popup, which mirrors them in the indicator and
 * hex text and in currentColor, and to the callback. OK and Cancel go through separate click
 * handlers. Dismissal ends with clearTarget on the callback, except when the window is being
 * replaced by a new showPopup.
 */
package de.solnotia.intercomlib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import app.ui.ActionClickListener4;
import app.ui.ClickDispatcher;
import color.ColorChangeObserver;
import peripheral.ColorPickerCallback;

/**
 * Popup with a {@link CustomColorPickerView} (wheel, optional brightness and alpha sliders,
 * optional preset swatches), an optional colour indicator and hex value, and Cancel/OK buttons.
 * The caller sets the public fields, then calls {@link #showPopup}; OK hands the picked colour to
 * the callback, and the end of the popup lets the callback drop its reference to it.
 */
public class ColorPickerPopup implements ColorChangeObserver, PopupWindow.OnDismissListener {
    /**
     * Starting colour handed to the picker on each show.
     */
    public int initialColor = Color.WHITE;
    // The colour shown now; kept so a rebuilt screen can reopen the popup with it.
    public int currentColor = Color.WHITE;
    /**
     * The four option flags are read only in showPopup, so changing them later takes effect on the
     * next show.
     */
    public boolean enableBrightness = true;
    public boolean enableAlpha;
    public boolean showIndicator = true;
    public boolean showHex = true;
    public int[] predefinedColors;
    public PopupWindow popup;
    public ColorPickerCallback callback;
    /**
     * Created by showPopup and null before the first show, which is why onColor checks both.
     */
    public View indicator;
    public TextView hexText;

    public void showPopup(Context context, View anchor, ColorPickerCallback callback) {
        if (popup != null) {
            // A popup shown again (after its screen was rebuilt) replaces the old window without
            // ending the caller's hold on this popup.
            popup.setOnDismissListener(null);
            popup.dismiss();
        }
        this.callback = callback;
        float density = context.getResources().getDisplayMetrics().density;
        // Example: at density 2.0 this padding is 16 px, and the value row's sides get 32 px.
        int padding = (int) (8 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(context.getResources().getColor(R.color.cell_background_color));

        CustomColorPickerView picker = new CustomColorPickerView(context, null);
        picker.setEnabledBrightness(enableBrightness);
        picker.setEnabledAlpha(enableAlpha);
        picker.setPredefinedColors(predefinedColors);
        picker.setInitialColor(initialColor);
        layout.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout valueRow = new LinearLayout(context);
        valueRow.setOrientation(LinearLayout.HORIZONTAL);
        valueRow.setGravity(Gravity.CENTER_VERTICAL);
        valueRow.setPadding(padding * 2, 0, padding * 2, 0);
        indicator = new View(context);
        // 24 dp square, for example 48 × 48 px at density 2.0.
        int indicatorSize = (int) (24 * density);
        valueRow.addView(indicator, new LinearLayout.LayoutParams(indicatorSize, indicatorSize));
        hexText = new TextView(context);
        hexText.setPadding(padding, 0, padding, 0);
        valueRow.addView(hexText);
        indicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        hexText.setVisibility(showHex ? View.VISIBLE : View.GONE);
        // When both are hidden the row is left out entirely, so it takes no empty height.
        if (showIndicator || showHex) {
            layout.addView(valueRow);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(R.string.common_cancel);
        cancel.setOnClickListener(new ClickDispatcher(this, 8));
        Button ok = new Button(context);
        ok.setText(R.string.common_ok);
        // The OK handler gets this popup, the callback and the picker, so it can read the picked
        // colour.
        ok.setOnClickListener(new ActionClickListener4(this, callback, picker, 2));
        buttons.addView(cancel);
        buttons.addView(ok);
        layout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The callback follows the colour while the user picks; this popup updates its indicator.
        picker.subscribe(this);
        if (callback != null) {
            picker.subscribe(callback);
        }
        // Shows the picker's starting colour in the indicator and hex text, and sets currentColor,
        // before any change arrives.
        onColor(picker.getColor(), false, false);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 90% of the shorter screen side, so the width is the same in both orientations. Example:
        // 1080 × 1920 gives 972 px.
        int width = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.9f);
        // Focusable, so the popup takes key input such as back.
        popup = new PopupWindow(layout, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable with outside touch on lets a tap outside close the popup.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        popup.setElevation(10 * density);
        popup.setOnDismissListener(this);
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onColor(int color, boolean fromUser, boolean shouldPropagate) {
        currentColor = color;
        if (indicator != null) {
            indicator.setBackgroundColor(color);
        }
        if (hexText != null) {
            // Alpha comes first and the value is uppercase. Example: opaque red (0xFFFF0000, a
            // negative int) prints as "#FFFF0000".
            hexText.setText(String.format("#%08X", color));
        }
    }

    @Override
    public void onDismiss() {
        if (callback != null) {
            // Runs for any dismissal that reaches this listener; showPopup unhooks it before
            // replacing the window, so a reshow does not clear the target.
            callback.clearTarget();
        }
    }
}
