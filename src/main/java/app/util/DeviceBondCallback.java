/*
 * Bond outcome callback; FobConnectCallback and FobPairingHandler implement it, and
 * NotifyBondResultTask invokes it.
 */
package app.util;

import android.bluetooth.BluetoothDevice;

public interface DeviceBondCallback {
    void onDeviceBond(BluetoothDevice device, boolean valid, boolean createNew);
}
