/*
 * Grid layout manager that fits as many fixed-width columns as the available space allows. Callers
 * set columnWidth and needsRecalc. The span count is then worked out on the next layout pass.
 */
package app.admin;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class AutoSpanGridLayoutManager extends GridLayoutManager {
	public int columnWidth = 0;
	public boolean needsRecalc = false;

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		final int width = getWidth();
		final int height = getHeight();
		// Recalculation waits until the view has a nonzero size, then runs once per needsRecalc
		// request.
		if (needsRecalc && columnWidth > 0 && width > 0 && height > 0) {
			int totalSpace;
			if (getOrientation() == VERTICAL) {
				totalSpace = width - getPaddingRight() - getPaddingLeft();
			} else {
				totalSpace = height - getPaddingTop() - getPaddingBottom();
			}
			// Example: 500 px of free width with columnWidth 120 gives 500 / 120 = 4 spans; if the
			// space is narrower than one column, the result is at least 1.
			int spanCount = Math.max(1, totalSpace / columnWidth);
			setSpanCount(spanCount);
			needsRecalc = false;
		}
		super.onLayoutChildren(recycler, state);
	}

	public AutoSpanGridLayoutManager(Context context, int state) {
		super(context, state);
	}
}
