/*
 * Shows the prepared color picker anchored at the clicked view, passing a ColorPickerCallback in
 * mode 1 that receives this runnable. flag, index and anchor are not read here; they travel inside
 * the runnable for the callback to use.
 */
package app.peripheral.settings;

import android.content.Context;
import android.view.View;

import peripheral.ColorPickerCallback;

import de.solnotia.intercomlib.view.ColorPickerPopup;

/**
 * Shows the color picker stored on the fragment; colorPopup must be set before this runs.
 */
public final class PopupPostRunnable implements java.lang.Runnable {

    public final int index;
    public final boolean flag;
    public final HisSettingsFragment owner;
    public final View anchor;
    public final View view;

    public PopupPostRunnable(HisSettingsFragment hisSettingsFragment, View view, boolean bl, int i, View view2) {
        this.owner = hisSettingsFragment;
        this.view = view;
        this.flag = bl;
        this.index = i;
        this.anchor = view2;
    }

    @Override
    public final void run() {
        HisSettingsFragment hisSettingsFragment = this.owner;
        ColorPickerPopup popup = hisSettingsFragment.colorPopup;
        Context c = hisSettingsFragment.context;
        View anchorView = this.view;
        ColorPickerCallback callback = new ColorPickerCallback(this, 1);
        // The popup is anchored at view, the clicked view, not at the anchor field.
        popup.showPopup(c, anchorView, callback);
    }
}
