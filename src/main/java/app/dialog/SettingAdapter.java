/*
 * Binds a SettingItem into a holder's icon, text and switch container. It attaches a fresh Switch
 * whose changes go to a CheckedChangeDispatcher targeted at the item.
 */
package app.dialog;

import app.ui.CheckedChangeDispatcher;

import app.session.CloudRecordingSession;

import app.adapter.ExtendedItemAdapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

public final class SettingAdapter extends ExtendedItemAdapter {

    public SettingAdapter(Context context, int resource, List childItems) {
        super(context, resource, childItems);
    }

    @Override
    public final void bindItem(Object item, CloudRecordingSession holder) {
        SettingItem settingItem = (SettingItem)item;

        // A null iconRes hides the icon with GONE. Otherwise the icon is made visible again, which
        // undoes an earlier hiding on a reused row.
        if (null != settingItem.iconRes) {
            ((ImageView) holder.first).setVisibility(View.VISIBLE);
            ((ImageView) holder.first).setImageResource(settingItem.iconRes);
        }
        else {
            ((ImageView) holder.first).setVisibility(View.GONE);
        }

        ((TextView) holder.second).setText(settingItem.text);
        Switch sw = new Switch(((View) holder.owner).getContext());
        // checked is a Boolean that is unboxed here, so it must be non-null. The state is set
        // before the listener is attached.
        sw.setChecked(settingItem.checked);
        CheckedChangeDispatcher checkChangeListener = new CheckedChangeDispatcher();
        checkChangeListener.target = settingItem;
        sw.setOnCheckedChangeListener(checkChangeListener);
        RelativeLayout switchContainer = (RelativeLayout) holder.third;
        switchContainer.setVisibility(View.VISIBLE);
        // Old views are removed first, so a reused row ends up holding only the new switch.
        switchContainer.removeAllViews();
        switchContainer.addView(sw);
    }
}
