/*
 * Starts call audio for the live view. It requests transient audio focus and, for the default
 * brand, shows the voice-call volume panel. When a peripheral is active on a device without video
 * support, it sets the active flag of CameraUdp entries among the session's children from whether
 * a JPEG source exists. It then starts the shared call handler and waits for its recorder to
 * report an audio session. It wraps that id in an AudioRouter kept in the fragment's static field,
 * attaches it as the session's audio sink, and enables it.
 */
package app.ui;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.AudioRecord;

import app.camera.AudioRouter;
import app.camera.AutoCamera;
import app.camera.CallHandler;
import app.camera.CameraUdp;
import app.camera.StreamSession;
import app.device.IntercomInfo;
import app.util.AppUtils;

public final class AudioStartRunnable implements Runnable {
    public final LiveViewFragment owner;
    public final boolean forceOn;
    public final boolean useSpeaker;

    public AudioStartRunnable(LiveViewFragment owner, boolean forceOn, boolean useSpeaker) {
        this.owner = owner;
        this.forceOn = forceOn;
        this.useSpeaker = useSpeaker;
    }

    @Override
    public final void run() {
        LiveViewFragment owner = this.owner;
        SharedPreferences preferences = owner.context.getSharedPreferences(owner.getActivity().getApplication().getPackageName(), 0);
        boolean handsfreeEnabled = preferences.getBoolean("handsfreeEnabled", true);
        if (handsfreeEnabled && !this.forceOn) {
            boolean useSpeaker = this.useSpeaker;
        }
        AudioManager audioManager = (AudioManager) this.owner.context.getSystemService("audio");
        audioManager.getStreamVolume(3);
        this.owner.getClass();
        LiveViewFragment liveViewFragment2 = this.owner;
        ((AudioManager) liveViewFragment2.context.getSystemService("audio")).requestAudioFocus(liveViewFragment2.audioFocusListener, 3, 2);
        if (AppUtils.isDefaultBrand()) {
            // Stream 0 is the voice-call stream; direction 0 (ADJUST_SAME) leaves the volume
            // unchanged, and flag 1 (FLAG_SHOW_UI) only shows the system volume panel.
            audioManager.adjustStreamVolume(0, 0, 1);
        }
        IntercomInfo videoSupport = this.owner.deviceManager.getActiveDevice(true);
        // The active device's videoSupport is read only after a peripheral is found, because &&
        // stops at the first false operand.
        if (this.owner.deviceManager.getActivePeripheral() != null && !videoSupport.videoSupport) {
            AutoCamera autoCamera = LiveViewFragment.intercomSession;
            boolean hasStream = autoCamera.jpegSource != null;
            int i = 0;
            while (i < autoCamera.children.size() - 1) {
                if (autoCamera.children.get(i) instanceof CameraUdp) {
                    ((StreamSession) autoCamera.children.get(i)).setActive(hasStream);
                }
                i++;
            }
        }
        try {
            CallHandler handler = LiveViewFragment.callHandler;
            preferences.getBoolean("indoormode", false);
            handler.getClass();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        CallHandler callHandler = LiveViewFragment.callHandler;
        if (!this.useSpeaker) {
            boolean forceOn = this.forceOn;
        }
        callHandler.getClass();
        // XOR with true negates the flag, so an active controller passes false and an inactive one
        // passes true.
        LiveViewFragment.callHandler.start(LiveViewFragment.intercomSession, LiveViewFragment.intercomSession.isControllerActive() ^ true);
        // wait until the recorder has a valid audio session
        while (true) {
            // The return below is the loop's only exit, so run finishes only once the recorder
            // exists and reports a session id other than -1.
            AudioRecord audioRecord = LiveViewFragment.callHandler.audioRecord;
            int audioSessionId = audioRecord != null ? audioRecord.getAudioSessionId() : -1;
            if (audioSessionId != -1) {
                AudioRecord currentRecord = LiveViewFragment.callHandler.audioRecord;
                LiveViewFragment.audioRouter = new AudioRouter(currentRecord != null ? currentRecord.getAudioSessionId() : -1);
                LiveViewFragment.intercomSession.setAudioSink(LiveViewFragment.audioRouter);
                LiveViewFragment.audioRouter.enabled = true;
                return;
            }
        }
    }
}
