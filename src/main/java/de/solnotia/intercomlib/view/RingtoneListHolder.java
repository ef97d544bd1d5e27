/*
 * Plain holder of one row's name view, radio button and current position, filled by the adapter's
 * getView.
 */
package de.solnotia.intercomlib.view;

import android.widget.RadioButton;
import android.widget.TextView;

/**
 * View holder of one {@link RingtoneListAdapter} row, kept on the row view through setTag.
 */
public final class RingtoneListHolder {
    public TextView nameView;
    public RadioButton radioButton;
    public int position;
}
