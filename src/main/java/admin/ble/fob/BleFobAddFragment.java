/*
 * Shows the module's access list and, while visible, scans for BLE fobs so that a listed fob
 * flashes when it is detected nearby. A BleFobController is built in onViewCreated when Bluetooth
 * pairing is available, or after permission request 6158 is granted. onShow then starts a scan
 * whose results pass through FobScanCallback to BleScanListener, and onHide stops it.
 * BleScanListener reads this fragment's adapter, recycler view and lastSeen map.
 */
package admin.ble.fob;

import app.device2.BleModule;
import app.fenbevik.core.BluetoothPairing;

import app.util.BleFobController;
import app.util.DialogUtils;
import app.util.FobScanCallback;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

import app.access.AccessListAdapter;

import java.util.HashMap;
import java.util.List;

public class BleFobAddFragment extends AccessListAdapter {

    @Override
    public final String getAddTitle() {
        return getString(R.string.admin_configure_doorcom_ble_module_add_fob);
    }

    /**
     * Maps a scanned device address, with its colons, to the millisecond time it was last
     * reported. BleScanListener writes it on every result and reads it to allow at most one flash
     * per second per fob.
     */
    public final HashMap lastSeen = new HashMap<>();

    /**
     * Stays null when Bluetooth pairing is unavailable and no permission grant arrives. In that
     * case onShow starts no scan and onHide has nothing to stop.
     */
    public BleFobController bleScanner;

    /**
     * Set the first time onShow finds a scanner and port items, so the highlight hint toast
     * appears once per fragment instance.
     */
    public boolean hintShown;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        List connectedFobs = deviceModule.accessItems;
        if (listItems != null && connectedFobs != null && connectedFobs.size() > 0) {
            // positions are only copied when no fob in the list has a non-negative rssi
            boolean anyConnected = false;
            // Non-fob items are skipped, and the loop ends at the first BleFob with an rssi of 0
            // or more. For rssi values -1 and -1, positions are copied; for -1 and 0, they are
            // not. Each element is cast to AccessItem.
            for (Object element : listItems) {
                AccessItem i = (AccessItem) element;
                if (i instanceof BleFob && ((BleFob)i).rssi >= 0) {
                    anyConnected = true;
                    break;
                }
            }
            if (!anyConnected) {
                BleFob.copyPositions(listItems, deviceModule.accessItems);
            }
        }
        return rootView;
    }

    /**
     * A grant for request 6158 builds the scanner exactly as onViewCreated does. A cancelled
     * request arrives with an empty grant array and, like a denial, only shows a dialog. The scan
     * itself is started in onShow, not here.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 6158:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // permission was granted
                    bleScanner = new BleFobController(navigator,
                            (BleModule) deviceModule,
                            controller.info,
                            controller.device,
                            deviceModule.portItems,
                            controller, getActivity());
                } else {

                    // permission denied
                    DialogUtils.showConfirmDialog(context,
                            getString(R.string.admin_configure_doorcom_ble_fob_permission_denied),
                            getString(R.string.admin_configure_doorcom_ble_detail_title),
                            null, null);
                }
            }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (BluetoothPairing.isAvailable(getActivity())) {

            bleScanner = new BleFobController(navigator,
                    (BleModule) deviceModule,
                    controller.info,
                    controller.device,
                    deviceModule.portItems,
                    controller, getActivity());
        }
    }

    @Override
    public final void onHide() {
        if (bleScanner != null) {
            // Pairs with the scan started in onShow; with no scanner there is nothing to stop.
            bleScanner.pairing.stopScan();
        }
        super.onHide();
    }

    @Override
    public final void onShow() {
        super.onShow();

        // No scan runs without a scanner or when the module has no port items.
        if (bleScanner != null && deviceModule.portItems != null && deviceModule.portItems.size() > 0) {

            if (!this.hintShown) {
                DialogUtils.makeToast(getActivity(),
                        getString(R.string.admin_configure_doorcom_ble_module_highlight_hint),
                        Toast.LENGTH_LONG);
                this.hintShown = true;
            }

            // The listener holds this fragment so that each scan result can reach its adapter,
            // recycler view and lastSeen map.
            BleScanListener listener = new BleScanListener(this);

            BleFobController cr = bleScanner;
            // With pairing disabled, no scan starts and nothing asks the user to enable it,
            // although the hint may already have been shown.
            if (cr.pairing.isEnabled()) {
                cr.pairing.startScan(BleFob.SERVICE_UUIDS, new FobScanCallback(listener, 0));
            }
        }
    }
}
