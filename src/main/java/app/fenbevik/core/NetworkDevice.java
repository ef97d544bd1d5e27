/*
 * Models a device seen on the network, keyed by MAC and IP, for device lists: the MAC is the
 * header, the vendor is the subtitle, the IP is the link, and items are never enabled.
 * parseDevices builds these objects from a JSON response and sorts them with compareTo.
 */
package app.fenbevik.core;

import android.graphics.drawable.Drawable;

import app.adapter.DeviceItem;
import app.util.AppUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkDevice implements DeviceItem, Comparable {
  public final String mac;
  public String vendor;
  public final String ip;

  public NetworkDevice(String mac, String ip) {

    if (mac != null) {
      // A MAC that already contains colons is only uppercased, so "a1:b2" becomes "A1:B2"; any
      // other MAC goes through StringUtils.formatMac and is uppercased afterwards. A null MAC
      // becomes "" and leaves vendor null.
      this.mac = (mac.contains(":") ? mac.toUpperCase() : StringUtils.formatMac(mac)).toUpperCase();
      // Looked up from the raw argument, not from the normalized form.
      this.vendor = AppUtils.macToName(mac);
    } else {
      this.mac = "";
    }

    this.ip = ip;
  }

  @Override
  public String getHeader() {
    return this.mac;
  }

  @Override
  public String getSubtitle() {
    return this.vendor;
  }

  @Override
  public String getLink() {
    return this.ip;
  }

  @Override
  public Drawable getIcon() {
    return null;
  }

  @Override
  public Drawable getBadge() {
    return null;
  }

  @Override
  public List getItems() {
    return null;
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public boolean isSelected() {
    return true;
  }

  @Override
  public int getType() {
    return 0;
  }

  @Override
  public int compareTo(Object o) {
    NetworkDevice that = (NetworkDevice) o;
    // A null argument makes this device sort after it.
    int result = 1;

    if (that != null) {
      String currentIp = this.ip;
      String thatMac = that.mac;
      String thatIp = that.ip;
      String currentMac = this.mac;

      if (currentMac == null && currentIp == null && (thatMac != null || thatIp != null)) {
        result = -1;
      } else if (thatMac == null && thatIp == null && (currentMac != null || currentIp != null)) {
        result = 1;
      } else {
        result = 0;

        if (currentMac != null && thatMac != null) {
          result = currentMac.compareToIgnoreCase(thatMac);
        }

        if (result == 0 && currentIp != null && thatIp != null) {
          result = currentIp.compareToIgnoreCase(thatIp);
        }
      }
    }

    return result;
  }

  public static ArrayList parseDevices(JSONObject response) {
    ArrayList result = new ArrayList();
    JSONArray devices = response.optJSONArray("devices");

    // A response without a devices array yields an empty list. An entry lacking mac or ip makes
    // getString throw, and that entry alone is skipped.
    if (devices != null) {
      for (int i = 0; i < devices.length(); i++) {
        try {
          JSONObject device = devices.getJSONObject(i);
          NetworkDevice d = new NetworkDevice(device.getString("mac"), device.getString("ip"));
          result.add(d);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }

    Collections.sort(result);

    return result;
  }
}
