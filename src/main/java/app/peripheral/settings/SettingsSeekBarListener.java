/*
 * Keeps a ring repeat count in the peripheral in step with a seek bar: the SIP call repeat when
 * isLocal is true, otherwise the storey call repeat at index. The count is the bar's progress plus
 * one, so progress 0 stores 1 and progress 4 stores 5, and updateRepeatLabel redraws the value
 * label.
 */
package app.peripheral.settings;

import android.widget.SeekBar;
import android.widget.TextView;

public final class SettingsSeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {

    public final boolean isLocal;
    public final int index;
    public final TextView valueView;
    public final HisSettingsFragment owner;
    public final SeekBar seekBar;

    public SettingsSeekBarListener(HisSettingsFragment hisSettingsFragment, boolean bl, SeekBar seekBar, int index, TextView valueView) {
        this.owner = hisSettingsFragment;
        this.isLocal = bl;
        this.seekBar = seekBar;
        this.index = index;
        this.valueView = valueView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The stored seekBar is read rather than the parameter, and fromUser is not checked, so
        // progress set from code also writes the peripheral.
        int currentIndex = this.index;
        SeekBar bar = this.seekBar;
        HisSettingsFragment hisSettingsFragment = this.owner;
        boolean bl2 = this.isLocal;
        if (bl2) {
            hisSettingsFragment.peripheral.sipCallRepeat = bar.getProgress() + 1;
        } else {
            hisSettingsFragment.peripheral.storeyCallRepeats[currentIndex] = bar.getProgress() + 1;
        }
        hisSettingsFragment.updateRepeatLabel(this.valueView, bar, bl2, currentIndex);
    }

    /**
     * Touch tracking needs no handling; every change is written in onProgressChanged.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
