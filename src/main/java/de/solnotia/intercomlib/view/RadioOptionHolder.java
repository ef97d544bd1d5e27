/*
 * Groups the radio button, its label and its index for one option row.
 */
package de.solnotia.intercomlib.view;

import android.widget.RadioButton;
import android.widget.TextView;

public final class RadioOptionHolder {
    public RadioButton radioButton;
    public TextView label;
    public int index;
}
