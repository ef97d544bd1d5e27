/*
 * Handles the result of a fob device lookup and decides what happens next: report it, bond the
 * device first, or open a connection to it. The result arrives through onDeviceResult. Bonding
 * runs through the controller's BluetoothPairing with a bond-state receiver and a 7-second
 * timeout. Connecting hands a FobOperationHandler to BluetoothPairing.connect, so the fob
 * operation carries on when the link comes up, drops or times out. The locked flag of
 * FobDeviceHandler is shared with FobOperationHandler, and finish only runs for the first caller
 * that finds it unlocked.
 */
package app.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import app.fenbevik.core.BluetoothPairing;
import app.ui.DeviceManager;
import app.ui.MultiCallbackHandler;

import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

public final class BondingCallback implements DeviceResultCallback {
    public final FobDeviceHandler controller;
    public final DeviceBondCallback callback;
    public final BluetoothDevice device;
    /**
     * When set, a negative result starts bonding instead of a connection; it is checked before
     * retry.
     */
    public final boolean autoBond;
    /**
     * When set and autoBond is not, a negative result first finishes the pending operation through
     * completion, if the handler is not yet locked, and only then connects.
     */
    public final boolean retry;
    public final CompletionCallback completion;
    public final BleFob fob;

    /**
     * z becomes autoBond and z2 becomes retry; fob and completion are passed on to the
     * FobOperationHandler built for a connection.
     */
    public BondingCallback(FobDeviceHandler fobDeviceHandler, DeviceBondCallback deviceBondCallback, BluetoothDevice bluetoothDevice, boolean z, boolean z2, CompletionCallback completionCallback, BleFob bleFob) {
        this.controller = fobDeviceHandler;
        this.callback = deviceBondCallback;
        this.device = bluetoothDevice;
        this.autoBond = z;
        this.retry = z2;
        this.completion = completionCallback;
        this.fob = bleFob;
    }

    @Override // app.util.DeviceResultCallback
    public final void onDeviceResult(BluetoothDevice bluetoothDevice, boolean z, boolean z2) {
        FobDeviceHandler fobDeviceHandler = this.controller;
        DeviceBondCallback deviceBondCallback = this.callback;
        // z2 takes priority over z: when it is set, the callback gets the device passed in,
        // flagged false/true, and nothing else happens; getClass on the handler below only throws
        // if the handler is null.
        if (!z2) {
            BleFobController bleFobController = fobDeviceHandler.manager;
            BluetoothDevice bluetoothDevice2 = this.device;
            // A positive result reports the stored device, not the argument, flagged true/false,
            // after the controller is told the fob is connected.
            if (z) {
                BleFobController.onFobConnected(bleFobController);
                deviceBondCallback.onDeviceBond(bluetoothDevice2, true, false);
            } else {
                CompletionCallback completionCallback = this.completion;
                if (this.autoBond) {
                    // The bond result reaches the caller's callback through this wrapper of kind
                    // 6.
                    MultiCallbackHandler multiCallbackHandler = new MultiCallbackHandler(deviceBondCallback, 6);
                    bleFobController.cancelPending();
                    bleFobController.runOnUi(new StatusMessageTask(bleFobController, 3));
                    bluetoothDevice2.getAddress();
                    Context applicationContext = bleFobController.activity.getApplicationContext();
                    DeviceManager deviceManager = new DeviceManager(bleFobController, bluetoothDevice2, multiCallbackHandler, 4);
                    BluetoothPairing bluetoothPairing = bleFobController.pairing;
                    // With Bluetooth off nothing below runs, so neither the receiver nor the
                    // timeout is set up.
                    if (bluetoothPairing.isBluetoothEnabled()) {
                        // The DeviceManager is stored as the pairing callback before the receiver
                        // is registered, so bond-state broadcasts can reach it.
                        bluetoothPairing.callback = deviceManager;
                        IntentFilter intentFilter = new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED");
                        // From API 33 the receiver is registered with RECEIVER_EXPORTED so it
                        // still gets the system bond-state broadcast; older versions use the
                        // two-argument overload.
                        if (Build.VERSION.SDK_INT >= 33) {
                            applicationContext.registerReceiver(bluetoothPairing.bondReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                        } else {
                            applicationContext.registerReceiver(bluetoothPairing.bondReceiver, intentFilter);
                        }
                        // 10, 12 and 11 are Android's BOND_NONE, BOND_BONDED and BOND_BONDING
                        // values. An unbonded device starts bonding; if createBond returns false
                        // at once, the receiver is unregistered and BondingMessageTask kind 0 is
                        // posted.
                        if (bluetoothDevice2.getBondState() == 10) {
                            if (!bluetoothDevice2.createBond()) {
                                applicationContext.unregisterReceiver(bluetoothPairing.bondReceiver);
                                bluetoothDevice2.getAddress();
                                bleFobController.runOnUi(new BondingMessageTask(deviceManager, 0));
                            }
                        } else if (bluetoothDevice2.getBondState() == 12) {
                            bluetoothDevice2.getAddress();
                            bleFobController.runOnUi(new NotifyBondResultTask(multiCallbackHandler, bluetoothDevice2, 1));
                        } else if (bluetoothDevice2.getBondState() == 11) {
                            bluetoothDevice2.getAddress();
                            bleFobController.cancelPending();
                            bleFobController.runOnUi(new BondingMessageTask(deviceManager, 1));
                        }
                        // The 7000 ms timeout starts on every branch while Bluetooth is on,
                        // including the already-bonded one and the failed createBond one.
                        bluetoothPairing.startTimeout(deviceManager, null, null, 7000, false);
                    }
                } else if (this.retry) {
                    // The first caller locks the handler and finishes the pending operation, then
                    // connects. A later caller with a callback is told through ConnectTask kind 1
                    // and stops. A later caller without a callback falls through and still
                    // connects.
                    if (!fobDeviceHandler.locked) {
                        fobDeviceHandler.locked = true;
                        bleFobController.finish(completionCallback);
                    } else if (deviceBondCallback != null) {
                        bleFobController.runOnUi(new ConnectTask(deviceBondCallback, 1));
                        return;
                    }
                    BluetoothPairing bluetoothPairing2 = bleFobController.pairing;
                    FobOperationHandler fobOperationHandler = new FobOperationHandler(fobDeviceHandler, this.fob, deviceBondCallback, bluetoothDevice2, completionCallback);
                    DeviceManager deviceManager2 = bluetoothPairing2.callback;
                    // Connects with a 1000 ms argument and the current pairing callback; the new
                    // FobOperationHandler gets the connect, disconnect and timeout events for this
                    // fob.
                    bluetoothPairing2.connect(bluetoothDevice2, bleFobController.activity, true, 1000, fobOperationHandler, deviceManager2);
                } else {
                    // Without autoBond or retry the device is connected at once, with no lock or
                    // finish step.
                    BluetoothPairing bluetoothPairing22 = bleFobController.pairing;
                    FobOperationHandler fobOperationHandler2 = new FobOperationHandler(fobDeviceHandler, this.fob, deviceBondCallback, bluetoothDevice2, completionCallback);
                    DeviceManager deviceManager22 = bluetoothPairing22.callback;
                    bluetoothPairing22.connect(bluetoothDevice2, bleFobController.activity, true, 1000, fobOperationHandler2, deviceManager22);
                }
            }
        } else {
            fobDeviceHandler.getClass();
            deviceBondCallback.onDeviceBond(bluetoothDevice, false, true);
        }
    }
}
