/*
 * Opens a color picker for one LED call color of the HIS peripheral: the SIP call color when
 * isLocal is true, otherwise the storey call color at index. It prepares a ColorPickerPopup seeded
 * with that color and the LED_COLORS presets, stores it on the owner fragment, and posts a
 * PopupPostRunnable that shows it on a later pass of the clicked view's message queue.
 */
package app.peripheral.settings;

import android.view.View;

import de.solnotia.intercomlib.view.ColorPickerPopup;

public final class PopupClickListener implements View.OnClickListener {

    public final boolean isLocal;
    public final HisSettingsFragment owner;
    public final int index;
    public final View anchor;

    public PopupClickListener(HisSettingsFragment hisSettingsFragment, boolean bl, int i, View view) {
        this.owner = hisSettingsFragment;
        this.isLocal = bl;
        this.index = i;
        this.anchor = view;
    }

    @Override
    public final void onClick(View view) {
        int color;
        int i;
        boolean bl;
        HisSettingsFragment hisSettingsFragment = this.owner;
        boolean bl2 = this.isLocal;
        int n = this.index;
        if (bl2) {
            color = hisSettingsFragment.peripheral.sipCallColor;
            i = n;
            bl = bl2;
        } else {
            // index must lie within storeyCallColors, or the array access throws before any popup
            // is built.
            color = hisSettingsFragment.peripheral.storeyCallColors[n];
            i = n;
            bl = bl2;
        }
        int[] predefinedColors = HisSettingsFragment.LED_COLORS;
        ColorPickerPopup popup = new ColorPickerPopup();
        popup.initialColor = color;
        popup.enableAlpha = false;
        popup.enableBrightness = true;
        popup.showIndicator = false;
        popup.showHex = false;
        popup.predefinedColors = predefinedColors;
        popup.currentColor = color;
        // Stored before posting because PopupPostRunnable reads the popup from the fragment, not
        // from this method.
        hisSettingsFragment.colorPopup = popup;
        PopupPostRunnable runnable = new PopupPostRunnable(hisSettingsFragment, view, bl, i, this.anchor);
        view.post(runnable);
    }
}
