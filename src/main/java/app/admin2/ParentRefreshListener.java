/*
 * Swipe-to-refresh callback that reloads the given fragment through
 * AdminSimSettingsFragment.reload.
 */
package app.admin2;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class ParentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final AdminSimSettingsFragment parent;

    public ParentRefreshListener(AdminSimSettingsFragment parent) {
        this.parent = parent;
    }

    @Override
    public final void onRefresh() {
        AdminSimSettingsFragment.reload(this.parent);
    }
}
