/*
 * An ItemTouchHelper callback that turns a completed swipe into adapter.markForDeletion and paints
 * the delete background. getSwipeDirs is asked again for each gesture, so turning swipeEnabled
 * off, locking the adapter or marking a row takes effect on the next swipe. The background, icon
 * and margin are created on the first draw and then reused for every row.
 */
package de.solnotia.intercomlib.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;


/**
 * Swipe handling of a {@link SwipeToDeleteAdapter}: a swiped row is marked for deletion (it shows
 * "undo" until the delete is committed), and a red background is drawn behind the row while it
 * is swiped. Rows can't be swiped while swiping is off, the adapter is locked or the row is
 * already pending.
 */
public final class SwipeTouchCallback extends ItemTouchHelper.SimpleCallback {
    public final SwipeToDeleteAdapter adapter;
    public final RecyclerView recyclerView;
    public ColorDrawable background;
    public Drawable deleteIcon;
    public int iconMargin;

    public SwipeTouchCallback(int dragDirs, int swipeDirs, SwipeToDeleteAdapter adapter, RecyclerView recyclerView) {
        super(dragDirs, swipeDirs);
        this.adapter = adapter;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getSwipeDirs(RecyclerView view, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // Returning 0 directions makes ItemTouchHelper ignore a swipe on this row.
        if (!SwipeToDeleteAdapter.swipeEnabled || adapter.isLocked() || adapter.isPendingDelete(position)) {
            return 0;
        }
        return super.getSwipeDirs(view, viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Rows are never dragged to a new place.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // A position of -1 means the row is leaving the adapter, so nothing is marked.
        if (position >= 0) {
            adapter.markForDeletion(position);
        }
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;
        if (viewHolder.getAdapterPosition() == -1) {
            return;
        }
        // Built once from the first drawn row's context.
        if (background == null) {
            Context context = itemView.getContext();
            background = new ColorDrawable(Color.RED);
            deleteIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_delete);
            if (deleteIcon != null) {
                // mutate gives this drawable its own state, so the white tint does not change
                // other users of the system icon.
                deleteIcon.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
            // 16 dp converted to pixels, e.g. 32 px at density 2.0.
            iconMargin = (int) (16 * context.getResources().getDisplayMetrics().density);
        }
        // The red area runs from the right edge to the swipe offset (dX is negative to the left).
        background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        background.draw(canvas);
        if (deleteIcon != null) {
            // The icon is drawn square at its intrinsic width and centred vertically: a 200 px row
            // with a 48 px icon gives a top offset of 76.
            int size = deleteIcon.getIntrinsicWidth();
            int top = itemView.getTop() + (itemView.getHeight() - size) / 2;
            // The icon's right edge sits iconMargin inside the row's right edge, at a fixed place
            // whatever dX is.
            deleteIcon.setBounds(itemView.getRight() - iconMargin - size, top, itemView.getRight() - iconMargin, top + size);
            deleteIcon.draw(canvas);
        }
        // super applies the swipe offset to the row itself.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
