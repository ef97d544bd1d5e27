/*
 * Turns system-bar insets into extra padding on a navigation rail when window insets are
 * dispatched. When the rail has fitsSystemWindows set, the top, bottom and start padding each grow
 * by the matching system-bar inset, while the end padding is left as given. The resulting relative
 * padding is written to the view, and the same insets object is returned unconsumed.
 */
package navigationrail;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;
import com.google.android.material.navigationrail.NavigationRailView;

public final class NavigationRailInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {
	public final NavigationRailView navigationRailView;

	public NavigationRailInsetsListener(NavigationRailView navigationRailView) {
		this.navigationRailView = navigationRailView;
	}

	@Override
	public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat, ViewUtils.RelativePadding padding) {
		Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
		NavigationRailView navigationRailView = this.navigationRailView;
		// The rail of Material 1.4 has no per-side inset flags, so fitsSystemWindows decides for
		// every side.
		boolean booleanValue = ViewCompat.getFitsSystemWindows(navigationRailView);
		int i = insets.top;
		if (booleanValue) {
			padding.top += i;
		}
		padding.bottom += booleanValue ? insets.bottom : 0;
		if (booleanValue) {
			// Start maps to the right inset in RTL layouts and to the left inset otherwise; for
			// example, RTL with insets.right 48 adds 48 to padding.start.
			padding.start += ViewUtils.isLayoutRtl(view) ? insets.right : insets.left;
		}
		ViewCompat.setPaddingRelative(view, padding.start, padding.top, padding.end, padding.bottom);
		return windowInsetsCompat;
	}
}
