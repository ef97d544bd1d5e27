/*
 * Counts down once for the live view and acts only when time runs out, with mode choosing the
 * action. Mode 0 hangs up a talk and shows a toast. Mode 1 ends a stop phase and rechecks the ring
 * timeout. Modes 2 and above cancel the live view's timers and report a timeout while a camera
 * session still exists.
 */
package app.ui;

import android.os.CountDownTimer;

import com.fenbevik.fenbevik.R;

import app.camera.CameraStatus;
import app.camera.AutoCamera;
import app.camera.TransportType;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.util.DialogUtils;

public final class TimeoutTimer extends CountDownTimer {
    public final int mode;
    public final LiveViewFragment owner;

    public TimeoutTimer(LiveViewFragment fragment, int m) {
        // Mode 1 runs for 3 seconds and any other mode for 3 minutes (180000 ms). The interval
        // equals the length, and onTick does nothing in any case.
        super(m == 1 ? 3000 : 180000, m == 1 ? 3000 : 180000);
        this.mode = m;
        this.owner = fragment;
    }

    public TimeoutTimer(LiveViewFragment fragment, long millisInFuture, long countDownInterval, int m) {
        super(millisInFuture, countDownInterval);
        this.mode = m;
        this.owner = fragment;
    }

    @Override
    public final void onTick(long p) {
        // No work per tick
    }

    private void tickStart(long p) {
    }

    private void tickStop(long p) {
    }

    private void tickRestart(long p) {
    }

    private void tickSkip(long p) {
    }

    @Override
    public final void onFinish() {
        switch (mode) {
            case 0:
                LiveViewFragment _this = owner;
                _this.hangUp(null);
                DialogUtils.showShortToastRes(_this.getActivity(), R.string.talk_autostop);
                return;
            case 1:
                LiveViewFragment fragment2 = owner;
                // The stopping flag and stream flags are reset first, so they are cleared even
                // when the registry or active device is missing.
                fragment2.stopping = false;
                fragment2.resetStreamFlags();
                if (fragment2.registry != null) {
                    IntercomInfo activeDevice = fragment2.registry.getActiveDevice(true);
                    IntercomDevice activePeripheral = fragment2.registry.getActivePeripheral();
                    if (activeDevice != null) {
                        // A timed-out ring marks the stream inactive and reports BLOCKED with the
                        // device secret. A device without video then shows the dark intercom
                        // image.
                        if (fragment2.isRingTimedOut(activePeripheral, true)) {
                            fragment2.streamActive = false;
                            fragment2.statusListener.onStatus(CameraStatus.BLOCKED, activeDevice.getDeviceSecret());
                        }
                        if (!activeDevice.videoSupport) {
                            fragment2.showStatus(R.drawable.app_intercom_dark, null);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 2:
                // Check if the camera is still active
                AutoCamera session = LiveViewFragment.intercomSession;
                if (session != null) {
                    // Mode 2 reports TIMEOUT only for a non-LAN transport; a LAN session keeps its
                    // timers running.
                    if (session.activeSource.getTransport() != TransportType.LAN) {
                        // Cancel all UI polling updates (images, etc.)
                        LiveViewFragment owner2 = owner;
                        owner2.cancelTimers();
                        // Inform the user
                        owner2.statusListener.onStatus(CameraStatus.TIMEOUT, owner2.registry.getActiveDevice(true).getDeviceSecret());
                        return;
                    }
                    return;
                }
                return;
            default:
                // Check if the camera is still active
                if (LiveViewFragment.intercomSession != null) {
                    LiveViewFragment owner3 = owner;
                    // Cancel all UI polling updates (images, etc.)
                    owner3.cancelTimers();
                    // Inform the user
                    owner3.statusListener.onStatus(CameraStatus.TIMEOUT_LOCAL, owner3.registry.getActiveDevice(true).getDeviceSecret());
                    return;
                }
        }
    }
}
