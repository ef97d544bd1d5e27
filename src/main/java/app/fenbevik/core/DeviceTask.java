/*
 * Removes a favorite for one device at one address through DeviceManager. When the call returns
 * anything other than -1, it asks the TimetableEditor listener to prune entries matching that
 * address and the device's id, and then the base class handles the result.
 */
package app.fenbevik.core;

import android.content.Context;

import com.fenbevik.fenbevik.R;

import java.util.ArrayList;

import app.enroll.BaseDeleteTask;
import app.device.ListEntry;
import app.ui.DeviceManager;
import app.util.AppUtils;

public final class DeviceTask extends BaseDeleteTask
{
  public final TimetableEditor listener;
  public final String address;
  public final ListEntry device;
  public final DeviceManager api;

  public DeviceTask(DeviceManager api, Context context, ListEntry device, String address, boolean cancellable, TimetableEditor listener, ArrayList list)
  {
    super(context, list, cancellable);
    this.listener = listener;
    this.address = address;
    this.device = device;
    this.api = api;
    AppUtils.getAppString(R.string.common_device_error);
  }

  @Override
  public final Integer doInBackground(Void[] params)
  {
    // Stays -1 when removeFavorite throws, which onResult treats as failure, so no pruning
    // happens.
    Integer res = -1;
    try
    {
      res = api.removeFavorite(this.address, this.device);
    }
    catch (Exception e)
    {
    }

    return res;
  }

  @Override
  public final void onPostExecute(Integer res)
  {
    this.onResult((Integer)res);
  }

  @Override
  public final void onResult(Integer res)
  {
    if (res != -1)
    {
      String mac = this.device.id;
      String ip = this.address;

      ActionItem action = new ActionItem(ip, mac);
      this.listener.pruneEntries(action);
    }

    // Runs for failures too, and after any pruning.
    super.onResult(res);
  }
}
