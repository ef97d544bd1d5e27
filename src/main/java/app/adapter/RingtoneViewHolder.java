/*
 * Caches a ringtone row's views and position as the row's tag.
 */
package app.adapter;

import android.widget.RadioButton;
import android.widget.TextView;

public final class RingtoneViewHolder {
    public TextView nameView;
    public RadioButton radioButton;
    public int ringtoneId;
}
