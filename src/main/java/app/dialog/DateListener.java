/*
 * Callback that a DateDialog calls with the date the user chose.
 */
package app.dialog;

import java.util.Date;

/**
 * Told by a {@link DateDialog} of the date (and time) the user picked.
 */
public interface DateListener {
    void onDateSelected(Date date);
}
