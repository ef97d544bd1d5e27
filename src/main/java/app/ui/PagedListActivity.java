/*
 * Base fragment for pull-to-refresh lists that load in pages. onCreateView uses a shared list
 * layout and wires scroll events, item clicks and the refresh gesture back to this class. A
 * refresh calls reload, and scrolling near the end calls loadMore; both are guarded by loading2,
 * so one load runs at a time. Nothing here resets loading2 or hasMore, so subclasses clear
 * loading2 when a load finishes and set hasMore to false when data runs out.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenbevik.fenbevik.R;

import app.admin.BaseFragment;

public abstract class PagedListActivity extends BaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    public ListView listView;
    public TextView emptyLabel;
    public SwipeRefreshLayout refreshLayout;
    public Boolean loading2 = false;
    public Boolean hasMore = true;

    public void reload() {
    }

    public void loadMore() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView runs, and the view lookups below come after that call.
        this.layoutId = R.layout.activity_base_listview;
        super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout rootLayout = (RelativeLayout) findViewById2(R.id.activity_base_listview_rootLayout);
        this.refreshLayout = (SwipeRefreshLayout) findViewById2(R.id.activity_base_listview_refreshLayout);
        this.refreshLayout.setColorSchemeResources(R.color.info_button_text_color, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        this.listView = (ListView) findViewById2(R.id.activity_base_listview_listView);
        this.emptyLabel = (TextView) findViewById2(R.id.activity_base_listview_emptyLabel);
        this.listView.setOnScrollListener(this);
        this.listView.setOnItemClickListener(this);
        this.refreshLayout.setClickable(true);
        this.refreshLayout.setOnRefreshListener(this);
        this.emptyLabel.setVisibility(View.GONE);
        // The empty label starts gone; the ListView shows it as its empty view whenever the
        // adapter has no items.
        this.listView.setEmptyView(this.emptyLabel);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
    }

    @Override
    public final void onRefresh() {
        if (!this.loading2.booleanValue()) {
            this.loading2 = true;
            reload();
        }
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 100 items and 10 visible, loading starts once the first visible index
        // reaches 80, since 80 + 10 >= 100 - 10. A list that fits on screen never triggers.
        if (this.hasMore.booleanValue() && !this.loading2.booleanValue() && totalItemCount > visibleItemCount && firstVisibleItem + visibleItemCount >= totalItemCount - visibleItemCount) {
            this.loading2 = true;
            loadMore();
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }
}
