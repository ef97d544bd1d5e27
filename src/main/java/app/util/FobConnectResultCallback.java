/*
 * Continues a fob connection once a yes/no answer arrives. If the first argument is true, it asks
 * the controller to bond the fob with the device and passes the stored callback on. Otherwise it
 * posts a ResultNotifyTask with the retry flag. Mode only picks that task's mode, 1 or 4, and both
 * of those modes call onConfirm(false, retry), so the two branches behave the same.
 */
package app.util;

import android.bluetooth.BluetoothDevice;

import app.ui.MultiEventListener;

import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

public final class FobConnectResultCallback implements BooleanPairCallback {
    public final BooleanPairCallback callback;
    public final BluetoothDevice device;
    public final BleFob fob;
    public final BleFobController manager;
    public final int mode;
    public final boolean retry;
    
    /**
     * The callback arrives as a MultiEventListener and is stored as a BooleanPairCallback, so the
     * class passed in must implement BooleanPairCallback.
     */
    public FobConnectResultCallback(final BleFobController manager, final BleFob fob, final BluetoothDevice device, final MultiEventListener callback, final boolean retry, final int mode) {
        this.mode = mode;
        this.manager = manager;
        this.fob = fob;
        this.device = device;
        this.callback = callback;
        this.retry = retry;
    }
    
    @Override
    public final void onConfirm(final boolean b, final boolean b2) {
        // Only the first argument is read; b2 has no effect in either mode.
        switch (this.mode) {
            case 0: {
                final BleFobController manager = this.manager;
                final BooleanPairCallback callback = this.callback;
                if (b) {
                    manager.bondDevice(this.fob, this.device, callback);
                    return;
                }
                manager.getClass();
                final ResultNotifyTask resultNotifyTask = new ResultNotifyTask(callback, this.retry, 1);
                manager.post(resultNotifyTask);
                return;
            }
            default: {
                final BleFobController manager2 = this.manager;
                final BooleanPairCallback callback2 = this.callback;
                if (b) {
                    manager2.bondDevice(this.fob, this.device, callback2);
                    return;
                }
                manager2.getClass();
                final ResultNotifyTask resultNotifyTask2 = new ResultNotifyTask(callback2, this.retry, 4);
                manager2.post(resultNotifyTask2);
            }
        }
    }
}
