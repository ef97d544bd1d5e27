/*
 * Probes one station address: it fetches the device info, stores the notification key on the
 * device when present, hands the info to the camera config, then posts a UI step back to the live
 * view. An SSL handshake failure instead posts a separate notice to the UI thread and marks the
 * config as not fresh. UI work goes through runOnUiThread and is skipped when the fragment has no
 * activity.
 */
package app.ui;

import android.app.Activity;

import app.camera.CameraConfig;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.model.DoorcomClient;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public final class StationProbeTask implements Runnable {
    public final LiveViewFragment fragment;
    public final InetAddress address;
    public final IntercomDevice station;
    public final CameraConfig handler;
    public final Map cache;
    public final IntercomInfo listener;
    public final boolean forceRefresh;

    public StationProbeTask(LiveViewFragment fragment, InetAddress inetAddress, IntercomDevice intercomDevice,
                             CameraConfig cameraConfig, HashMap cache, IntercomInfo intercomInfo, boolean forceRefresh) {
        this.fragment = fragment;
        this.address = inetAddress;
        this.station = intercomDevice;
        this.handler = cameraConfig;
        this.cache = cache;
        this.listener = intercomInfo;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final void run() {
        final CameraConfig cameraConfig = this.handler;
        final IntercomDevice intercomDevice = this.station;
        final InetAddress inetAddress = this.address;
        final LiveViewFragment liveViewFragment = this.fragment;
        try {
            // Uses the fragment's currently active peripheral and the address in text form.
            JSONObject deviceInfo = DoorcomClient.instance.fetchDeviceInfo(liveViewFragment.getAppContext(), liveViewFragment.appState.getActivePeripheral(), inetAddress.getHostAddress(), false, false);
            if (deviceInfo != null) {
                try {
                    if (deviceInfo.has("NOTIFICATION_ENCRYPTION_KEY")) {
                        intercomDevice.setOwner(deviceInfo.getString("NOTIFICATION_ENCRYPTION_KEY"));
                    }
                } catch (JSONException ex) {
                    // Rethrown unchecked, this is caught by the last catch below, so applySession
                    // is skipped but the final UI step still runs.
                    throw new RuntimeException(ex);
                }
            }
            // Also called when deviceInfo is null.
            cameraConfig.applySession(inetAddress, this.cache, deviceInfo, false);
        } catch (final SSLHandshakeException ex) {
            try {
                final Activity activity = liveViewFragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new DispatchRunnable2(this.listener, intercomDevice, activity, 0));
                }
                cameraConfig.fresh = false;
                ex.printStackTrace();
            } catch (Exception ex2) {
                ex2.printStackTrace();
                // If the SSL handling itself throws, progress is hidden and run returns early,
                // skipping the final UI step.
                liveViewFragment.setProgressVisible(false);
                return;
            }
        } catch (final Exception ex3) {
            ex3.printStackTrace();
        }
        try {
            if (liveViewFragment.getActivity() != null) {
                // Reached after success, after a handled SSL failure and after any other
                // exception.
                liveViewFragment.getActivity().runOnUiThread(new ActionRunnable(this, 16));
            }
        } catch (final Exception ex4) {
            ex4.printStackTrace();
            // Progress is hidden here when posting the final step throws.
            liveViewFragment.setProgressVisible(false);
        }
    }
}
