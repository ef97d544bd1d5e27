/*
 * Handles each stage of binding a fob to the intercom: the connection result, the bond result, a
 * power change and the server's response to the access item. A successful connection or a new bond
 * leads to bondDevice. Connection failures reported as non-secure retry connectFob with a fresh
 * handler. In onResult, the server response either updates the fragment and reports success, or
 * picks a button variant and restarts pairing. Results reach the UI through runOnUi tasks carrying
 * the shared CallbackHandler.
 */
package app.util;

import app.ui.ErrorUiRunnable;
import app.ui.DispatchRunnable2;
import app.ui.BaseDeviceFragment;

import app.admin2.CallbackHandler;
import app.device.IntercomInfo;
import app.device2.ModuleDescriptor;

import admin.ble.fob.AccessCallback;

import android.bluetooth.BluetoothDevice;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

import java.util.Iterator;

public final class FobPairingHandler implements AccessCallback, DeviceResultCallback, DeviceBondCallback {
    public final BleFobController controller;
    public final BleFob fob;
    public final CallbackHandler state;

    public FobPairingHandler(BleFobController controller, BleFob fob, CallbackHandler state) {
        this.controller = controller;
        this.fob = fob;
        this.state = state;
    }

    @Override
    public void onResult(AccessItem accessItem, int responseCode) {
        // Cleared first, so no module stays pending whatever the response code is.
        controller.pendingModule = null;
        boolean success = responseCode == 200;
        CallbackHandler state = this.state;
        if (!success) {
            ModuleDescriptor match = null;
            controller.runOnUi(new MaxPairedDevicesTask(state, 2));
            // Finds the first button whose MAC-derived name equals the intercom's shortId; that
            // button's variant is reused when pairing restarts.
            Iterator<ModuleDescriptor> iter = this.fob.buttons.iterator();
            IntercomInfo info = controller.intercomInfo;
            while (iter.hasNext()) {
                ModuleDescriptor btn = iter.next();
                String name = AppUtils.macToName(btn.mac);
                if (name != null && name.equals(info.shortId)) {
                    match = btn;
                    break;
                }
            }
            // Code 409 only reports status 5 and does not restart pairing. Code 412 and every
            // other non-200 code post status 6 or 7 and restart pairing. Example: code 500 with no
            // matching button calls startPairing with variant 4.
            if (responseCode == 409) {
                controller.runOnUi(new StatusMessageTask(controller, 5));
            } else if (responseCode == 412) {
                controller.runOnUi(new StatusMessageTask(controller, 6));
                // accessItem must be a BleFob on this path, or the cast throws.
                controller.startPairing((BleFob) accessItem, info.bleAddress, match != null ? match.variant : 4, true, null);
            } else {
                controller.runOnUi(new StatusMessageTask(controller, 7));
                controller.startPairing((BleFob) accessItem, info.bleAddress, match != null ? match.variant : 4, true, null);
            }
        } else {
            BaseDeviceFragment df = controller.fragment;
            // When the fragment is null the update is skipped, but the success task is still
            // posted.
            if (df != null) {
                df.updateAccessItem(controller.module, null, accessItem, controller.portItems);
            }
            controller.runOnUi(new ErrorUiRunnable(state, accessItem, 8));
        }
    }

    @Override
    public void onDeviceBond(BluetoothDevice device, boolean v, boolean isSecure) {
        if (v) {
            controller.bondDevice(this.fob, device, this.state);
            return;
        }
        CallbackHandler state = this.state;
        if (state != null) {
            controller.runOnUi(new MaxPairedDevicesTask(state, this.fob, 1));
        }
    }

    public final void onPowerChanged(boolean success) {
        BleFobController controller = this.controller;
        CallbackHandler state = this.state;
        controller.runOnUi(success ? (new DispatchRunnable2(controller, this.fob, state, 1)) : new MaxPairedDevicesTask(state, 0));
    }

    @Override
    public final void onDeviceResult(BluetoothDevice device, boolean success, boolean isSecure) {
        BleFobController controller = this.controller;
        BleFob fob = this.fob;
        CallbackHandler state = this.state;
        if (success) {
            controller.bondDevice(fob, device, state);
        } else if (!isSecure) {
            controller.connectFob(fob, device == null, new FobPairingHandler(controller, fob, state));
        } else {
            controller.runOnUi(new MaxPairedDevicesTask(state, fob, 3));
        }
    }
}
