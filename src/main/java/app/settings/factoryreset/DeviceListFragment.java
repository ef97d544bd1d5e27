/*
 * Shows the devices that can be factory reset as a swipe-to-refresh list and wires its tap,
 * long-press, refresh and scroll handlers. The list is filled in the background by a LoadTask,
 * which is started here only while the loaded flag is false. DeviceRefreshListener starts a fresh
 * LoadTask on a swipe-down. DeviceLongClickListener reads rows back from adapter.items. canSave
 * clears the loaded flag, so the next view creation loads again.
 */
package app.settings.factoryreset;

import app.ui.ItemClickListener;
import app.ui.LoadTask;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenbevik.fenbevik.R;

import app.adapter.LinkItemAdapter;

import app.admin.BaseFragment2;

import app.admin2.ListScrollListener;

import java.util.ArrayList;

public class DeviceListFragment
  extends BaseFragment2
{
  public ArrayList devices;
  public ListView deviceList;
  public LinkItemAdapter adapter;
  /**
   * Set once a load has been started from onCreateView and cleared only by canSave.
   */
  public boolean loaded = false;
  public SwipeRefreshLayout refreshLayout;
  
  public DeviceListFragment() {}
  
  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    layoutId = R.layout.fragment_settings_factory_reset;
    
    super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    
    // A new, empty list is made on every view creation, even when the load below is skipped.
    devices = new ArrayList();
    
    deviceList = ((ListView)rootView.findViewById(R.id.fragment_settings_factory_reset_devicesList_lv));
    
    deviceList.setOnItemClickListener(new ItemClickListener(this, 8));
    deviceList.setOnItemLongClickListener(new DeviceLongClickListener(this));
    
    refreshLayout = ((SwipeRefreshLayout)findViewById2(R.id.swipe_container));
    refreshLayout.setOnRefreshListener(new DeviceRefreshListener(this));
    refreshLayout.setColorSchemeResources(new int[] { R.color.info_button_text_color, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light });
    
    // The scroll listener gets both the list and the refresh layout, so scrolling can affect the
    // refresh gesture.
    deviceList.setOnScrollListener(new ListScrollListener(deviceList, refreshLayout, 1));
    
    // Load the device list only once per view lifecycle
    if (!loaded) {
      // The thread pool executor lets this load run in parallel instead of waiting behind other
      // AsyncTasks on the default serial executor.
      new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      loaded = true;
    }
    
    return rootView;
  }
  
  @Override
  public final boolean canSave()
  {
    // Clearing the flag makes a later onCreateView start a new load; returning false reports that
    // nothing can be saved.
    loaded = false;
    return false;
  }
}
