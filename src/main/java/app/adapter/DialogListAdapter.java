/*
 * Renders rows the same way as ChoiceListAdapter, with centered text from items and a
 * ChoiceClickListener on each row. It passes 5 instead of 3 as the listener's third argument, and
 * it keeps subtitle and dismissOnSelect fields in place of activity, message and maps.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ui.ChoiceClickListener;

public final class DialogListAdapter extends ArrayAdapter {
    public Context context;
    public DialogInterface dialog;
    public String[] items;
    public String title;
    public String subtitle;
    public boolean dismissOnSelect;

    public final int getCount() {
        String[] list = items;
        return list == null ? 0 : list.length;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The context field must hold an Activity before the list renders; a null or
            // non-Activity context fails at this cast.
            view = ((Activity) context).getLayoutInflater()
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setGravity(17);
        text.setText(items[position]);

        view.setOnClickListener(new ChoiceClickListener(this, position, 5));
        return view;
    }

    public DialogListAdapter(Context context, int resource, Object[] objects) {
        super(context, resource, objects);
    }
}
