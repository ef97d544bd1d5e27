/*
 * Saves a favorite for one user by sending an EventInput built from the device id, host, MAC and
 * username. On success it copies the MAC into the device's fallbackName and the host into its
 * label, then hands the outcome to finish.
 */
package app.fenbevik.core;

import android.content.Context;

import com.fenbevik.fenbevik.R;

import java.util.ArrayList;

import app.device.ListEntry;
import app.enroll.ListenerTask;
import app.ui.DeviceManager;
import app.util.AppUtils;
import de.solnotia.intercomlib.models.admin.EventInput;

public final class FavoriteSaveTask extends ListenerTask
{
  public final DeviceManager api;
  public final String ip;
  public final String mac;
  public final ListEntry device;
  public final String username;

  public FavoriteSaveTask(ArrayList list, Context context, DeviceManager api, String username, ListEntry device, String host, String mac)
  {
    super(list, context);
    this.api = api;
    this.username = username;
    this.device = device;
    this.ip = host;
    this.mac = mac;
    // Error text is kept in the inherited errorMessage field.
    this.errorMessage = AppUtils.getAppString(R.string.favorites_detail_save_error);
  }

  @Override
  public final Boolean doInBackground(Void[] params)
  {
    // Remains false if saveFavorite throws, so the device fields are left unchanged.
    Boolean result = false;
    try {
      result = api.saveFavorite(this.username, new EventInput(this.device.id, this.ip, this.mac, this.username));
    } catch (Exception e) {}

    return result;
  }

  @Override
  public final void onPostExecute(Boolean o)
  {
    boolean result = (Boolean)o;

    if (result)
    {
      this.device.fallbackName = this.mac;
      this.device.label = this.ip;
    }

    // Called for both outcomes, after any device fields have been updated.
    this.finish(result);
  }
}
