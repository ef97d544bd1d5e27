package app.adapter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Decoration for the {@link SwipeDeleteAdapter} which draws a red background in the gap left by moving items while the item animator runs
 */

public final class AnimationBackgroundDecoration extends RecyclerView.ItemDecoration {
	public ColorDrawable background;
	public boolean initialized;

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (!initialized) {
			background = new ColorDrawable(Color.RED);
			initialized = true;
		}

		// Outside an item animation nothing extra is drawn.
		if( !parent.getItemAnimator().isRunning() ) {
			super.onDraw(c, parent, state);
			return;
		}

		// find last moved child view
		View lastViewComingDown = null;
		View firstViewComingUp = null;

		// This is fixed
		int left = 0;
		int right = parent.getWidth();

		// this we need to find out
		int top = 0;
		int bottom = 0;

		// find relevant translating views
		int childCount = parent.getLayoutManager().getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getLayoutManager().getChildAt(i);
			// A negative translation means the view started above its final place; the last such
			// view is kept.
			if (child.getTranslationY() < 0) {
				// view is coming down
				lastViewComingDown = child;

			} else if (child.getTranslationY() > 0) {
				// view is coming up
				if (firstViewComingUp == null) {
					firstViewComingUp = child;
				}
			}
		}

		if (lastViewComingDown != null && firstViewComingUp != null) {
			// views are coming down AND going up to fill the void
			top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
			bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();

		} else if (lastViewComingDown != null) {
			// views are going down to fill the void
			top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
			bottom = lastViewComingDown.getBottom();

		} else if (firstViewComingUp != null) {
			// views are coming up to fill the void
			top = firstViewComingUp.getTop();
			bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
		}

		// With no translating child, top and bottom stay 0, so an empty rectangle is drawn.
		background.setBounds(left, top, right, bottom);
		background.draw(c);

		super.onDraw(c, parent, state);
	}
}
