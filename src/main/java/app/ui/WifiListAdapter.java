/*
 * Adapter for a list of Wi-Fi entries. Each row shows the entry's name, a left icon only when the
 * entry is enabled, and a right signal icon. The signal icon is one of five drawables, picked by
 * the entry's priority value. Rows are reused through convertView, and both icons are tinted when
 * the owning activity's context is in dark mode.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.fenbevik.fenbevik.R;

import app.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public final class WifiListAdapter extends ArrayAdapter {
    public final LayoutInflater inflater;
    /**
     * The same list passed to ArrayAdapter; getView reads it directly and casts each item to
     * ServiceEntry.
     */
    public final List items;

    public final WlanListActivity wifiFragment;

    public WifiListAdapter(WlanListActivity loadListener, Context context, ArrayList entries) {
        super(context, R.layout.listview_1line_2images_element, entries);
        this.wifiFragment = loadListener;
        this.items = entries;
        this.inflater = (LayoutInflater) loadListener.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated without a parent only when no recycled row is available.
        View view = (RelativeLayout) (convertView == null
                ? inflater.inflate(R.layout.listview_1line_2images_element, null) : convertView);
        TextView titleView = (TextView) view.findViewById(androidx.media.R.id.text);
        ImageView iconLeft = (ImageView) view.findViewById(R.id.firstImage);
        ImageView iconRight = (ImageView) view.findViewById(R.id.lastImage);
        // In dark mode both icons get the same tint colour.
        if (DialogUtils.isDarkMode(wifiFragment.context)) {
            iconLeft.setColorFilter(wifiFragment.context.getResources().getColor(R.color.black_icon_tint_color));
            iconRight.setColorFilter(wifiFragment.context.getResources().getColor(R.color.black_icon_tint_color));
        }
        titleView.setText(((ServiceEntry) items.get(position)).name);
        int resId = 0;
        boolean enabled = ((ServiceEntry) items.get(position)).enabled;
        if (enabled) {
            resId = 2131231170;
        }
        // Clearing the drawable for a disabled entry stops a recycled row from showing the icon of
        // its previous entry.
        if (resId != 0) {
            iconLeft.setImageDrawable(ResourcesCompat.getDrawable(wifiFragment.getResources(), resId, null));
        } else {
            iconLeft.setImageDrawable(null);
        }
        int signalRes;
        int priority = ((ServiceEntry) items.get(position)).priority;
        // Priority buckets are below 10, 10 to 29, 30 to 49, 50 to 79, and 80 or more. For
        // example, 45 selects wifi2, 100 selects wifi4, and a negative value selects wifi0.
        if (priority < 10) {
            signalRes = R.drawable.wifi0;
        } else if (priority < 30) {
            signalRes = R.drawable.wifi1;
        } else if (priority < 50) {
            signalRes = R.drawable.wifi2;
        } else if (priority < 80) {
            signalRes = R.drawable.wifi3;
        } else {
            signalRes = R.drawable.wifi4;
        }
        iconRight.setImageDrawable(ResourcesCompat.getDrawable(wifiFragment.getResources(), signalRes, null));
        return view;
    }

}
