/*
 * Runs as the timeout of a fob bond. When it fires, it cancels the pairing's timeout, drops all
 * connections and tells the callback the bond failed.
 */
package app.ui;

import android.bluetooth.BluetoothDevice;

import app.util.BleFobController;
import app.util.DeviceResultCallback;

/**
 * Watchdog step of a fob bond: when it runs, the bond did not complete in time, so the
 * connections are closed and the bond is reported as failed.
 */
public final class BondStep implements Runnable {
    public final BleFobController controller;
    public final DeviceResultCallback callback;
    public final BluetoothDevice device;
    public final int mode;

    public BondStep(BleFobController controller, DeviceResultCallback callback, BluetoothDevice device, int mode) {
        this.controller = controller;
        this.callback = callback;
        this.device = device;
        this.mode = mode;
    }

    @Override
    public void run() {
        // The pending timeout is cancelled before the connections are dropped.
        controller.pairing.cancelTimeout();
        controller.pairing.disconnectAll();
        if (callback != null) {
            // Both flags false report failure. With a null callback nobody is told.
            callback.onDeviceResult(device, false, false);
        }
    }
}
