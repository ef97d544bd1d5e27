/*
 * Listens for one queued characteristic read on the controller and turns its outcome into a posted
 * DataCallback delivery. A successful read with a value posts an ErrorUiRunnable in mode 9
 * carrying the bytes. A successful read with no value, a failed read, and a timeout with notify
 * set each post a ReadResultTask, whose every mode calls onData(null, false). A timeout without
 * notify or without a callback posts FobStatusTask in mode 0, which shows the connection-error
 * HUD.
 */
package app.util;

import android.bluetooth.BluetoothGattCharacteristic;

import app.fenbevik.core.FobListener;
import app.ui.ErrorUiRunnable;

import net.digest.Encoding;

public final class GattReadListener implements FobListener {
    public boolean cancelled;
    public final BleFobController manager;
    public final boolean notify;
    public final DataCallback callback;
    public final boolean retry;

    public GattReadListener(final BleFobController manager, final boolean notify, final DataCallback callback, final boolean retry) {
        this.manager = manager;
        this.notify = notify;
        this.callback = callback;
        this.retry = retry;
    }

    public final void onCharacteristicRead(final BluetoothGattCharacteristic bluetoothGattCharacteristic, final boolean b) {
        final BleFobController manager = this.manager;
        // the step is over: the next queued step may run
        manager.stepDone(this);
        final DataCallback callback = this.callback;
        ReadResultTask readResultTask;
        if (b) {
            final byte[] value = bluetoothGattCharacteristic.getValue();
            if (value != null) {
                Encoding.toHex(value);
                if (callback != null) {
                    final ErrorUiRunnable dispatchRunnable = new ErrorUiRunnable(callback, value, 9);
                    manager.post(dispatchRunnable);
                }
                return;
            }
            if (callback == null) {
                return;
            }
            readResultTask = new ReadResultTask(callback, 1);
        } else {
            // Once a timeout has been reported, a later failed read is dropped; a later successful
            // read is still delivered, because cancelled is checked only on this path.
            if (this.cancelled) {
                return;
            }
            if (callback == null) {
                return;
            }
            // A failed read disconnects the controller before the null result is posted.
            manager.disconnect();
            readResultTask = new ReadResultTask(callback, 2);
        }
        manager.post(readResultTask);
    }

    @Override
    public void onTimeout() {
        this.cancelled = true;
        final BleFobController manager = this.manager;
        manager.stepDone(this);
        if (this.notify) {
            final DataCallback callback = this.callback;
            if (callback != null) {
                final ReadResultTask readResultTask = new ReadResultTask(callback, 0);
                manager.post(readResultTask);
                return;
            }
        }
        final FobStatusTask fobStatusTask = new FobStatusTask(this, 0);
        manager.post(fobStatusTask);
    }
}
