/*
 * On a swipe-down, starts a new LoadTask for the fragment on the thread pool executor, with the
 * task's flag set first.
 */
package app.settings.factoryreset;

import app.ui.LoadTask;

import android.os.AsyncTask;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class DeviceRefreshListener
  implements SwipeRefreshLayout.OnRefreshListener
{
  public final DeviceListFragment fragment;
  
  public DeviceRefreshListener(DeviceListFragment paramDeviceListFragment)
  {
    fragment = paramDeviceListFragment;
  }
  
  @Override
  public final void onRefresh()
  {
    // A new task is made on every refresh because an AsyncTask instance can be executed only once.
    LoadTask task = new LoadTask(fragment);
    // A pull-to-refresh: the list's own indicator shows, so no spinner HUD.
    task.flag = true;
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }
}
