/*
 * Handles long-press drag and drop in the current page's tile grid. Only tiles that use a custom
 * icon can be dragged or displaced, and each move reorders the adapter's item list in place. When
 * a drag starts or ends, the cell plays its start or end animation and the delete button's look is
 * updated. In both cases the cell's on-screen bounds are tested against the delete button, and a
 * tile dropped over it is reset and hidden. draggedHolder links onSelectedChanged to clearView,
 * which makes the cell visible again afterwards.
 */
package app.peripheral.settings;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.fenbevik.R;

import app.adapter.AnimationClearListener;
import app.adapter.CellViewHolder;
import app.adapter.ConfigureMenuAdapter;
import app.fenbevik.HisMenuTile;

import de.solnotia.intercomlib.fragments.admin.peripheral.configure.his.ConfigurePeripheralHisMenuFragment;

import java.util.List;

public final class ReorderCallback extends ItemTouchHelper.Callback {
    public final ConfigurePeripheralHisMenuFragment fragment;
    /**
     * Set when a drag starts. clearView makes its view visible again and sets it back to null.
     */
    public RecyclerView.ViewHolder draggedHolder;

    public ReorderCallback(ConfigurePeripheralHisMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder2) {
        // A tile without a custom icon can never be a drop target, so fixed tiles keep their
        // slots.
        if (!this.fragment.pages.get(fragment.currentPage).get(viewHolder2.getAdapterPosition()).usesCustomIcon)
            return false;
        else
            return super.canDropOver(recyclerView, viewHolder, viewHolder2);
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Needed because a cell dropped on the delete button is set to GONE in onSelectedChanged.
        RecyclerView.ViewHolder cellViewHolder = draggedHolder;
        if (cellViewHolder != null) {
            cellViewHolder.itemView.setVisibility(View.VISIBLE);
            draggedHolder = null;
        }
    }

    @Override
    public final float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
        // The dragged view must cover a quarter of another view before that view counts as dragged
        // over.
        return 0.25f;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int adapterPosition = viewHolder.getAdapterPosition();
        List<HisMenuTile> hisMenuTiles = this.fragment.pages.get(fragment.currentPage);
        // Positions outside the list, such as -1 while a layout is pending, skip the icon test and
        // fall through to the draggable branch.
        if (adapterPosition >= 0 && adapterPosition < hisMenuTiles.size() && !hisMenuTiles.get(adapterPosition).usesCustomIcon)
            return 0;
        else
            return ItemTouchHelper.Callback.makeFlag(2, 3 | 0x30);
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public final boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public final boolean isLongPressDragEnabled() {
        // Drag starts on long press; swiping is disabled, so onSwiped is left empty.
        return true;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder2) {
        // Same target rule as canDropOver. The check reads fragment.pages while the move edits
        // adapter.items, so both have to describe the current page.
        if (!this.fragment.pages.get(fragment.currentPage).get(viewHolder2.getAdapterPosition()).usesCustomIcon)
            return false;
        ConfigureMenuAdapter adapter = fragment.adapter;
        int adapterPosition = viewHolder.getAdapterPosition();
        int adapterPosition2 = viewHolder2.getAdapterPosition();
        List<HisMenuTile> list = adapter.items;
        // Remove, then insert at the target. Moving position 1 to 4 in [a,b,c,d,e] gives
        // [a,c,d,e,b], and notifyItemMoved animates that same change.
        list.add(adapterPosition2, list.remove(adapterPosition));
        adapter.notifyItemMoved(adapterPosition, adapterPosition2);
        return true;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int i) {
        super.onSelectedChanged(viewHolder, i);
        ConfigurePeripheralHisMenuFragment hisMenuFragment = this.fragment;
        // State 2 is the start of a drag. The holder is remembered, and the cast below requires
        // every cell to be a CellViewHolder.
        if (i == 2) {
            this.draggedHolder = viewHolder;

            CellViewHolder resultCallbackImpl = (CellViewHolder) this.draggedHolder;
            AnimationClearListener adapter = new AnimationClearListener(resultCallbackImpl, 0);
            Animation inAnimation2 = resultCallbackImpl.startAnimation;
            inAnimation2.setAnimationListener(adapter);
            resultCallbackImpl.itemView.startAnimation(inAnimation2);

            // The delete button is highlighted only when the picked-up tile is not hidden.
            if (!this.fragment.pages.get(hisMenuFragment.currentPage).get(this.draggedHolder.getAdapterPosition()).hidden) {
                hisMenuFragment.deletePageButton.setImageDrawable(hisMenuFragment.getResources().getDrawable(2131230934));
                hisMenuFragment.deletePageButton.setAlpha(1.0f);
            }
        } else {
            // Any other state ends the drag. This relies on draggedHolder still pointing at the
            // cell from the drag that just ended.
            CellViewHolder resultCallbackImpl2 = (CellViewHolder) this.draggedHolder;
            AnimationClearListener adapter2 = new AnimationClearListener(resultCallbackImpl2, 1);
            Animation outAnimation2 = resultCallbackImpl2.endAnimation;
            outAnimation2.setAnimationListener(adapter2);
            resultCallbackImpl2.itemView.startAnimation(outAnimation2);

            // The navigation buttons are refreshed and the delete button is given its other
            // drawable back.
            hisMenuFragment.updateNavigationButtons();
            hisMenuFragment.deletePageButton.setImageDrawable(hisMenuFragment.getResources().getDrawable(2131230935));
        }
        // The overlap test runs at both the start and the end of a drag, using screen coordinates
        // for both views.
        RecyclerView.ViewHolder exitAnimationCallbackImpl = this.draggedHolder;
        if (exitAnimationCallbackImpl != null) {
            View itemView = exitAnimationCallbackImpl.itemView;
            View viewBtn = hisMenuFragment.deletePageButton;

            int[] itemViewLoc = {0, 0};
            int[] viewBtnLoc = {0, 0};
            itemView.getLocationOnScreen(itemViewLoc);
            viewBtn.getLocationOnScreen(viewBtnLoc);

            Rect itemViewRect = new Rect(itemViewLoc[0], itemViewLoc[1], itemViewLoc[0] + itemView.getMeasuredWidth(), itemViewLoc[1] + itemView.getMeasuredHeight());
            Rect viewBtnRect = new Rect(viewBtnLoc[0], viewBtnLoc[1], viewBtnLoc[0] + viewBtn.getMeasuredWidth(), viewBtnLoc[1] + viewBtn.getMeasuredHeight());
            // Example: a cell at (100,200), 80 by 80, gives the rect (100,200,180,280); a button
            // at (150,250), 40 by 40, overlaps it, so the tile is reset. intersect also shrinks
            // itemViewRect, which is not used afterwards.
            if (itemViewRect.intersect(viewBtnRect)) {
                this.draggedHolder.itemView.setBackgroundColor(hisMenuFragment.context.getResources().getColor(R.color.indoorstation_tile_background));
                this.draggedHolder.itemView.setAlpha(1.0f);
                hisMenuFragment.deletePageButton.clearColorFilter();
                // The view is hidden until clearView restores it. The tile's data is reset and the
                // whole list is redrawn.
                this.draggedHolder.itemView.setVisibility(View.GONE);
                int adapterPosition = this.draggedHolder.getAdapterPosition();
                ConfigureMenuAdapter adapter2 = hisMenuFragment.adapter;
                ((HisMenuTile) adapter2.items.get(adapterPosition)).reset();
                adapter2.notifyDataSetChanged();
            }
        }
    }


    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }
}
