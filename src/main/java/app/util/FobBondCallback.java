/*
 * Bridges a fob's connect and bond results back to the UI and to the caller's listener.
 * onDeviceResult reacts to a connection attempt: on success it connects to a fixed service UUID
 * with a MultiEventListener wrapping the BooleanPairCallback. On a plain failure it stops scanning
 * and schedules a RetryTask. onResult2 reports the final outcome, releasing the fob first and
 * forwarding it to a PairingResultListener. Which constructor was used decides which of the two
 * methods can run.
 */
package app.util;

import android.bluetooth.BluetoothDevice;

import app.ui.MultiEventListener;

import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

public final class FobBondCallback implements ResultCallback, DeviceResultCallback {
    public final BleFobController controller;
    public final BleFob fob;
    public final boolean secure;
    /**
     * Typed as Object because it holds either a BooleanPairCallback or a PairingResultListener,
     * depending on the constructor.
     */
    public final Object callback;

    public FobBondCallback(BleFobController controller, BleFob fob, boolean secure, BooleanPairCallback callback) {
        this.controller = controller;
        this.fob = fob;
        this.secure = secure;
        this.callback = callback;
    }

    @Override
    public void onResult2(boolean result) {
        BleFobController controller = this.controller;
        BleFob fob = this.fob;
        // The fob is released before any status update, on success and failure alike.
        BleFobController.releaseFob(fob);
        boolean secure = this.secure;
        // Status messages appear only for non-secure runs: message 1 on success and 2 on failure.
        // Secure runs stay silent, and only the listener hears the result.
        if (result) {
            if (!secure) {
                controller.runOnUi(new StatusMessageTask(controller, 1));
            }
        } else {
            if (!secure) {
                controller.runOnUi(new StatusMessageTask(controller, 2));
            }
        }
        // Holds only when the PairingResultListener constructor was used; an instance built with a
        // BooleanPairCallback throws here.
        PairingResultListener callback = (PairingResultListener) this.callback;
        if (callback != null) {
            callback.onPairingResult(result, false);
        }
    }

    @Override
    public final void onDeviceResult(BluetoothDevice device, boolean success, boolean hasError) {
        BleFobController controller = this.controller;
        BleFob fob = this.fob;
        // Holds only when the BooleanPairCallback constructor was used; the PairingResultListener
        // constructor makes this cast throw.
        BooleanPairCallback callback = (BooleanPairCallback) this.callback;
        if (success) {
            boolean secure = this.secure;
            if (!secure) {
                // Status 12 is posted before the service connection starts, and only for
                // non-secure runs.
                controller.runOnUi(new StatusMessageTask(controller, 12));
            }
            controller.connectService(device, "00001408-0000-1000-8000-00805f9b34fb", false, secure, new MultiEventListener(fob, callback, 7));
        } else {
            // When hasError is true, the failure is dropped with no retry and no callback. A retry
            // also needs a non-null callback.
            if (!hasError) {
                if (callback != null) {
                    controller.cancelScan();
                    controller.runOnUi(new RetryTask(callback, 2));
                }
            }
        }
    }

    /**
     * FobPairingCallback uses this overload after a pair request, so onResult2 can forward the
     * result to the PairingResultListener.
     */
    public FobBondCallback(BleFobController controller, String name, BleFob fob, boolean secure, PairingResultListener callback) {
        this.controller = controller;
        this.fob = fob;
        this.secure = secure;
        this.callback = callback;
    }
}
