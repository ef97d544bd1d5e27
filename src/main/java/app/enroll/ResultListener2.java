/*
 * Callback that receives a single DeviceListItem as its result.
 */
package app.enroll;

import app.device.DeviceListItem;

public interface ResultListener2 {
    void onResult(DeviceListItem device);
}
