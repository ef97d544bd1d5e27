/*
 * AlertDialog whose only content is a WeekdaysPicker; callers read the chosen day through
 * weekdaysPicker.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.dpro.widgets.WeekdaysPicker;

/**
 * Dialog for picking one day of the week with a {@link WeekdaysPicker} in single-select mode.
 */
public class WeekdaysDialog extends AlertDialog {
    public final WeekdaysPicker weekdaysPicker;

    public WeekdaysDialog(Context context) {
        super(context);
        weekdaysPicker = new WeekdaysPicker(context);
        // Set on the picker before it becomes the dialog's view.
        weekdaysPicker.F = true;
        setView(weekdaysPicker);
    }
}
