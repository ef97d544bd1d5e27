/*
 * Reacts to a bond confirmation for a fob. A completed bond is reported straight to the
 * DeviceResultCallback as a success. Otherwise a BleModuleHolder is built and a new connection
 * starts through the controller's BluetoothPairing. Unless skipRetryStep is set, a BondStep is
 * first posted to the primary or secondary handler.
 */
package app.util;

import app.fenbevik.core.BluetoothPairing;
import app.ui.BondStep;
import app.ui.ConfigUpdateListener;

import android.bluetooth.BluetoothDevice;

import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

public final class FobStateCallback implements BooleanPairCallback {
    public final BleFobController controller;
    public final BleFob fob;
    public final DeviceResultCallback deviceCallback;
    public final BluetoothDevice device;
    public final boolean holderFlag;
    public final boolean skipRetryStep;
    public final boolean usePrimary;

    public FobStateCallback(BleFobController controller, BleFob fob, DeviceResultCallback deviceCallback, BluetoothDevice device, boolean holderFlag, boolean skipRetryStep, boolean usePrimary, ConfigUpdateListener listener) {
        this.controller = controller;
        this.fob = fob;
        this.deviceCallback = deviceCallback;
        this.device = device;
        this.holderFlag = holderFlag;
        this.skipRetryStep = skipRetryStep;
        this.usePrimary = usePrimary;
    }

    @Override
    public final void onConfirm(boolean bondComplete, boolean isPrimary) {
        BleFobController controller = this.controller;
        BleFob fob = this.fob;
        DeviceResultCallback deviceCallback = this.deviceCallback;
        BluetoothDevice device = this.device;
        // The fob is released on every path, before the outcome is reported.
        BleFobController.releaseFob(fob);
        if (bondComplete) {
            deviceCallback.onDeviceResult(device, true, false);
            return;
        }
        BleModuleHolder holder = new BleModuleHolder(controller, deviceCallback, device, fob, this.skipRetryStep, this.usePrimary, this.holderFlag);
        BluetoothPairing pairing = controller.pairing;
        // With skipRetryStep true, neither the reset nor the BondStep happens. Otherwise both run
        // before connect.
        if (!this.skipRetryStep) {
            BondStep step = new BondStep(controller, deviceCallback, device, 3);
            pairing.reset();
            if (this.usePrimary) {
                controller.postPrimary(step);
            } else {
                controller.postSecondary(step);
            }
        }
        // The pairing's own callback is passed back in, and the boolean is the inverse of
        // usePrimary: for example, usePrimary true passes false.
        pairing.connect(device, controller.context, !this.usePrimary, -1, holder, pairing.callback);
    }
}
