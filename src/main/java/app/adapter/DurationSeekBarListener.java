/*
 * Keeps a relay's switching duration in step with its seek bar. Each progress change marks the
 * owning adapter as changed, writes the new duration to the relay model and redraws the duration
 * label. Touch start and stop need no handling.
 */
package app.adapter;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import de.solnotia.intercomlib.models.admin.RelayModel;

public final class DurationSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final RelayAdapter adapter;
    public final Context context;
    public final RelayModel relayModel;
    public final TextView relayTimeTV;

    public DurationSeekBarListener(RelayAdapter relayAdapter, RelayModel relayModel, TextView textView, Context context) {
        this.adapter = relayAdapter;
        this.relayModel = relayModel;
        this.relayTimeTV = textView;
        this.context = context;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        this.adapter.changed = true;
        // Progress starts at 0 and durations start at 1, so progress 0 stores 1, and progress 59
        // (the adapter's maximum) stores 60.
        int i2 = i + 1;
        this.relayModel.setDuration(i2);
        this.relayTimeTV.setText(RelayModel.getDurationText(this.context, i2));
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
