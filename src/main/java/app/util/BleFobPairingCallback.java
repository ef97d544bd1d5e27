/*
 * Receives the outcome of a BLE fob pairing attempt and routes it back to the controller. The
 * constructor captures the controller, the module descriptor, the fob, the Bluetooth device, the
 * pairing handler and the host callback, and onPairingResult then uses them either to finish the
 * pairing or to abort it.
 */
package app.util;

import android.bluetooth.BluetoothDevice;

import app.admin2.CallbackHandler;
import app.device2.ModuleDescriptor;
import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

public final class BleFobPairingCallback implements PairingResultListener {
    public final BleFobController owner;
    public final ModuleDescriptor settings;
    public final BluetoothDevice device;
    public final FobPairingHandler pairingInfo;
    public final CallbackHandler host;
    public final BleFob fob;

    public BleFobPairingCallback(BleFobController ble, ModuleDescriptor moduleDescriptor, BleFob bleFob, BluetoothDevice bluetoothDevice, FobPairingHandler fobPairingHandler, CallbackHandler callbackHandler) {
        this.owner = ble;
        this.settings = moduleDescriptor;
        this.fob = bleFob;
        this.device = bluetoothDevice;
        this.pairingInfo = fobPairingHandler;
        this.host = callbackHandler;
    }

    @Override
    public final void onPairingResult(boolean pairingSuccessful, boolean canRetry) {
        BleFobController ble = this.owner;
        ModuleDescriptor moduleDescriptor = this.settings;
        // On success the captured fob, device and pairing handler go to pairFob. On failure only
        // the host callback is used, wrapped in a MaxPairedDevicesTask.
        if (pairingSuccessful) {
            AppUtils.macToName(moduleDescriptor.mac);
            ble.pairFob(this.fob, this.device, this.pairingInfo);
        } else {
            AppUtils.macToName(moduleDescriptor.mac);
            // Mode 6 selects the MaxPairedDevicesTask behaviour that is handed to the host on
            // abort.
            ble.abortPairing(new MaxPairedDevicesTask(this.host, 6));
        }
    }
}
