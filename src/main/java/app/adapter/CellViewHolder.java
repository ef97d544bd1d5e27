/*
 * Holds the views and the two drag animations of one menu cell. ConfigureMenuAdapter fills every
 * field after constructing it, and AnimationClearListener clears the animations' listeners.
 */
package app.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder for a cell of the peripheral configure menu.
 */
public final class CellViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView iconView;
    public ImageView emptyImageView;
    public Animation startAnimation;
    public Animation endAnimation;

    public CellViewHolder(View v) {
        super(v);
    }
}
