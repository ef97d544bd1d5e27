/*
 * Shows a string array as centered single-line rows and attaches to each row a ChoiceClickListener
 * that carries this adapter and the row's position. Callers fill the public fields after
 * construction. Rows come from items, which namesFromMaps can build from a list of maps.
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

import java.util.ArrayList;
import java.util.HashMap;

public final class ChoiceListAdapter extends ArrayAdapter {
    public Context context;
    public DialogInterface dialog;
    public Activity activity;
    public String[] items;
    public String title;
    public String message;
    public ArrayList maps;
    public boolean cancelable;

    /**
     * Returns one entry per map, in list order, read from the map's "name" key. A map without that
     * key gives a null entry, and an element that is not a HashMap throws ClassCastException.
     */
    public static String[] namesFromMaps(ArrayList maps) {
        String[] names = new String[maps.size()];
        for (int i = 0; i < maps.size(); ++i) {
            String name = (String) ((HashMap) maps.get(i)).get("name");
            names[i] = name;
        }

        return names;
    }

    /**
     * Counts items rather than the objects passed to the constructor, so a null items shows no
     * rows.
     */
    public final int getCount() {
        String[] list = items;
        return list == null ? 0 : list.length;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = ((Activity) context).getLayoutInflater()
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setGravity(17);
        text.setText(items[position]);

        view.setOnClickListener(new ChoiceClickListener(this, position, 3));
        return view;
    }

    public ChoiceListAdapter(Context context, int resource, Object[] objects) {
        super(context, resource, objects);
    }
}
