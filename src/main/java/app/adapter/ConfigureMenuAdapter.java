/*
 * Shows configure-menu tiles in a RecyclerView as cells that each take half the list's height.
 * onCreateViewHolder builds a CellViewHolder with its views and two drag animations.
 * onBindViewHolder fills that holder from the tile at the position and attaches a click listener
 * carrying this adapter and the tile. The items and context fields must be set before the list
 * first asks for views, since both methods read them.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.admin2.CallbackHandler;
import app.fenbevik.HisMenuTile;
import app.ui.ActionClickListener3;

import com.fenbevik.fenbevik.R;

import java.util.List;

public final class ConfigureMenuAdapter extends RecyclerView.Adapter {
    public List items;
    public Context context;
    public CallbackHandler callback;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = this.context;
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_admin_peripheral_configure_menu_cell, parent, false);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(10, 10, 10, 10);
        // With 10 px margins, the cell height is half the parent minus both vertical margins. For
        // example, a 900 px parent gives 450 - 10 - 10 = 430, and a parent of zero height yields a
        // negative value.
        lp.height = (parent.getHeight() / 2) - lp.topMargin - lp.bottomMargin;
        v.setLayoutParams(lp);
        CellViewHolder holder = new CellViewHolder(v);
        holder.iconView = v.findViewById(R.id.fragment_admin_peripheral_configure_menu_cell_image_iv);
        holder.titleView = v.findViewById(R.id.fragment_admin_peripheral_configure_menu_cell_title_tv);
        holder.emptyImageView = v.findViewById(R.id.fragment_admin_peripheral_configure_menu_cell_empty_image_iv);
        // Each holder loads its own start and end animations, whose listeners
        // AnimationClearListener removes once they end.
        holder.startAnimation = AnimationUtils.loadAnimation(context, R.anim.dragging_start_animation);
        holder.endAnimation = AnimationUtils.loadAnimation(context, R.anim.dragging_end_animation);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CellViewHolder cellViewHolder = (CellViewHolder) holder;
        HisMenuTile tile = (HisMenuTile) items.get(position);
        cellViewHolder.titleView.setText(tile.title);

        // Hidden tiles show only the placeholder image. The else branch restores title and icon
        // because holders are reused.
        if(tile.hidden) {
            cellViewHolder.titleView.setVisibility(View.GONE);
            cellViewHolder.iconView.setVisibility(View.GONE);
            cellViewHolder.emptyImageView.setVisibility(View.VISIBLE);
        } else {
            cellViewHolder.titleView.setVisibility(View.VISIBLE);
            cellViewHolder.iconView.setVisibility(View.VISIBLE);
            cellViewHolder.emptyImageView.setVisibility(View.GONE);
        }

        cellViewHolder.iconView.setImageDrawable(tile.icon);

        // Tiles without a custom icon get the touched background colour, and those with one get
        // the plain tile background.
        if (!tile.usesCustomIcon)
            cellViewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.indoorstation_tile_touched_background));
        else
            cellViewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.indoorstation_tile_background));

        cellViewHolder.itemView.setOnClickListener(new ActionClickListener3(this, tile, 7));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
