/*
 * Holds the views of one swipe row, inflated from the static SwipeDeleteAdapter.layoutRes, so the
 * layout set by the most recent adapter constructor applies. The row has a foreground layer with
 * title, subtitle, images, link text and an icon row. Behind it sits a background layer that
 * SwipeDeleteAdapter shows for selected items. findViewById returns null for a view the chosen
 * layout lacks, and the adapter null-checks the optional views before using them.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

public final class SwipeViewHolder extends RecyclerView.ViewHolder {
    public final RelativeLayout background;
    public final RelativeLayout foreground;
    public final ImageView image;
    public final LinearLayout iconRow;
    public final ImageView link;
    public final ImageView linkIcon;
    public final TextView linkText;
    public final TextView subtitle;
    public final TextView title;

    public SwipeViewHolder(ViewGroup parent, boolean z) {
        super(LayoutInflater.from(parent.getContext()).inflate(SwipeDeleteAdapter.layoutRes, parent, false));
        this.title = (TextView) this.itemView.findViewById(R.id.swipe_to_delete_element_foreground_tv);
        this.subtitle = (TextView) this.itemView.findViewById(R.id.swipe_to_delete_element_subtitle_foreground_tv);
        this.image = (ImageView) this.itemView.findViewById(R.id.swipe_to_delete_element_image_iv);
        this.linkIcon = (ImageView) this.itemView.findViewById(R.id.swipe_to_delete_element_subtitle_foreground_link_iv);
        this.linkText = (TextView) this.itemView.findViewById(R.id.swipe_to_delete_element_subtitle_foreground_link_tv);
        this.foreground = (RelativeLayout) this.itemView.findViewById(R.id.swipe_to_delete_element_foreground_rl);
        this.background = (RelativeLayout) this.itemView.findViewById(R.id.swipe_to_delete_element_background_rl);
        TextView undoButton = (TextView) this.itemView.findViewById(R.id.wipe_to_delete_element_undo_btn);
        this.link = (ImageView) this.itemView.findViewById(R.id.swipe_to_delete_element_link_iv);
        this.iconRow = (LinearLayout) this.itemView.findViewById(R.id.swipe_to_delete_element_foreground_icon_row);
        // When z is false, both layers get the same plain background color.
        if (!z) {
            this.background.setBackgroundColor(ContextCompat.getColor(IntercomApp.appContext, R.color.background));
            this.foreground.setBackgroundColor(ContextCompat.getColor(IntercomApp.appContext, R.color.background));
        }
    }
}
