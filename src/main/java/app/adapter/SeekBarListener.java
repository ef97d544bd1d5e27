/*
 * Keeps a slider row's label and the shared value map in step with its SeekBar. Each value is
 * formatted, given the dialog's unit as a suffix, shown, and written into the map at the row's
 * position.
 */
package app.adapter;

import android.widget.SeekBar;
import android.widget.TextView;

import app.action.TypedHolder;
import app.dialog.SliderDialog;
import app.ui.FirewallSettingsCallbacks;

import java.util.HashMap;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MultiModeAdapter adapter;
    public final int position;
    public final FirewallSettingsCallbacks formatter;
    public final TextView label;

    public SeekBarListener(MultiModeAdapter adapter, int position, FirewallSettingsCallbacks formatter,
            TextView label) {
        this.adapter = adapter;
        this.position = position;
        this.formatter = formatter;
        this.label = label;
        // The label is filled at construction from the stored value. If the map holds no value for
        // this position, unboxing the null throws NullPointerException.
        updateLabel((Integer) ((HashMap) ((TypedHolder) adapter.data).target).get(position));
    }

    public final void updateLabel(int value) {
        MultiModeAdapter adapter = this.adapter;
        HashMap maxValues = ((SliderDialog) adapter.source).maxValues;
        int position = this.position;
        Integer valueOfMax = (Integer) maxValues.get(position);
        // Throws NullPointerException when no max is stored for this position, before anything is
        // written to the map.
        valueOfMax.getClass();
        String formatted = formatter.formatTime(value);

        ((HashMap) ((TypedHolder) adapter.data).target).put(position, value);

        String text = formatted + ((SliderDialog) adapter.source).unit;
        label.setText(text);
    }

    /**
     * Runs for programmatic changes as well as drags, because fromUser is not checked.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // a value of 0 is shown and stored as 1
        updateLabel((progress == 0) ? 1 : progress);
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
