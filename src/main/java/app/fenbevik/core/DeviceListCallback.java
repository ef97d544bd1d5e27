/*
 * Single-method callback through which a list of devices is handed over.
 */
package app.fenbevik.core;

import java.util.List;

public interface DeviceListCallback {
  void onDevices(List devices);
}
