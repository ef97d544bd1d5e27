/*
 * Click handler for a WlanListActivity. Mode 0 starts the QR scan only when requestPermission for
 * the camera returns true. Any other mode starts a new DeviceTask built with 1.
 */
package app.ui;

import android.view.View;

import app.util.AppUtils;

public final class CameraPermissionClickListener implements View.OnClickListener {
    public final WlanListActivity fragment;
    public final int mode;

    public CameraPermissionClickListener(WlanListActivity fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    public void onClick(View view) {
        switch (this.mode) {
            case 0: {
                WlanListActivity fragment = this.fragment;
                if (AppUtils.requestPermission(fragment.getActivity(), "android.permission.CAMERA", 1651)) {
                    WlanListActivity.startQrScan(fragment);
                    return;
                }
                return;
            }
            default: {
                // Any exception from creating or starting the task is swallowed, so the click then
                // does nothing.
                try {
                    (new DeviceTask(this.fragment, 1)).execute(new String[0]);
                } catch (Exception e) {
                }
            }
        }
    }
}
