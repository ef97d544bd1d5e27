package fenbevik.transponder;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
    public final DeviceDetailScreen target;
    
    public RefreshListener(DeviceDetailScreen f)
    {
        target = f;
    }

    @Override
    public final void onRefresh()
    {
        DeviceDetailScreen f = target;
        // A swipe reloads whatever item the screen is currently showing.
        f.host.reload(f.currentItem);
    }
}
