/*
 * Reports a device result for the stored Bluetooth device when posted. Both branches make the same
 * call, onDeviceResult(device, false, true), so mode does not change the outcome.
 */
package app.util;

import android.bluetooth.BluetoothDevice;

public final class ConnectDeviceTask implements Runnable {
    public final int mode;
    public final DeviceResultCallback target;
    public final BluetoothDevice device;

    public ConnectDeviceTask(final DeviceResultCallback target, final BluetoothDevice device, final int mode) {
        this.mode = mode;
        this.target = target;
        this.device = device;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                this.target.onDeviceResult(this.device, false, true);
                break;
            }
            default: {
                this.target.onDeviceResult(this.device, false, true);
                break;
            }
        }
    }
}
