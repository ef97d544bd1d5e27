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
        // A swipe reloads the transponders of the type the screen is showing.
        f.loadTransponders(f.credentialType);
    }
}
