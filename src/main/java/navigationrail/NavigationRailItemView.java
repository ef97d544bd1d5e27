/*
 * A navigation-bar item that supplies the rail's item layout and icon-margin dimension, and stops
 * its measured height from falling below the offered height when unconstrained.
 */
package navigationrail;

import android.content.Context;
import android.view.View;

import com.fenbevik.fenbevik.R;
import com.google.android.material.navigation.NavigationBarItemView;

public final class NavigationRailItemView extends NavigationBarItemView {
	public NavigationRailItemView(Context context) {
		super(context);
	}

	@Override
	public final int getItemDefaultMarginResId() {
		return R.dimen.mtrl_navigation_rail_icon_margin;
	}

	@Override
	public final int getItemLayoutResId() {
		return R.layout.mtrl_navigation_rail_item;
	}

	@Override
	public final void onMeasure(int i, int i2) {
		int size;
		super.onMeasure(i, i2);
		// Mode 0 is UNSPECIFIED. Height becomes the larger of the measured height and the spec's
		// size, so 56 measured and 80 offered gives 80.
		if (View.MeasureSpec.getMode(i2) == 0) {
			size = Math.max(getMeasuredHeight(), View.MeasureSpec.getSize(i2));
			setMeasuredDimension(getMeasuredWidthAndState(), size);
		}
	}
}
