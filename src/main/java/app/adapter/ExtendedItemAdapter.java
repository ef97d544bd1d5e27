/*
 * Serves as the base adapter for rows built from the content_baselistview_extendeditem layout.
 * getView inflates or reuses the row, gathers its image, text and accessory views into a
 * CloudRecordingSession holder, and passes the item and holder to the subclass's bindItem.
 * Subclasses decide only what the row shows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import app.session.CloudRecordingSession;

import java.util.List;

public abstract class ExtendedItemAdapter extends ArrayAdapter {
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        View view = convertView;
        if (view == null) {
            // Inflating against the parent with attachToRoot false keeps the layout's own layout
            // params without adding the row to the list.
            view = LayoutInflater.from(getContext()).inflate(R.layout.content_baselistview_extendeditem,
                    parent, false);
        }
        // A new wrapper is built on every call instead of being cached on the view with setTag. It
        // holds the row (owner), its image (first), text (second) and accessory container (third).
        CloudRecordingSession holder = new CloudRecordingSession();
        holder.owner = view;
        holder.first = (ImageView) view.findViewById(R.id.imageView);
        holder.second = (TextView) view.findViewById(R.id.textView);
        holder.third = (RelativeLayout) view.findViewById(R.id.accessoryView);
        RelativeLayout editingControl = view.findViewById(R.id.editingControl);
        RelativeLayout beforeContent = view.findViewById(R.id.beforeContent);
        bindItem(item, holder);
        return view;
    }

    /**
     * Called on every getView with the item at that position. Reused rows keep whatever an earlier
     * call set, so a subclass must set every field it uses on each call.
     */
    public abstract void bindItem(Object object, CloudRecordingSession holder);

    public ExtendedItemAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }
}
