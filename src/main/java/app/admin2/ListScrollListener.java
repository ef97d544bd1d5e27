/*
 * Allows swipe-to-refresh only while the list sits at its very top, which means the first visible
 * item is 0 and its top edge is not above the list. Both modes run the same code.
 */
package app.admin2;

import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class ListScrollListener implements AbsListView.OnScrollListener {
  public final ListView listView;
  public final SwipeRefreshLayout refreshLayout;
  public final int mode;

  public ListScrollListener(ListView listView, SwipeRefreshLayout refreshLayout, int mode) {
    this.mode = mode;
    this.listView = listView;
    this.refreshLayout = refreshLayout;
  }

  @Override
  public final void onScrollStateChanged(AbsListView view, int scrollState) {
    switch (mode) {
      case 0:
        break;
      default:
        break;
    }
  }

  @Override
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    switch (mode) {
      case 0: {
        ViewGroup listView = this.listView;
        // A null list or one with no children counts as offset 0. For example, a first row
        // scrolled 10 px up gives -10 and disables refresh.
        int topRowVerticalPosition =
            (listView == null || listView.getChildCount() == 0) ?
                0 : listView.getChildAt(0).getTop();
        boolean enabled = firstVisibleItem == 0 && topRowVerticalPosition >= 0;
        this.refreshLayout.setEnabled(enabled);
        break;
      }
      default: {
        ViewGroup listView = this.listView;
        int topRowVerticalPosition =
            (listView == null || listView.getChildCount() == 0) ?
                0 : listView.getChildAt(0).getTop();
        boolean enabled = firstVisibleItem == 0 && topRowVerticalPosition >= 0;
        this.refreshLayout.setEnabled(enabled);
        break;
      }
    }
  }
}
