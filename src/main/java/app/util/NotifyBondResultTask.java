/*
 * Runnable that reports a bond for the stored device to the MultiCallbackHandler's target, which
 * must implement DeviceBondCallback. Every mode passes true and false as the two flags.
 */
package app.util;

import android.bluetooth.BluetoothDevice;

import app.ui.MultiCallbackHandler;

public final class NotifyBondResultTask implements Runnable {
    public final int mode;
    public final BluetoothDevice device;
    public final MultiCallbackHandler handler;

    public NotifyBondResultTask(MultiCallbackHandler multiCallbackHandler, BluetoothDevice bluetoothDevice, int mode) {
        this.mode = mode;
        this.handler = multiCallbackHandler;
        this.device = bluetoothDevice;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ((DeviceBondCallback) this.handler.target).onDeviceBond(this.device, true, false);
                return;
            default:
                ((DeviceBondCallback) this.handler.target).onDeviceBond(this.device, true, false);
                return;
        }
    }
}
