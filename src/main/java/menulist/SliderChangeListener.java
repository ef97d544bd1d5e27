/*
 * Wraps the row's seek bar listener, shifting the progress on older platforms and dropping every
 * event when no listener is set.
 */
package menulist;

import android.os.Build;
import android.widget.SeekBar;

import de.solnotia.intercomlib.view.element.MenuListElement;

/**
 * Seek bar listener of a slider row: passes each event on to the row's own listener. The slider's
 * values run from 1 to the maximum; before API 26 a seek bar can't start at 1, so it runs from 0
 * to maximum - 1 and the progress is raised by one here.
 */
public final class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final MenuListElement element;
    public final int maxValue;
    public final SeekBar.OnSeekBarChangeListener listener;

    public SliderChangeListener(MenuListElement element, int maxValue, SeekBar.OnSeekBarChangeListener listener) {
        this.element = element;
        this.maxValue = maxValue;
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) {
            // Take a maximum of 10. Before API 26 the bar runs 0..9, so 0 is reported as 1 and 9
            // as 10. From API 26 on, the progress passes through unchanged.
            int value = Build.VERSION.SDK_INT >= 26 ? progress : progress + 1;
            // The cap keeps the reported value at or below maxValue; an old-platform progress of
            // 10 would otherwise be reported as 11.
            listener.onProgressChanged(seekBar, Math.min(value, maxValue), fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStopTrackingTouch(seekBar);
        }
    }
}
