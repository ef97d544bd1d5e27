/*
 * Spinner adapter over action items with an extra placeholder at position 0, so getCount is one
 * more than the number of entries. Positions from 1 are shifted down by one before indexing. The
 * placeholder shows emptyLabel in the closed spinner but has zero height in the open list.
 * Open-list rows show each item's title and a dot when the item is enabled.
 */
package app.admin2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.fenbevik.core.ActionItem;

import com.fenbevik.fenbevik.R;

import java.util.ArrayList;
import java.util.List;

public final class TimetableDropdownAdapter extends BaseAdapter
{
    public TimetableDropdownAdapter(Context context, ArrayList<ActionItem> entries)
    {
        this.entries = entries;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() { return entries.size() + 1; }

    @Override
    public Object getItem(int pos) { return entries.get(pos); }

    @Override
    public long getItemId(int pos)
    {
        return pos;
    }

    @Override
    public View getDropDownView(int i, View convertView, ViewGroup viewgroup)
    {
        if (i == 0)
        {
            TextView txtView = new TextView(context);
            txtView.setText(emptyLabel);
            txtView.setHeight(0);

            return  txtView;
        }

        // Example: dropdown position 3 shows entries[2]. A new row is inflated on every call;
        // convertView is not reused here.
        i--;
        View view = inflater.inflate(R.layout.timetable_spinner_items, null);
        ImageView icon = view.findViewById(androidx.media.R.id.icon);
        ImageView activeIcon = view.findViewById(R.id.iconBlueDott);
        TextView textView = view.findViewById(R.id.textView);
        textView.setText(entries.get(i).title);

        icon.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the dot's space, so titles line up whether or not the
        // item is enabled.
        activeIcon.setVisibility(entries.get(i).enabled ? View.VISIBLE : View.INVISIBLE);

        return view;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        if (i == 0)
        {
            TextView text = new TextView(context);
            text.setText(emptyLabel);

            return text;
        }

        i--;
        if (view == null)
        {
            view = view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
        }
        // Only a TextView gets the title and gravity 17, which is Gravity.CENTER in Android; any
        // other recycled view is returned unchanged.
        if ((view instanceof TextView))
        {
            ((TextView)view).setText(entries.get(i).title);
            ((TextView)view).setGravity(17);
        }

        return view;
    }

    public final List<ActionItem> entries;

    public final LayoutInflater inflater;

    public String emptyLabel;

    public final Context context;
}
