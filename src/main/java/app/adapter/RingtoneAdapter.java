/*
 * Lists names as rows with a radio button and checks only the row whose position equals selected.
 * A new ClickDispatcher is attached to each row on every bind. Both modes use the
 * ringtone_list_item layout and count from names. They differ only in the holder type cached in
 * the view tag and in the code passed to the dispatcher, 5 or 7.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import app.ui.ClickDispatcher;
import de.solnotia.intercomlib.view.RadioOptionHolder;

import com.fenbevik.fenbevik.R;

public final class RingtoneAdapter extends ArrayAdapter {
    public final int mode;
    public String[] names;
    public int selected;
    public Context context;

    public RingtoneAdapter(Context context, int resource, Object[] objects, int mode) {
        super(context, resource, objects);
        this.mode = mode;
    }

    /**
     * Both branches return the same count, and a null names array gives an empty list.
     */
    public final int getCount() {
        switch (mode) {
            case 0: {
                String[] list = names;
                return list == null ? 0 : list.length;
            }
            default: {
                String[] list = names;
                return list == null ? 0 : list.length;
            }
        }
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (mode) {
            case 0: {
                View view = convertView;
                RingtoneHolder holder;
                if (view == null) {
                    view = ((Activity) context).getLayoutInflater().inflate(R.layout.ringtone_list_item,
                            parent, false);
                    holder = new RingtoneHolder();
                    holder.nameView = view.findViewById(R.id.ringtone_name);
                    // These tags keep the position of the row that first inflated the view and are
                    // not updated on reuse. holder.position below is refreshed on every bind.
                    holder.nameView.setTag(Integer.valueOf(position));
                    holder.radioButton = view.findViewById(R.id.ringtone_radio_button);
                    holder.radioButton.setTag(Integer.valueOf(position));
                    view.setTag(holder);
                } else {
                    holder = (RingtoneHolder) view.getTag();
                }

                holder.position = position;
                // A new dispatcher is created on each bind and replaces the listener left from the
                // view's previous use.
                view.setOnClickListener(new ClickDispatcher(this, 5));

                String name = names[position];
                holder.nameView.setText(name);
                // The check state is set on every bind so that a recycled row never keeps the
                // check from its earlier position.
                holder.radioButton.setChecked(position == selected);

                return view;
            }
            default: {
                View view = convertView;
                RadioOptionHolder holder;
                if (view == null) {
                    view = ((Activity) context).getLayoutInflater().inflate(R.layout.ringtone_list_item,
                            parent, false);
                    holder = new RadioOptionHolder();
                    holder.label = view.findViewById(R.id.ringtone_name);
                    holder.label.setTag(Integer.valueOf(position));
                    holder.radioButton = view.findViewById(R.id.ringtone_radio_button);
                    holder.radioButton.setTag(Integer.valueOf(position));
                    view.setTag(holder);
                } else {
                    holder = (RadioOptionHolder) view.getTag();
                }

                // As in mode 0, index is refreshed on each bind while the child tags keep the
                // position from inflation.
                holder.index = position;
                view.setOnClickListener(new ClickDispatcher(this, 7));

                String name = names[position];
                holder.label.setText(name);

                RadioButton radioButton = holder.radioButton;
                radioButton.setChecked(position == selected);

                return view;
            }
        }
    }
}
