/*
 * Caches the row views for RingtoneAdapter mode 0 in the view tag, along with the position of the
 * row last bound.
 */
package app.adapter;

import android.widget.RadioButton;
import android.widget.TextView;

public final class RingtoneHolder {
    public RadioButton radioButton;
    public int position;
    public TextView nameView;

    public RingtoneHolder() {
    }
}
