/*
 * Connection outcome callback; the fob callbacks implement it and FobStateCallback invokes it.
 */
package app.util;

import android.bluetooth.BluetoothDevice;

public interface DeviceResultCallback {
    void onDeviceResult(BluetoothDevice device, boolean valid, boolean createNew);
}
