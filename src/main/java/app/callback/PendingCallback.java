/*
 * An immutable bundle of a DeviceCallback together with the device and the flag to deliver. It
 * captures all three so the report can run later on the UI thread.
 */
package app.callback;

import android.bluetooth.BluetoothDevice;

import app.util.DeviceCallback;

/**
 * A device result waiting to be handed to its {@link DeviceCallback} on the UI thread: posted as
 * {@code new UiRunnable(pending, 11)}, it reports {@code first} with the flag {@code second} as a
 * newly found device.
 */
public final class PendingCallback {
    public final DeviceCallback listener;
    public final BluetoothDevice first;
    /**
     * Passed on unchanged with the device as the second value of the report.
     */
    public final boolean second;

    public PendingCallback(DeviceCallback listener, BluetoothDevice first, boolean second) {
        this.listener = listener;
        this.first = first;
        this.second = second;
    }
}
