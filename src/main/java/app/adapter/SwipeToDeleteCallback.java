/*
 * Lets users swipe rows of a SwipeDeleteAdapter to the left and draws a red strip with a white
 * delete icon behind the moving row. getSwipeDirs blocks swiping when editing is off, when the
 * removalCallback refuses the position, or when the row is already waiting for deletion. onSwiped
 * either removes the row at once or, when pendingRemoval is set, marks it selected and posts a
 * delayed task keyed by the item in itemStates.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.R;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.TaskRunnable2;

import de.solnotia.intercomlib.app.IntercomApp;

import java.util.ArrayList;

/**
 * Callback for swiping items in the table, which are supposed to be deleted. Draws a red background with a delete icon behind the swiped element
 */
public final class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
	public final SwipeDeleteAdapter adapter;
	public final RecyclerView recyclerView;
	public ColorDrawable background;
	public Drawable deleteIcon;
	public int iconMargin;
	public boolean initialized;

	public SwipeToDeleteCallback(SwipeDeleteAdapter adapter, RecyclerView recyclerView) {
		// Zero drag directions and only LEFT for swipe, so rows cannot be reordered.
		super(0, ItemTouchHelper.LEFT);
		this.adapter = adapter;
		this.recyclerView = recyclerView;
	}

	@Override
	public int getSwipeDirs(RecyclerView view, RecyclerView.ViewHolder viewHolder) {
		int position = viewHolder.getAdapterPosition();
		RecyclerView.Adapter adapter = view.getAdapter();
		SwipeDeleteAdapter swipeAdapter = adapter instanceof SwipeDeleteAdapter ? (SwipeDeleteAdapter) adapter : null;

		if (!SwipeDeleteAdapter.editable || !swipeAdapter.removalCallback.isSwipeable(position)) {
			return 0;
		}

		// dont allow swiping an element which is already about to be removed
		if (this.adapter.pendingRemoval) {
			// In pending mode an item already in selected has its countdown running, so a second
			// swipe is refused. Positions outside the list skip the lookup.
			boolean pending = false;
			if (position >= 0 && position < swipeAdapter.items.size()) {
				DeviceItem item = (DeviceItem) swipeAdapter.items.get(position);
				pending = swipeAdapter.selected.contains(item);
			}
			if (pending) {
				return 0;
			}
		}

		return super.getSwipeDirs(view, viewHolder);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		return false;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		int swipedPosition = viewHolder.getPosition();
		SwipeDeleteAdapter adapter = (SwipeDeleteAdapter) recyclerView.getAdapter();
		if (adapter.pendingRemoval) {
			DeviceItem item = (DeviceItem) adapter.items.get(swipedPosition);
			ArrayList selected = adapter.selected;
			if (!selected.contains(item)) {
				selected.add(item);
				// start deletion countdown
				adapter.notifyItemChanged(swipedPosition);
				// The runnable fires after 3000 ms. It is also stored in itemStates under the
				// item, while pendingRunnable is overwritten by each newer swipe.
				adapter.pendingRunnable = new TaskRunnable2(adapter, item, 10);
				adapter.handler.postDelayed(adapter.pendingRunnable, 3000L);
				adapter.itemStates.put(item, adapter.pendingRunnable);
			}
		} else {
			// delete immediately
			adapter.removeItem(swipedPosition);
		}
	}

	@Override
	public float getSwipeEscapeVelocity(float defaultValue) {
		// Multiplying the default by seven means a fling needs seven times the usual speed to
		// count as a swipe.
		return super.getSwipeEscapeVelocity(defaultValue * 7f);
	}

	@Override
	public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		// background, icon colors and animation
		View itemView = viewHolder.itemView;

		// skip view holders that are no longer part of the adapter
		if (viewHolder.getAdapterPosition() == -1) {
			return;
		}

		// The drawables are created on the first draw. initialized is set only when the icon
		// loads, so a missing icon is retried on the next frame.
		if (!initialized) {
			background = new ColorDrawable(Color.RED);
			Context context = IntercomApp.appContext;
			deleteIcon = ContextCompat.getDrawable(context, 2131231063);
			if (deleteIcon != null) {
				deleteIcon.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
				iconMargin = (int) context.getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
				initialized = true;
			}
		}

		// draw red background
		background.setBounds(itemView.getRight() + ((int) dX), itemView.getTop(), itemView.getRight(), itemView.getBottom());
		background.draw(canvas);

		// draw delete icon
		int itemHeight = itemView.getBottom() - itemView.getTop();
		int intrinsicWidth = deleteIcon.getIntrinsicWidth();
		int intrinsicHeight = deleteIcon.getIntrinsicWidth();
		int xMarkLeft = itemView.getRight() - iconMargin - intrinsicWidth;
		int xMarkRight = itemView.getRight() - iconMargin;
		// The icon sits iconMargin in from the right edge and is centred vertically. A 200 px row
		// with a 48 px icon puts its top 76 px below the row top.
		int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
		int xMarkBottom = xMarkTop + intrinsicHeight;
		deleteIcon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);
		deleteIcon.draw(canvas);

		// The superclass call applies dX and dY to the row view, which moves it over the strip.
		super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
	}
}
