/*
 * Builds dialog rows from layout and view IDs looked up by string keys in viewIds. source and data
 * hold the inputs for each mode: a SliderDialog for seek bars, a ListDialog with an optional
 * IndexHolder for radio rows, or an Action with a label-to-listener map for text rows. Each
 * freshly inflated row is appended to views. A reused convertView is returned as it is, without
 * rebinding.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import app.installation.Action;
import app.dialog.ListDialog;
import app.dialog.SliderDialog;
import app.ui.ChoiceClickListener;

import java.util.ArrayList;
import java.util.HashMap;

// mode 0: seek bar rows, mode 1: radio button rows, otherwise: plain text rows with click handlers
public final class MultiModeAdapter extends ArrayAdapter {
    public final int mode;
    public Context context;
    /**
     * Receives every row this adapter inflates, in inflation order; it must be a non-null list
     * before getView runs.
     */
    public ArrayList views;
    public HashMap viewIds;
    public Object source;
    public Object data;

    public MultiModeAdapter(Context context, int resource, Object[] objects, int mode) {
        super(context, resource, objects);
        this.mode = mode;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView;

        switch (mode) {
            case 0: {
                rowView = convertView;
                if (rowView == null) {
                    LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    HashMap ids = viewIds;
                    // Rows are inflated without a parent, so layout params on the layout's root
                    // are not applied.
                    rowView = vi.inflate(((Integer) ids.get("loId")).intValue(), null);

                    TextView childTextView = (TextView) rowView.findViewById(((Integer) ids.get("tvTId")).intValue());
                    TextView progressTextView = (TextView) rowView.findViewById(((Integer) ids.get("tvPId")).intValue());
                    SeekBar mSeekBar = (SeekBar) rowView.findViewById(((Integer) ids.get("sbId")).intValue());

                    SliderDialog src = (SliderDialog) source;

                    // Any failure while reading the slider lists or formatting, such as a missing
                    // entry for this position, is printed. The row is then left unbound but is
                    // still added to views.
                    try {
                        String str = (String) src.labels.get(position);
                        int max = ((Integer) src.maxValues.get(position)).intValue();
                        int progress = ((Integer) src.values.get(position)).intValue();
                        String result = src.listener.formatTime(progress);

                        childTextView.setText(str + ": ");
                        progressTextView.setText(result + src.unit);
                        SeekBarListener timeListener = new SeekBarListener(this, position, src.listener, progressTextView);

                        // The max is set first because setProgress clamps to the current max. The
                        // listener is attached last so that this initial setProgress does not call
                        // it.
                        mSeekBar.setMax(max);
                        mSeekBar.setProgress(progress);
                        mSeekBar.setOnSeekBarChangeListener(timeListener);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    views.add(rowView);
                }
                return rowView;
            }
            case 1: {
                rowView = convertView;
                if (rowView == null) {
                    LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    HashMap ids = viewIds;
                    rowView = vi.inflate(((Integer) ids.get("loId")).intValue(), null);

                    TextView tv = (TextView) rowView.findViewById(((Integer) ids.get("tvId")).intValue());
                    RadioButton rb = (RadioButton) rowView.findViewById(((Integer) ids.get("rbId")).intValue());

                    ListDialog dialog = (ListDialog) data;
                    tv.setText(dialog.items[position]);

                    // The IndexHolder, if one is given, learns the preselected position only when
                    // that row is inflated.
                    if (position == dialog.selectedIndex) {
                        rb.setChecked(true);
                        IndexHolder manager = (IndexHolder) source;
                        if (manager != null) {
                            manager.index = position;
                        }
                    } else {
                        rb.setChecked(false);
                    }

                    // One listener serves both the row and its radio button, so a tap on either
                    // goes through the same handler.
                    ChoiceClickListener itemListener = new ChoiceClickListener(this, position, 4);
                    rowView.setOnClickListener(itemListener);
                    rb.setOnClickListener(itemListener);

                    views.add(rowView);
                }
                return rowView;
            }
            default: {
                rowView = convertView;
                if (rowView == null) {
                    LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    HashMap ids = viewIds;
                    rowView = vi.inflate(((Integer) ids.get("loId")).intValue(), null);

                    TextView tv = (TextView) rowView.findViewById(((Integer) ids.get("tvId")).intValue());
                    // The action's second value holds the row labels (its first is the title).
                    Action action = (Action) source;
                    tv.setText(((String[]) action.second)[position]);

                    HashMap clicks = (HashMap) data;
                    if (clicks != null) {
                        // The listener is looked up by the row's label. A label with no entry
                        // passes null, and the row then gets no click listener.
                        rowView.setOnClickListener((View.OnClickListener) clicks.get(((String[]) action.second)[position]));
                    }

                    views.add(rowView);
                }
                return rowView;
            }
        }
    }
}
