/*
 * Inflates one row layout per holder and looks up each view by id once. Binding then only sets
 * values on these cached fields instead of searching the view tree again.
 */
package de.solnotia.intercomlib.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.fenbevik.R;

/**
 * Views of one {@link SwipeToDeleteAdapter} row: the content layer with title, subtitle,
 * description, icon and link indicator, and the red "undo" layer shown while a delete is pending.
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final View contentView;
    public final View undoView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView descriptionView;
    public final ImageView iconView;
    public final ImageView selectableIndicator;

    public ItemViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row gets its layout parameters.
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.swipe_to_delete_element_with_subtitle, parent, false));
        contentView = itemView.findViewById(R.id.swipe_to_delete_element_foreground_rl);
        undoView = itemView.findViewById(R.id.swipe_to_delete_element_background_rl);
        titleView = itemView.findViewById(R.id.swipe_to_delete_element_foreground_tv);
        subtitleView = itemView.findViewById(R.id.swipe_to_delete_element_subtitle_foreground_tv);
        descriptionView = itemView.findViewById(R.id.swipe_to_delete_element_subtitle_foreground_link_tv);
        iconView = itemView.findViewById(R.id.swipe_to_delete_element_image_iv);
        // Every view comes from the same layout, and an id missing from it leaves that field null.
        selectableIndicator = itemView.findViewById(R.id.swipe_to_delete_element_subtitle_foreground_link_iv);
    }
}
