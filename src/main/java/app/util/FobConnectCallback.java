/*
 * Drives the connect-then-secure-connect sequence for a fob and reports failures to a
 * MultiEventListener. onDeviceResult handles the first connection: success moves on to
 * connectSecure, and a failure can trigger one more connectFob attempt. onDeviceBond handles a
 * bond result: a new bond leads to another connectSecure, and otherwise the listener is notified.
 * Each step wraps a FobConnectResultCallback in a FobBondCallback, so later results come back
 * through the same chain.
 */
package app.util;

import android.bluetooth.BluetoothDevice;

import app.ui.ConfigUpdateListener;
import app.ui.MultiEventListener;

import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

public final class FobConnectCallback implements DeviceResultCallback, DeviceBondCallback {
    public final BleFobController controller;
    public final BleFob fob;
    /**
     * Both constructors accept only a MultiEventListener, so the casts to that type below hold.
     */
    public final BooleanPairCallback callback;
    public final ConfigUpdateListener onDone;
    /**
     * True for instances from the four-argument constructor. A retry is created with the reported
     * flag, which is false on that path.
     */
    public final boolean secure;

    public FobConnectCallback(BleFobController controller, BleFob fob, MultiEventListener callback, ConfigUpdateListener onDone) {
        this.controller = controller;
        this.fob = fob;
        this.callback = callback;
        this.onDone = onDone;
        this.secure = true;
    }

    @Override
    public void onDeviceBond(BluetoothDevice device, boolean newBond, boolean secure) {
        BleFobController controller = this.controller;
        ConfigUpdateListener onDone = this.onDone;
        BooleanPairCallback callback = this.callback;
        if (newBond) {
            // Here the FobBondCallback is marked secure, so it posts no status messages, and the
            // second connectSecure flag is true. The onDeviceResult path passes false for both.
            controller.connectSecure(this.fob, false, true, false, new FobBondCallback(controller, this.fob, true, new FobConnectResultCallback(controller, this.fob, device, (MultiEventListener) callback, this.secure, 0)), onDone);
        } else {
            if (callback != null) {
                controller.runOnUi(new ResultNotifyTask((MultiEventListener) callback, secure, 0));
            }
        }
    }

    @Override
    public void onDeviceResult(BluetoothDevice device, boolean success, boolean secure) {
        BleFobController controller = this.controller;
        BleFob fob = this.fob;
        BooleanPairCallback callback = this.callback;
        ConfigUpdateListener onDone = this.onDone;
        if (success) {
            controller.connectSecure(fob, false, false, false, new FobBondCallback(controller, fob, false, new FobConnectResultCallback(controller, fob, device, (MultiEventListener) callback, secure, 1)), onDone);
        } else if (this.secure && !secure) {
            controller.connectFob(fob, device == null, new FobConnectCallback(controller, fob, (MultiEventListener) callback, secure, onDone));
        } else {
            // Code 3 reports to the listener that no further connection attempt is made.
            controller.runOnUi(new ResultNotifyTask((MultiEventListener) callback, secure, 3));
        }
    }

    public FobConnectCallback(BleFobController controller, BleFob fob, MultiEventListener callback, boolean secure, ConfigUpdateListener onDone) {
        this.controller = controller;
        this.fob = fob;
        this.callback = callback;
        this.secure = secure;
        this.onDone = onDone;
    }
}
