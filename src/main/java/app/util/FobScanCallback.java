/*
 * Handles BLE scan callbacks in two roles chosen by mode. In mode 0, every result that has a scan
 * record goes straight to a DeviceCallback owner, flagged from byte 25 of the record. In any other
 * mode the owner is a BluetoothPairing. Only devices named "FOB" that are not in the ignored set
 * are kept, and each device's last record is remembered in the owner's cache. New or changed
 * sightings go to the pairing's DeviceSetupTask, whose controller either gathers them into
 * pendingDevices and a shown list or hands one device straight to the setup's callback. Scan
 * failures are handled only in mode 1: they disable the adapter, report that no fob was found, or
 * restart the pairing.
 */
package app.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import app.dialog.HudManager;
import app.fenbevik.core.BluetoothPairing;

import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.digest.Encoding;

public final class FobScanCallback extends ScanCallback {
    /**
     * 0 selects the direct hand-off in onScanResult and any other value selects the
     * BluetoothPairing role there, while onScanFailed acts only for mode 1.
     */
    public final int mode;
    public final Object owner;
    
    public FobScanCallback(final Object owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }
    
    @Override
    public void onBatchScanResults(final List<ScanResult> list) {
        // Batch results are never acted on: mode 1 only walks the list and discards each result's
        // string form.
        switch (this.mode) {
            default: {
                super.onBatchScanResults(list);
                break;
            }
            case 1: {
                super.onBatchScanResults(list);
                if (list != null) {
                    final Iterator<ScanResult> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().toString();
                    }
                    break;
                }
                break;
            }
        }
    }
    
    @Override
    public void onScanFailed(final int n) {
        final int mode = this.mode;
        super.onScanFailed(n);
        switch (mode) {
            default: {
                break;
            }
            case 1: {
                final BluetoothPairing bluetoothPairing = (BluetoothPairing)this.owner;
                // Code 2 is ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED. It is
                // answered by turning the Bluetooth adapter off, and the pairing is not restarted.
                if (n == 2) {
                    bluetoothPairing.adapter.disable();
                    break;
                }
                // Code 1 is SCAN_FAILED_ALREADY_STARTED, meaning a scan is still running, so it is
                // ignored.
                if (n == 1) {
                    break;
                }
                final Set<String> ignoredAddresses = BluetoothPairing.ignoredAddresses;
                final DeviceSetupTask setup = bluetoothPairing.connectionHelper;
                // Any other failure ends a running setup: the HUD is dismissed, NoFobFoundRunnable
                // in mode 1 is posted and the controller's scanner is stopped. The pairing
                // restarts whether or not a setup was running.
                if (setup != null) {
                    setup.getClass();
                    HudManager.dismissHud();
                    final NoFobFoundRunnable noFobFoundRunnable = new NoFobFoundRunnable(setup, 1);
                    final BleFobController bleFobController = (BleFobController)setup.controller;
                    bleFobController.post(noFobFoundRunnable);
                    bleFobController.scanner.stopScan();
                }
                bluetoothPairing.restart();
                break;
            }
        }
    }
    
    @Override
    public final void onScanResult(final int n, final ScanResult scanResult) {
        final Object owner = this.owner;
        final int mode = this.mode;
        super.onScanResult(n, scanResult);
        final BluetoothDevice device = scanResult.getDevice();
        switch (mode) {
            case 0: {
                device.getName();
                device.getAddress();
                final ScanRecord scanRecord = scanResult.getScanRecord();
                // In mode 0 a result without a scan record is dropped, and the owner hears
                // nothing.
                if (scanRecord != null) {
                    // Byte 25 of the raw scan record is compared with the single byte decoded from
                    // "B1"; the result is passed on as the device's flag. A record shorter than 26
                    // bytes is passed on as unflagged.
                    final byte[] raw = scanRecord.getBytes();
                    final boolean b = raw != null && raw.length > 25 && raw[25] == Encoding.hexDecode("B1")[0];
                    ((DeviceCallback) owner).onDevice(device, b, false);
                    return;
                }
                break;
            }
            default: {
                // The name must be exactly "FOB"; a device with no name, or with the name in
                // another case, fails equals and is dropped.
                if (device != null && "FOB".equals(device.getName())) {
                    final ScanRecord scanRecord2 = scanResult.getScanRecord();
                    byte[] bytes;
                    if (scanRecord2 != null) {
                        bytes = scanRecord2.getBytes();
                    }
                    else {
                        bytes = null;
                    }
                    final Set<String> ignoredAddresses = BluetoothPairing.ignoredAddresses;
                    device.getName();
                    device.getAddress();
                    if (!BluetoothPairing.ignoredAddresses.contains(device.getAddress())) {
                        final BluetoothPairing bluetoothPairing = (BluetoothPairing)owner;
                        final boolean containsKey = bluetoothPairing.cache.containsKey(device);
                        final HashMap scanData = bluetoothPairing.cache;
                        // A device already in the cache is skipped when no setup is running or its
                        // stored record is null, so the array checked below is never null at that
                        // point.
                        if (containsKey) {
                            if (bluetoothPairing.connectionHelper == null || scanData.get(device) == null) {
                                return;
                            }
                            final DeviceSetupTask setup = bluetoothPairing.connectionHelper;
                            final byte[] array = (byte[]) scanData.get(device);
                            setup.getClass();
                            // A device already seen is only handled again when byte 25 of its record changed
                            if (array != null) {
                                // Worked cases: if both records are longer than 25 bytes and byte
                                // 25 differs, the sighting is handled again. If byte 25 is equal,
                                // or either record has 25 bytes or fewer, it is skipped.
                                if (array.length <= 25 || bytes == null || bytes.length <= 25) {
                                    return;
                                }
                                if (array[25] == bytes[25]) {
                                    return;
                                }
                            }
                        }
                        device.getName();
                        device.getAddress();
                        Encoding.toHex(bytes);
                        // The latest record replaces the cached one, so the next comparison is
                        // against this sighting; null is stored when there was no record.
                        scanData.put(device, bytes);
                        final DeviceSetupTask setup2 = bluetoothPairing.connectionHelper;
                        if (setup2 != null) {
                            final boolean collectAll = bluetoothPairing.collectAll;
                            // bytes can be null here only for a first sighting without a scan
                            // record; a missing or short record counts as unflagged.
                            final boolean b2 = bytes != null && bytes.length > 25 && bytes[25] == Encoding.hexDecode("B1")[0];
                            BleFobController.resetFob((BleFob)setup2.listener);
                            final BleFobController bleFobController = (BleFobController)setup2.controller;
                            // pendingDevices is created lazily, on the first sighting that reaches
                            // a running setup.
                            if (bleFobController.pendingDevices == null) {
                                bleFobController.pendingDevices = new HashMap<>();
                            }
                            // In collect-all mode each device is gathered once and keeps the flag
                            // from its first sighting; nothing goes to the setup's callback here.
                            if (collectAll) {
                                device.getAddress();
                                if (!bleFobController.pendingDevices.containsKey(device)) {
                                    bleFobController.pendingDevices.put(device, b2);
                                }
                            }
                            else {
                                // A flagged device restarts the controller's scanner before it is
                                // placed.
                                if (b2) {
                                    bleFobController.scanner.restart();
                                }
                                // The device goes to the list when other devices are already
                                // pending: more than one entry, a single entry for a different
                                // device, or this same device with an unchanged flag. It goes
                                // straight to the callback when nothing is pending, or when the
                                // only entry is this device with a changed flag. Example: with
                                // pending {A: false}, A seen flagged goes to the callback, while B
                                // seen goes to the list.
                                if (bleFobController.pendingDevices.size() != 0
                                        && (bleFobController.pendingDevices.size() != 1
                                        || !bleFobController.pendingDevices.containsKey(device)
                                        || Boolean.TRUE.equals(bleFobController.pendingDevices.get(device)) == b2)) {
                                    // A device is listed only once and only when a displayed list
                                    // exists; its name and address form the row text, and the
                                    // adapter is refreshed.
                                    if (bleFobController.deviceList != null && !bleFobController.pendingDevices.containsKey(device)) {
                                        bleFobController.pendingDevices.put(device, b2);
                                        bleFobController.deviceList.add(device.getName() + " (" + device.getAddress() + ")");
                                        bleFobController.adapter.notifyDataSetChanged();
                                    }
                                }
                                else {
                                    final DeviceCallback deviceCallback = (DeviceCallback)setup2.reason;
                                    if (deviceCallback != null) {
                                        // The setup is marked finished before the device is handed
                                        // to its callback; with no callback, nothing happens and
                                        // the setup stays open.
                                        setup2.finished = true;
                                        device.getAddress();
                                        deviceCallback.onDevice(device, b2, false);
                                    }
                                }
                            }
                        }
                        final DeviceSetupTask setup3 = bluetoothPairing.connectionHelper;
                        // The pairing restarts when no setup is running, or when the setup's own
                        // device is already among the pending devices.
                        if (setup3 == null || ((BleFobController)setup3.controller).pendingDevices.containsKey((BluetoothDevice)setup3.bleManager)) {
                            bluetoothPairing.restart();
                        }
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
