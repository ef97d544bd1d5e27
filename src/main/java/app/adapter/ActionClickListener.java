/*
 * Handles taps for two kinds of view, chosen by kind. With kind 0, target is a ChooserAdapter and
 * payload is that row's CheckBox: the tap updates the adapter's selection state, tells its
 * listener and redraws the list. With any other kind, target is a CustomColorPickerView and
 * payload is an int palette, and the tap sets the wheel to the color at index. All four values are
 * fixed at construction, so one instance serves one row or swatch.
 */
package app.adapter;

import android.view.View;
import android.widget.CheckBox;

import app.admin.ItemSelectListener;

import de.solnotia.intercomlib.view.CustomColorPickerView;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final int index;

    public ActionClickListener(int i, int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.index = i;
    }

    public final void onClick(View view) {
        Object adapter = this.target;
        final CustomColorPickerView picker;
        final int slot;
        final int[] palette;
        final ChooserAdapter chooser;
        final int pos;

        // kind 0 toggles a chooser row; any other kind picks a color from a palette
        switch (kind) {
            case 0:
                chooser = (ChooserAdapter) adapter;
                pos = index;
                CheckBox checkBox = (CheckBox) payload;
                if (chooser.singleChoice) {
                    if (chooser.toggleable) {
                        checkBox.setChecked(!checkBox.isChecked());
                    } else {
                        checkBox.setChecked(true);
                    }
                    // In single-choice mode this row becomes the stored one, or none (-1) when a
                    // toggleable row was just unchecked. getView checks only the row equal to
                    // selectedPosition.
                    chooser.selectedPosition = checkBox.isChecked() ? Integer.valueOf(pos) : -1;
                } else {
                    boolean checked = !checkBox.isChecked();
                    checkBox.setChecked(checked);
                    chooser.checkedStates.put(pos, checked);
                }
                ItemSelectListener listener = chooser.listener;
                if (listener != null) {
                    listener.onItemSelected(checkBox.isChecked() ? chooser.items.get(pos) : null, -1);
                }
                // Rebinding every row is what unchecks the previously selected row in
                // single-choice mode.
                chooser.notifyDataSetChanged();
                break;
            default:
                picker = (CustomColorPickerView) adapter;
                slot = index;
                palette = (int[]) payload;
                picker.colorWheel.setColor(palette[slot], true);
                break;
        }
    }
}
