package app.admin2;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RecyclerScrollListener extends RecyclerView.OnScrollListener {
  public final SwipeRefreshLayout refreshLayout;

  public RecyclerScrollListener(SwipeRefreshLayout refreshLayout) {
    this.refreshLayout = refreshLayout;
  }

  /**
   * Enables pull-to-refresh only while the first row is fully at the top.
   *
   * @param recyclerView The RecyclerView which scrolled.
   * @param dx           The amount of horizontal scroll.
   * @param dy           The amount of vertical scroll.
   */
  @Override
  public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    int topRowVerticalPosition = recyclerView.getChildCount() == 0 ?
        0 : recyclerView.getChildAt(0).getTop();
    // Only the first visible child's top offset is checked, not its adapter position.
    boolean enabled = topRowVerticalPosition >= 0;
    this.refreshLayout.setEnabled(enabled);
  }
}
