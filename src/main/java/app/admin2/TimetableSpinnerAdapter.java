/*
 * Spinner adapter over action groups with a placeholder at position 0, so the count is one more
 * than the number of groups and real positions are shifted down by one. The icons list runs
 * parallel to the groups: icons.get(i) belongs to group i. The open list shows each group's title,
 * a tinted icon and a dot when any item in the group is enabled. The closed spinner shows only the
 * icon, or a not-initialized layout for the placeholder.
 */
package app.admin2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.fenbevik.core.ActionGroup;
import app.fenbevik.core.ActionItem;

import com.fenbevik.fenbevik.R;

import java.util.ArrayList;
import java.util.List;

public final class TimetableSpinnerAdapter extends BaseAdapter
{
    public TimetableSpinnerAdapter(Context context, ArrayList<Integer> icons, List<ActionGroup> items)
    {
        this.context = context;
        this.icons = icons;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return items.size() +1;
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewgroup)
    {
        if (i == 0)
        {
            TextView txtView = new TextView(context);
            // A zero-height empty view keeps the placeholder out of sight in the open list.
            txtView.setHeight(0);
            return  txtView;
        }

        i--;

        View view1 = inflater.inflate(R.layout.timetable_spinner_items, null);
        ImageView imageview = view1.findViewById(androidx.media.R.id.icon);
        ImageView activeIcon = view1.findViewById(R.id.iconBlueDott);
        TextView textView = view1.findViewById(R.id.textView);
        textView.setText(((ActionGroup)items.get(i)).groupTitle);
        imageview.setImageResource(((Integer)icons.get(i)).intValue());
        imageview.setColorFilter(context.getResources().getColor(R.color.black_icon_tint_color));

        activeIcon.setVisibility(View.INVISIBLE);
        // The dot stays invisible when the group's items list is null or empty; the first enabled
        // item found makes it visible.
        if (((ActionGroup)items.get(i)).items != null)
        {
            for (ActionItem actionItem : ((ActionGroup) items.get(i)).items)
            {
                if (actionItem.enabled)
                {
                    activeIcon.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        return view1;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup)
    {
        if (view == null)
        {
            // The layout is chosen only when a new view is inflated; a convertView that is passed
            // in is used as it is.
            if (position > 0)
                view = inflater.inflate(R.layout.timetable_spinner_item_closed, null);
            else
                view = inflater.inflate(R.layout.timetable_spinner_item_not_initialized, null);
        }
        if (position > 0)
        {
            ImageView iv = view.findViewById(androidx.media.R.id.icon);
            // Example: position 2 shows icons.get(1), the icon of the second group.
            iv.setImageResource(icons.get(position-1));
        }

        return view;
    }

    public final List<ActionGroup> items;
    public final List<Integer> icons;
    public final Context context;
    public final LayoutInflater inflater;
}
