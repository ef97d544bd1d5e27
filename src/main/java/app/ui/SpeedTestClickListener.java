/*
 * Handles a dialog button press according to kind. Kind 0 starts the owner's speed test again, but
 * only when more than one device is listed. Any other kind marks a test as running and shows a
 * spinner. It then tests the first listed device on a new thread, and a DeviceManager receives the
 * full list and a shared, initially empty result map.
 */
package app.ui;

import android.content.DialogInterface;

import com.fenbevik.fenbevik.R;

import app.dialog.HudManager;
import app.device.IntercomDevice;
import app.fenbevik.core.SpeedTest;
import app.fenbevik.core.SpeedTestRunnable;
import app.model.IntercomRegistry;
import app.util.FenbevikUtils;

import java.util.HashMap;
import java.util.List;

public final class SpeedTestClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final FeedbackFragment owner;
    public final List items;

    public SpeedTestClickListener(FeedbackFragment owner, List items, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.kind) {
            case 0:
                List devices = this.items;
                // A null list or a list of one device does nothing for kind 0.
                if (devices != null && devices.size() > 1) {
                    FeedbackFragment.startSpeedTest(owner, true);
                }
                break;
            default:
                FeedbackFragment fragment = owner;
                fragment.speedTestRunning = true;
                HudManager.showSpinnerHud(fragment.context, FenbevikUtils.getAppString(R.string.speed_test_in_process));
                HashMap results = new HashMap<>();
                List deviceList = this.items;
                if (deviceList.size() > 0) {
                    IntercomDevice device = (IntercomDevice)deviceList.get(0);
                    SpeedTest speedTest = new SpeedTest(device, IntercomRegistry.getInstance().getDeviceFor(device), fragment.getActivity());
                    // Only the first device is tested here, but the manager gets every device and
                    // the results map, so it sees the whole list.
                    DeviceManager manager = new DeviceManager(fragment, deviceList, results, 3);
                    Runnable runnable = new SpeedTestRunnable(speedTest, manager, 2);
                    // The test runs on its own thread, so the dialog callback returns at once.
                    Thread thread = new Thread(runnable);
                    thread.start();
                }
        }

    }
}
