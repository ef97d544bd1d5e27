/*
 * Takes a Bluetooth device found for a fob, ties the device's address to the fob and starts the
 * connection through the controller. It uses a BondingCallback that carries the listener, the
 * session and the flags on. If the address disagrees with the fob's stored code, the device is
 * rejected: the handler clears the controller state and posts a UiRunnable in mode 10 instead.
 */
package app.util;

import android.bluetooth.BluetoothDevice;

import app.ui.MultiEventListener;
import app.ui.UiRunnable;

import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

public final class FobDeviceHandler implements DeviceCallback {
    public boolean locked;
    public final BleFobController manager;
    public final BleFob fob;
    public final DeviceBondCallback listener;
    public final boolean reconnect;
    public final CompletionCallback session;

    public FobDeviceHandler(BleFobController manager, BleFob fob, DeviceBondCallback listener, boolean reconnect,
                     MultiEventListener session) {
        this.manager = manager;
        this.fob = fob;
        this.listener = listener;
        this.reconnect = reconnect;
        this.session = session;
    }

    @Override
    public final void onDevice(final BluetoothDevice bluetoothDevice, boolean personable, boolean pending) {
        BleFob fob = this.fob;
        BleFobController.resetFob(fob);
        String address = bluetoothDevice.getAddress();
        BleFobController controller = this.manager;
        if (address != null) {
            String current = fob.code;
            // Colons are stripped and case is ignored, so a stored code in lower-case hex matches
            // the same address read with colons and upper-case letters.
            if (current != null && !current.equalsIgnoreCase(address.replace(":", ""))) {
                BleFobController.clearState(controller);
                UiRunnable handler = new UiRunnable(this, 10);
                controller.post(handler);
                return;
            }
            // A fob with no code yet takes the device's address in this colon-free form; a device
            // with a null address leaves the code untouched.
            fob.code = address.replace(":", "");
        }
        BleFobController.clearState(controller);
        DeviceBondCallback callback = this.listener;
        final BondingCallback bonding = new BondingCallback(this, callback, bluetoothDevice, personable, this.reconnect, this.session, fob);
        controller.connect(fob, true, false, true, bonding, null);
        // The MultiEventListener in mode 8 is queued with postTask only when pending is set, and
        // only after connect has been called.
        if (pending) {
            MultiEventListener handler = new MultiEventListener(this, callback, 8);
            controller.postTask(handler);
        }
    }
}
