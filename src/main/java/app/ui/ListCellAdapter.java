/*
 * Array adapter for two list kinds, chosen by constructor. Kind 0 renders IntercomDevice rows for
 * an IntercomListFragment, either as text cells or as image-with-title tiles depending on the
 * fragment's imageMode, and highlights the row at selectedIndex. Kind 1 renders TitledItem rows in
 * a one-line link layout. The owner field holds the fragment for kind 0 and the context for kind
 * 1, and getView casts it to match. Because rows are recycled, each branch sets the background and
 * texts it uses.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import java.util.List;

import app.adapter.TitledItem;
import app.device.IntercomDevice;
import app.util.AppUtils;
import app.util.StringUtils;

public final class ListCellAdapter extends ArrayAdapter {
    public final int kind;
    public final Object owner;

    /**
     * Kind 0 constructor: the layout id i is handed to ArrayAdapter, but getView inflates its own
     * layouts.
     */
    public ListCellAdapter(IntercomListFragment fragment, Context context, int i, List list) {
        super(context, i, list);
        this.kind = 0;
        this.owner = fragment;
    }

    /**
     * Kind 1 constructor: the context must be an Activity, because getView casts it to get a
     * layout inflater.
     */
    public ListCellAdapter(Context context, List list) {
        super(context, R.layout.listview_1line_link_element, list);
        this.kind = 1;
        this.owner = context;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View view2;
        Resources resources;
        int color;
        switch (this.kind) {
            case 0:
                IntercomDevice intercomDevice = (IntercomDevice) getItem(i);
                IntercomListFragment intercomListFragment = (IntercomListFragment) this.owner;
                // Only a null view is inflated, and the layout is picked from imageMode at that
                // moment.
                if (view == null) {
                    if (!intercomListFragment.imageMode) {
                        view = LayoutInflater.from(getContext()).inflate(R.layout.intercom_list_cell, viewGroup, false);
                    } else {
                        view = LayoutInflater.from(getContext()).inflate(R.layout.image_with_title, viewGroup, false);
                    }
                }
                // The selected row is grey rgb(230, 230, 230) unless the brand check passes in
                // list mode, which uses the selected-cell colour resource. Unselected rows use the
                // unselected colour in list mode and are transparent in image mode.
                if (i == intercomListFragment.selectedIndex) {
                    if (!AppUtils.isFenbevikBrand() || intercomListFragment.imageMode) {
                        view.setBackgroundColor(Color.rgb(230, 230, 230));
                    } else {
                        resources = intercomListFragment.getResources();
                        color = R.color.intercom_list_selected_intercom_cell;
                        view.setBackgroundColor(resources.getColor(color));
                    }
                } else if (!intercomListFragment.imageMode) {
                    resources = intercomListFragment.getResources();
                    color = R.color.intercom_list_unselected_intercom_cell;
                    view.setBackgroundColor(resources.getColor(color));
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                if (!intercomListFragment.imageMode) {
                    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.intercom_list_cell_content_ll);
                    if (linearLayout != null) {
                        // Left padding is the fragment's scrollPosition when the brand check
                        // passes, and a fixed 30 pixels otherwise.
                        int leftPadding = AppUtils.isFenbevikBrand() ? intercomListFragment.scrollPosition : 30;
                        linearLayout.setPadding(leftPadding, 0, 0, 0);
                    }
                    TextView textView = (TextView) view.findViewById(R.id.intercom_list_cell_intercom_last_ring_tv);
                    TextView textView2 = (TextView) view.findViewById(R.id.intercom_list_cell_intercom_name_tv);
                    ImageView imageView = (ImageView) view.findViewById(R.id.intercom_list_cell_status_iv);
                    // While a storey call is pending, the row shows its last storey-call ring
                    // instead of the last ring.
                    textView.setText(StringUtils.formatRingTime(getContext(), intercomDevice.isStoreyCallPending() ? intercomDevice.lastStoreyCallRing : intercomDevice.lastRing));
                    imageView.setImageDrawable(intercomDevice.icon);
                    textView2.setText(intercomDevice.localName);
                    view2 = view;
                    break;
                } else {
                    ImageView imageView2 = (ImageView) view.findViewById(R.id.ivTitleWithImage);
                    TextView textView3 = (TextView) view.findViewById(R.id.tvTitleWithImage);
                    TextView textView4 = (TextView) view.findViewById(R.id.tvSubTitle);
                    imageView2.setImageDrawable(intercomDevice.icon);
                    textView3.setText(intercomDevice.localName);
                    textView4.setText(StringUtils.formatRingTime(getContext(), intercomDevice.isStoreyCallPending() ? intercomDevice.lastStoreyCallRing : intercomDevice.lastRing));
                    // Image mode returns here; list mode breaks out of the switch and returns
                    // view2.
                    return view;
                }
            default:
                TitledItem titledItem = (TitledItem) getItem(i);
                if (view == null) {
                    view = ((Activity) ((Context) this.owner)).getLayoutInflater().inflate(R.layout.listview_1line_link_element, viewGroup, false);
                }
                TextView textView5 = (TextView) view.findViewById(R.id.listview_1line_link_element_header_tv);
                // The item's id is passed as the typeface style, so an id of 1 renders bold and 0
                // renders normal.
                textView5.setTypeface(null, titledItem.getId());
                textView5.setText(titledItem.getTitle());
                return view;
        }
        return view2;
    }
}
