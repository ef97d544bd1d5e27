/*
 * Callback contract handing over a Bluetooth device with two boolean flags.
 */
package app.util;

import android.bluetooth.BluetoothDevice;

public interface DeviceCallback {
    void onDevice(BluetoothDevice device, boolean bonded, boolean isNew);
}
