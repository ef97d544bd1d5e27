/*
 * Reacts to the outcome of a fob's Bluetooth connection for the controller that started it. Each
 * of the three callbacks first cancels the controller's pending work. It then either marks the fob
 * updated and reports the device as found, or releases the fob and posts a retryable failure or a
 * timeout step. Results reach the caller only through tasks posted on the controller, never by a
 * direct call.
 */
package app.util;

import android.bluetooth.BluetoothDevice;

import app.fenbevik.core.ConnectionListener;
import app.ui.UiRunnable;

import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

/**
 * Follows the connection that bonds a fob: a connection reports the device as found, a lost
 * connection reports a failure that may be retried, a timeout shows that no fob answered.
 */
public final class BleModuleHolder implements ConnectionListener {
    public final BleFobController controller;
    /** The same controller; its context shows the messages. */
    public final BleFobController session;
    public final DeviceResultCallback deviceCallback;
    public final BluetoothDevice device;
    public final BleFob fob;
    public final boolean skipRetryStep;
    public final boolean usePrimary;
    public final boolean holderFlag;

    public BleModuleHolder(BleFobController controller, DeviceResultCallback deviceCallback, BluetoothDevice device, BleFob fob,
                           boolean skipRetryStep, boolean usePrimary, boolean holderFlag) {
        this.controller = controller;
        this.session = controller;
        this.deviceCallback = deviceCallback;
        this.device = device;
        this.fob = fob;
        this.skipRetryStep = skipRetryStep;
        this.usePrimary = usePrimary;
        this.holderFlag = holderFlag;
    }

    @Override
    public void onConnected() {
        // the bond watchdog is no longer needed
        controller.cancelPending();
        // Runs before the post, so the fob is updated before the device result is handed on.
        BleFobController.onFobUpdated(fob);
        controller.post(new Runnable() {
            @Override
            public void run() {
                deviceCallback.onDeviceResult(device, true, false);
            }
        });
    }

    @Override
    public void onDisconnected() {
        controller.cancelPending();
        BleFobController.releaseFob(fob);
        // reported as a failure that may be retried
        controller.post(new ConnectDeviceTask(deviceCallback, device, 1));
    }

    @Override
    public void onTimeout() {
        controller.cancelPending();
        BleFobController.releaseFob(fob);
        // Unlike a lost connection, a timeout also drops every pairing connection before posting
        // step 8 with this holder.
        controller.pairing.disconnectAll();
        controller.post(new UiRunnable(this, 8));
    }
}
