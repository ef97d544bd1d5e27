/*
 * Click handler shared by the QR icon and the continue button of a PeripheralScanFragment; its
 * kind decides between opening QRScan and calling the fragment's startScan.
 */
package app.peripheral;

import android.content.Intent;
import android.view.View;

import app.util.AppUtils;

import de.solnotia.intercomlib.activities.QRScan;

/**
 * Buttons of the peripheral connect screen: kind 0 scans the identifier from a QR code, any other
 * kind starts the device scan.
 */
public final class ScanClickListener implements View.OnClickListener {
    public final PeripheralScanFragment fragment;
    public final int kind;

    public ScanClickListener(PeripheralScanFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // Without the camera permission it is requested under code 1651 and the scan waits
                // for the next click.
                if (AppUtils.requestPermission(fragment.getActivity(), "android.permission.CAMERA", 1651)) {
                    Intent intent = new Intent(fragment.context, QRScan.class);
                    // The owner extra carries the fragment's simple class name, e.g.
                    // "PeripheralIdFragment".
                    intent.putExtra("owner", fragment.getClass().getSimpleName());
                    // Started from the fragment so that the fragment's onActivityResult receives
                    // the scanned text.
                    fragment.startActivityForResult(intent, 0);
                }
                return;
            // Any kind other than 0, such as 1 from the continue button, starts the device scan.
            default:
                fragment.startScan();
        }
    }
}
