/*
 * Hands the outcome of a finished access-item load to the settings screen: the module, the loaded
 * and failed device lists, and the result string.
 */
package app.ui;

import app.device2.DeviceModule;
import app.enroll.FinishListener;

import java.util.List;

/** Forwards the finish callback to the settings fragment. */
public final class ForwardingHandler implements FinishListener {

  public final AdminSettingsFragment screen;
  public final int variant;

  public ForwardingHandler(AdminSettingsFragment screen, int variant) {
    this.variant = variant;
    this.screen = screen;
  }

  @Override
  public final void onFinished(
      DeviceModule registry, List devices, List failedDevices,
      String result) {
    // Every variant value, including ones other than 0 and 1, reaches the same call with the same
    // arguments.
    if (variant == 0) {
      screen.onAccessItemsLoaded(registry, devices, failedDevices, result);
    } else if (variant == 1) {
      screen.onAccessItemsLoaded(registry, devices, failedDevices, result);
    } else {
      screen.onAccessItemsLoaded(registry, devices, failedDevices, result);
    }
  }
}
