/*
 * Builds its views in code: three picker rows inside a scroll view, with Cancel and OK underneath,
 * both handled by onClick. The picked moment starts from a copy of calendar and takes the weekday
 * or the date, then the time, from whichever rows are visible, so the caller chooses the mode by
 * showing or hiding rows before the dialog appears. setDate moves all pickers to a new moment.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.fenbevik.fenbevik.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog for picking a date and time, or a weekday and time. It has three rows: the date
 * (dateRow), the time of day (timeRow) and the weekday (weekdayRow, hidden unless the caller
 * shows it). OK hands the picked moment to the listener and closes the dialog; with weekdayRow
 * shown, the moment is the picked weekday of the current week. singleDate shows the date and time
 * rows for a single moment; autoDismiss lets a tap outside close the dialog.
 */
public class DateDialog extends Dialog implements View.OnClickListener {
    /**
     * Monday first; a weekday picker value is an index into this array, not a Calendar constant.
     */
    public static final int[] WEEKDAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
    public final DateListener listener;
    public final Calendar calendar = Calendar.getInstance();
    public final LinearLayout dateRow;
    public final LinearLayout timeRow;
    public final LinearLayout weekdayRow;
    public final DatePicker datePicker;
    public final TimePicker timePicker;
    public final NumberPicker weekdayPicker;
    public final Button okButton;
    public final Button cancelButton;
    public boolean singleDate;
    public boolean autoDismiss;

    public DateDialog(Context context, DateListener listener) {
        this(context, System.currentTimeMillis(), listener);
    }

    public DateDialog(Context context, long millis, DateListener listener) {
        super(context);
        this.listener = listener;
        calendar.setTimeInMillis(millis);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        datePicker = new DatePicker(context);
        dateRow = row(context, datePicker);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        timeRow = row(context, timePicker);
        weekdayPicker = new NumberPicker(context);
        // getWeekdays is indexed by the Calendar day constants, with index 0 unused, so each label
        // is looked up through WEEKDAYS and label 0 is Monday's name.
        String[] names = new DateFormatSymbols().getWeekdays();
        String[] labels = new String[WEEKDAYS.length];
        for (int i = 0; i < WEEKDAYS.length; i++) {
            labels[i] = names[WEEKDAYS[i]];
        }
        weekdayPicker.setMinValue(0);
        weekdayPicker.setMaxValue(labels.length - 1);
        weekdayPicker.setDisplayedValues(labels);
        weekdayPicker.setWrapSelectorWheel(true);
        weekdayRow = row(context, weekdayPicker);
        weekdayRow.setVisibility(View.GONE);
        content.addView(dateRow);
        content.addView(timeRow);
        content.addView(weekdayRow);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        cancelButton = new Button(context);
        cancelButton.setText(R.string.common_cancel);
        cancelButton.setOnClickListener(this);
        okButton = new Button(context);
        okButton.setText(R.string.common_ok);
        okButton.setOnClickListener(this);
        buttons.addView(cancelButton);
        buttons.addView(okButton);
        content.addView(buttons);

        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        setContentView(scroll);
        // Moves all pickers to millis, so the dialog opens showing that moment.
        showCalendar();
    }

    public static LinearLayout row(Context context, View picker) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        // Centers the picker at its natural size.
        row.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /** Shows the date in all three rows. */
    public void setDate(Date date) {
        calendar.setTime(date);
        showCalendar();
    }

    public void showCalendar() {
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // setHour and setMinute exist from API 23; older releases use the current-hour calls.
        if (Build.VERSION.SDK_INT >= 23) {
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
        } else {
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Finds the picker index of the calendar's day: a Wednesday, Calendar value 4, is index 2.
        for (int i = 0; i < WEEKDAYS.length; i++) {
            if (WEEKDAYS[i] == day) {
                weekdayPicker.setValue(i);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied when the dialog starts, so singleDate and autoDismiss must be set before show;
        // singleDate overrides any row visibility set earlier.
        if (singleDate) {
            dateRow.setVisibility(View.VISIBLE);
            timeRow.setVisibility(View.VISIBLE);
            weekdayRow.setVisibility(View.GONE);
        }
        setCanceledOnTouchOutside(autoDismiss);
    }

    /** The moment shown by the visible rows. */
    public Date pickedDate() {
        // Works on a clone, so reading the pickers never changes calendar itself.
        Calendar picked = (Calendar) calendar.clone();
        if (weekdayRow.getVisibility() == View.VISIBLE) {
            // The weekday row wins over the date row. Setting DAY_OF_WEEK keeps the calendar's
            // week: with the calendar on a Wednesday and Friday picked, the result is the Friday
            // of that week; which day starts the week follows the calendar's locale.
            picked.set(Calendar.DAY_OF_WEEK, WEEKDAYS[weekdayPicker.getValue()]);
        } else if (dateRow.getVisibility() == View.VISIBLE) {
            // Month is zero-based in both DatePicker and Calendar, so it passes straight through.
            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
        if (timeRow.getVisibility() == View.VISIBLE) {
            int hour = Build.VERSION.SDK_INT >= 23 ? timePicker.getHour() : timePicker.getCurrentHour();
            int minute = Build.VERSION.SDK_INT >= 23 ? timePicker.getMinute() : timePicker.getCurrentMinute();
            // Only hour and minute change; seconds and milliseconds stay those of calendar.
            picked.set(Calendar.HOUR_OF_DAY, hour);
            picked.set(Calendar.MINUTE, minute);
        }
        return picked.getTime();
    }

    @Override
    public void onClick(View view) {
        // Cancel and OK both close the dialog; only OK with a listener reports a moment.
        if (view == okButton && listener != null) {
            listener.onDateSelected(pickedDate());
        }
        dismiss();
    }
}
