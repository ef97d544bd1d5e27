package app.ui;

import android.widget.Switch;

import app.device.PageState;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Writes the chosen day count, in milliseconds, into the recording state of each switch that has
 * an entry.
 */
public final class IntervalObserver implements Observer {

    public final AdminSettingsFragment owner;
    public final Switch startSwitch;
    public final Integer[] options;
    public final Switch endSwitch;

    /**
     * Translates the selected index (into the day intervals array) to milliseconds
     * and stores it in the entries of both switches.
     *
     * @param observable The observed source.
     * @param value      The selected index into the intervals array.
     */
    @Override
    public void update(Observable observable, Object value) {
        AdminSettingsFragment f = owner;
        f.setChanges(true);

        if (f.schedulesBySwitch.get(startSwitch) != null) {
            ((PageState) f.schedulesBySwitch.get(startSwitch)).duration =
                    (int) value < options.length ? options[(int) value] * 1000 * 60 * 60 * 24 : 0;
        }
        if (f.schedulesBySwitch.get(endSwitch) != null) {
            ((PageState) f.schedulesBySwitch.get(endSwitch)).duration =
                    (int) value < options.length ? options[(int) value] * 1000 * 60 * 60 * 24 : 0;
        }

        f.updateStorageDurationLabels();
    }

    public IntervalObserver(AdminSettingsFragment owner, Switch s1, Integer[] intervals, Switch s2) {
        this.owner = owner;
        this.startSwitch = s1;
        this.options = intervals;
        this.endSwitch = s2;
    }
}
