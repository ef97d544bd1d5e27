/*
 * Continues fob pairing once a device connection result arrives. On success it builds a
 * PairRequest from the stored name and the fob's oobKey and starts pairing. The outcome goes to a
 * FobBondCallback that forwards it to the PairingResultListener. On failure it posts a
 * pairing-failed StatusAction.
 */
package app.util;

import android.bluetooth.BluetoothDevice;

import app.installation.StatusAction;
import app.pairing.PairRequest;

import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

public final class FobPairingCallback implements DeviceResultCallback {
    public final BleFobController controller;
    public final BleFob fob;
    public final String name;
    public final int type;
    public final boolean secure;
    public final PairingResultListener callback;

    public FobPairingCallback(BleFobController controller, BleFob fob, String name, int payloadType, boolean secureFlag, PairingResultListener callback) {
        this.controller = controller;
        this.fob = fob;
        this.name = name;
        this.type = payloadType;
        this.secure = secureFlag;
        this.callback = callback;
    }

    @Override
    public final void onDeviceResult(BluetoothDevice device, boolean success, boolean retry) {
        BleFobController controller = this.controller;
        PairingResultListener callback = this.callback;
        if (success) {
            boolean secure = this.secure;
            if (!secure) {
                controller.runOnUi(new StatusMessageTask(controller, 4));
            }
            // Payload type 2 selects the extended station request kind; any other value uses the
            // plain station kind.
            PairRequest request = new PairRequest(type == 2 ? PairRequest.KIND_STATION_EXTENDED : PairRequest.KIND_STATION);
            request.name = this.name;
            request.oobKey = this.fob.oobKey;
            // The FobBondCallback gets the same secure flag, so its status messages are suppressed
            // in the same cases as message 4 here.
            controller.pairWithRequest(request, device, secure, new FobBondCallback(controller, this.name, this.fob, this.secure, callback));
        } else {
            // The retry flag from the connection result is passed on unchanged.
            controller.runOnUi(new StatusAction(callback, retry, StatusAction.PAIRING_FAILED));
        }
    }
}
