/*
 * Re-checks a live stream every 30 seconds and re-arms itself, so the check repeats only while the
 * stream still belongs to the same device. mode picks the owner type: 0 casts it to
 * LiveViewFragment, and any other value casts it to LiveFragment. Each finish compares the active
 * device's secret with sessionId. On a match, the stream is reconnected unless it is already
 * PLAYING, and a fresh timer replaces the owner's dialogHelper. A mismatch or a missing session
 * ends the chain.
 */
package app.ui;

import java.util.Objects;
import android.os.CountDownTimer;

import app.camera.CameraStatus;
import app.camera.JpegDecoder;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.fragments.LiveFragment;


public final class RefreshTimer extends CountDownTimer {

    public final IntercomListFragment owner;
    public final String sessionId;
    public final int mode;

    public RefreshTimer(IntercomListFragment owner, String sessionId, int mode) {
        // Duration and interval are both 30 s; onTick does nothing, so all the work is in
        // onFinish.
        super(30_000L, 30_000L);
        this.mode = mode;
        this.owner = owner;
        this.sessionId = sessionId;
    }

    @Override
    public final void onFinish() {
        CameraStatus cameraStatus = CameraStatus.PLAYING;
        final String id = sessionId;
        IntercomListFragment owner = this.owner;
        switch (mode) {
            case 0: {
                LiveViewFragment intercomFragment = (LiveViewFragment) owner;
                IntercomInfo intercomInfo = intercomFragment.deviceManager.getActiveDevice(true);
                IntercomDevice intercomDevice = intercomFragment.deviceManager.getCurrentDevice();
                // The null checks come before getDeviceSecret, so a missing session or device
                // stops the chain without throwing.
                if (LiveViewFragment.intercomSession != null && intercomInfo != null && intercomInfo.getDeviceSecret().equals(id)) {
                    Objects.toString(LiveViewFragment.intercomSession.getStatus());
                    if (LiveViewFragment.intercomSession != null && intercomFragment.state != cameraStatus) {
                        intercomFragment.connectTo(intercomDevice);
                    }
                    intercomFragment.cancelHideTimer();
                    // The replacement keeps mode 0, so the check runs again in 30 s.
                    intercomFragment.dialogHelper = new RefreshTimer(intercomFragment, id, 0);
                    intercomFragment.dialogHelper.start();
                }
                break;
            }
            default: {
                JpegDecoder jpegDecoder = LiveFragment.callState;
                LiveFragment liveFragment = (LiveFragment) owner;
                IntercomInfo intercomInfo = liveFragment.deviceManager.getActiveDevice(true);
                if (liveFragment.session == null || intercomInfo == null || !intercomInfo.getDeviceSecret().equals(id)) {
                    break;
                }
                // Only the LiveFragment path refreshes the session registry before checking the
                // state.
                liveFragment.sessionRegistry.refresh(liveFragment.getSafeContext());
                Objects.toString(liveFragment.session.getStatus());
                if (liveFragment.session != null && liveFragment.state != cameraStatus) {
                    liveFragment.connectTo(liveFragment.deviceManager.getCurrentDevice());
                }
                if (liveFragment.dialogHelper != null) {
                    // The previous timer is cancelled so that only one chain stays active.
                    liveFragment.dialogHelper.cancel();
                }
                // The replacement always uses mode 1, even if this timer had another non-zero
                // mode.
                liveFragment.dialogHelper = new RefreshTimer(liveFragment, id, 1);
                liveFragment.dialogHelper.start();
            }
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (mode) {
            case 0:
                break;
            case 1:
                break;
        }
    }

}
