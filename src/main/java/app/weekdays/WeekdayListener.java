package app.weekdays;

import android.view.View;

import java.util.List;

/**
 * Told by a {@code com.dpro.widgets.WeekdaysPicker} when the user taps a day.
 */
public interface WeekdayListener {
    /**
     * @param view             the picker
     * @param clickedDayOfWeek the tapped day, a {@link java.util.Calendar} day constant
     * @param selectedDays     the days selected now, in the picker's order
     */
    void onChange(View view, int clickedDayOfWeek, List<Integer> selectedDays);
}
