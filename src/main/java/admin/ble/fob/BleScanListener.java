/*
 * Flashes the list row in BleFobAddFragment that matches a device found by a BLE scan. The
 * address, without colons, is compared case-insensitively with each fob's code. A match whose row
 * is on screen is animated to the ripple color, unless the same address was reported less than
 * 1000 ms earlier.
 */
package admin.ble.fob;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.util.DeviceCallback;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import app.adapter.SwipeViewHolder;

import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

import java.util.Date;

public final class BleScanListener implements DeviceCallback {
    public final BleFobAddFragment fragment;

    public BleScanListener(BleFobAddFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDevice(BluetoothDevice device, boolean known, boolean firmwareUpdate) {
        // getFob item and animate discoverability ripple
        final String code = device.getAddress();
        long time = new Date().getTime();
        Long lastTime = null;

        int pos = -1;
        // Stops at the first match. Address AA:BB:CC:DD:EE:FF matches a fob coded aabbccddeeff.
        for (int i = 0; i < fragment.adapter.items.size() && pos < 0; i++) {
            BleFob item = (BleFob) fragment.adapter.items.get(i);
            if (code.replace(":", "").equalsIgnoreCase(item.code)) {
                pos = i;
            }
        }

        if (pos >= 0) {
            lastTime = (Long) fragment.lastSeen.get(code);
            // lastSeen changes on every report, so a fob reported at 5000, 5600 and 6200 ms
            // flashes only at 5000, since each gap is 600 ms.
            if ((lastTime == null || time - lastTime >= 1000)) {
                // A null holder means the row is off screen, so nothing flashes.
                SwipeViewHolder holder = (SwipeViewHolder) fragment.recyclerView.findViewHolderForAdapterPosition(pos);
                if (holder != null) {
                    Context context = fragment.getActivity();
                    if (context != null) {
                        int backGndF = context.getResources().getColor(R.color.cell_background_color);
                        int foreGndF = context.getResources().getColor(R.color.ripple_color);
                        DialogUtils.animateColor(context.getApplicationContext(), holder.foreground,
                                backGndF, foreGndF, false);
                    }
                }
            }
        }

        // Stored for every device, listed or not, keyed by the address with its colons.
        fragment.lastSeen.put(code, time);
    }
}
