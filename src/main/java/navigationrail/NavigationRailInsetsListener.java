package navigationrail;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;
import com.google.android.material.internal.m0_2;
import com.google.android.material.internal.n0_2;
import com.google.android.material.navigationrail.NavigationRailView;

public final class NavigationRailInsetsListener implements m0_2 {
	public final NavigationRailView navigationRailView;

	public NavigationRailInsetsListener(NavigationRailView navigationRailView) {
		this.navigationRailView = navigationRailView;
	}

	@Override
	public final WindowInsetsCompat a(View view, WindowInsetsCompat windowInsetsCompat, n0_2 padding) {
		// Only system-bar insets are used. The returned insets are not consumed, so child views
		// still receive them.
		Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
		NavigationRailView navigationRailView = this.navigationRailView;
		Boolean bool = navigationRailView.paddingTopSystemWindowInsets;
		// Each side's flag overrides fitsSystemWindows when it is non-null. When it is null,
		// fitsSystemWindows decides.
		boolean booleanValue = bool != null ? bool.booleanValue() : ViewCompat.getFitsSystemWindows(navigationRailView);
		int i = insets.top;
		if (booleanValue) {
			padding.b += i;
		}
		Boolean bool2 = navigationRailView.paddingBottomSystemWindowInsets;
		padding.d += (bool2 != null ? bool2.booleanValue() : ViewCompat.getFitsSystemWindows(navigationRailView)) ? insets.bottom : 0;
		Boolean bool3 = navigationRailView.paddingStartSystemWindowInsets;
		if (bool3 != null ? bool3.booleanValue() : ViewCompat.getFitsSystemWindows(navigationRailView)) {
			// The start side takes the right inset in RTL layouts and the left inset otherwise.
			padding.a += ViewUtils.isLayoutRtl(view) ? insets.right : insets.left;
		}
		// The four values are passed as start, top, end, bottom padding. The end side never gets
		// an inset added here.
		ViewCompat.setPaddingRelative(view, padding.a, padding.b, padding.c, padding.d);
		return windowInsetsCompat;
	}
}
