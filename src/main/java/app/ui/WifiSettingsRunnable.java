/*
 * Opens the WLAN list screen for a device connection thread, using a JSON list of networks. It
 * copies the thread's ssid and password onto the owning AdminLoginFragment as username and
 * password. It then packs the list, the credentials and two device capability flags into an Intent
 * and hands that, with the network id and callback, to a new WlanListActivity. Finally it
 * dismisses the HUD and shows that screen.
 */
package app.ui;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.json.JSONObject;

import app.device.IntercomInfo;
import app.dialog.HudManager;
import app.util.StringUtils;

public final class WifiSettingsRunnable implements Runnable {
  public final DeviceConnectThread context;

  public final JSONObject wlanList;

  public final IntercomInfo device;

  public final int flags;

  public final ConnectivityManager.NetworkCallback callback;

  @Override
  public final void run() {
    ((AdminLoginFragment) this.context.owner).username = (String) this.context.ssid;
    ((AdminLoginFragment) this.context.owner).password = (String) this.context.password;
    // Only the adminuser extra is sanitized; the fragment's username field keeps the raw value,
    // and adminpass is passed unchanged.
    String ssid = StringUtils.sanitize((String) this.context.ssid);
    Intent context = new Intent();
    context.putExtra("wlanlist", this.wlanList.toString());
    context.putExtra("adminuser", ssid);
    context.putExtra("adminpass", (String) this.context.password);
    context.putExtra("remAdmLgn", this.context.reached);
    boolean remoteAccess;
    // Both capability extras are true when no device info is known; otherwise https-supported
    // follows isCloudRecordingAllowed and has-speaker follows isSupportedModel for the model name.
    context.putExtra("https-supported", this.device == null || this.device.isCloudRecordingAllowed());
    remoteAccess = this.device == null || IntercomInfo.isSupportedModel(this.device.modelName);
    context.putExtra("has-speaker", remoteAccess);

    WlanListActivity fragment = new WlanListActivity();
    fragment.netId = this.flags;
    fragment.networkCallback = this.callback;
    fragment.intent = context;

    // The HUD is dismissed just before the new screen is shown.
    HudManager.dismissHud();
    ((AdminLoginFragment) this.context.owner).showFragment(fragment);
  }

  public WifiSettingsRunnable(final DeviceConnectThread context, final JSONObject wlanList, final IntercomInfo device, final int flags, final ConnectivityManager.NetworkCallback callback) {
    super();
    this.context = context;
    this.wlanList = wlanList;
    this.device = device;
    this.flags = flags;
    this.callback = callback;
  }
}
