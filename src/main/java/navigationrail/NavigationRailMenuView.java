/*
 * Lays out navigation-rail items as a vertical stack. onMeasure gives each visible child a height
 * hint bounded by the item minimum (or the width) and by an even share of the available height. It
 * does this either for all items at once or, in shifting mode, first for the selected item and
 * then for the others at that item's height. onLayout then stacks the visible children from top to
 * bottom at full width. The minimum-height and gravity setters act only when the value actually
 * changes.
 */
package navigationrail;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Px;

import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.navigation.NavigationBarMenuView;

public final class NavigationRailMenuView extends NavigationBarMenuView {
	public int itemMinimumHeight;
	public final FrameLayout.LayoutParams menuLayoutParams;

	public NavigationRailMenuView(Context context) {
		super(context);
		this.itemMinimumHeight = -1;
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; gravity 49 is TOP |
		// CENTER_HORIZONTAL (48 | 1).
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
		this.menuLayoutParams = layoutParams;
		layoutParams.gravity = 49;
		setLayoutParams(layoutParams);
		// Material 1.4 draws no active indicator behind the items, so there is no indicator size
		// to set here.
	}

	@Override
	public final NavigationBarItemView createNavigationBarItemView(Context context) {
		return new NavigationRailItemView(context);
	}

	/**
	 * Measures every child except view and returns the sum of their heights, with GONE children
	 * (visibility 8) adding 0. Without view, the hint is capped at an even share of i2: i2 600, 4
	 * items and minimum 72 gives min(72, 150) = 72. Math.max keeps a zero count from dividing by
	 * zero.
	 */
	public final int measureChildren(View view, int i, int i2, int i3) {
		int measureSpec;
		int measuredHeight;
		if (view == null) {
			// -1 means no minimum height is set, so the available width is used instead
			int min = Math.min(this.itemMinimumHeight == -1 ? View.MeasureSpec.getSize(i) : this.itemMinimumHeight,
					i2 / Math.max(1, i3));
			measureSpec = View.MeasureSpec.makeMeasureSpec(min, 0);
		} else {
			// With a view given, the others are measured using that view's measured height as an
			// UNSPECIFIED hint, so they match the selected item.
			measureSpec = View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), 0);
		}
		int childCount = getChildCount();
		int i4 = 0;
		for (int i5 = 0; i5 < childCount; i5++) {
			View childAt = getChildAt(i5);
			if (childAt != view) {
				if (childAt.getVisibility() != 8) {
					childAt.measure(i, measureSpec);
					measuredHeight = childAt.getMeasuredHeight();
				} else {
					measuredHeight = 0;
				}
				i4 += measuredHeight;
			}
		}
		return i4;
	}

	@Px
	public int getItemMinimumHeight() {
		return this.itemMinimumHeight;
	}

	public int getMenuGravity() {
		return this.menuLayoutParams.gravity;
	}

	@Override
	public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
		int childCount = getChildCount();
		int i5 = i3 - i;
		int i6 = 0;
		for (int i7 = 0; i7 < childCount; i7++) {
			View childAt = getChildAt(i7);
			if (childAt.getVisibility() != 8) {
				int measuredHeight = childAt.getMeasuredHeight() + i6;
				childAt.layout(0, i6, i5, measuredHeight);
				i6 = measuredHeight;
			}
		}
	}

	@Override
	public final void onMeasure(int i, int i2) {
		int i3;
		int size = View.MeasureSpec.getSize(i2);
		int size2 = getMenu().getVisibleItems().size();
		if (size2 <= 1 || !isShifting(getLabelVisibilityMode(), size2)) {
			i3 = measureChildren(null, i, size, size2);
		} else {
			// Shifting mode: the selected child is measured first, then its height and one item
			// are removed from the remaining space and count before the rest are measured.
			View childAt = getChildAt(getSelectedItemPosition());
			if (childAt != null) {
				int min = Math.min(this.itemMinimumHeight == -1 ? View.MeasureSpec.getSize(i) : this.itemMinimumHeight,
						size / Math.max(1, size2));
				int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(min, 0);
				if (childAt.getVisibility() != 8) {
					childAt.measure(i, makeMeasureSpec);
					i3 = childAt.getMeasuredHeight();
				} else {
					i3 = 0;
				}
				size -= i3;
				size2--;
			} else {
				// With no child at the selected position, all children are measured with the
				// even-share rule over the full height.
				i3 = 0;
			}
			i3 += measureChildren(childAt, i, size, size2);
		}
		setMeasuredDimension(View.MeasureSpec.getSize(i), View.resolveSizeAndState(i3, i2, 0));
	}

	public void setItemMinimumHeight(@Px int i) {
		if (this.itemMinimumHeight != i) {
			this.itemMinimumHeight = i;
			requestLayout();
		}
	}

	public void setMenuGravity(int i) {
		FrameLayout.LayoutParams layoutParams = this.menuLayoutParams;
		if (layoutParams.gravity != i) {
			layoutParams.gravity = i;
			setLayoutParams(layoutParams);
		}
	}
}
