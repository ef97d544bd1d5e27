/*
 * Runs one of several live-view steps on its owning LiveFragment, chosen by kind: a repeating
 * reset of the shared call counter, pickup and hangup button toggles, attaching or releasing the
 * session's audio output, muting playback, or re-enabling the pickup button. Each instance reads
 * and writes the fragment's fields directly, so the kinds that touch views must run on the UI
 * thread, as Android requires. Kind 0 alone posts itself again on the fragment handler; every
 * other kind runs once per post.
 */
package app.fragments;

import android.view.View;
import android.media.AudioTrack;
import android.util.Log;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

import app.camera.AudioRouter;
import app.device.DemoAccountManager;

import app.messaging.Logger;

/**
 * Runnables of the live view; the kind selects the action to run.
 */
public final class DoorActions implements Runnable {

    /**
     * Values 0 to 5 pick a case in run; any other value falls to the default branch.
     */
    public final int kind;
    public final LiveFragment owner;

    public DoorActions(LiveFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                LiveFragment fragment = owner;
                // callState is static, so this zeroes a counter shared by every LiveFragment.
                LiveFragment.callState.count = 0;
                Thread.currentThread().setName("QualityUpdater");

                // Re-post itself every second until the thread is interrupted
                if (!Thread.currentThread().isInterrupted()) {
                    final boolean limited = DemoAccountManager.getInstance().launched;
                    // The same instance is posted again, so a single post keeps the reset running
                    // once a second.
                    fragment.handler.postDelayed(this, 1000L);
                }
                break;
            }
            case 1: {
                LiveFragment fragment = owner;
                fragment.hangupButton.setVisibility(View.GONE);
                fragment.pickupButton.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                LiveFragment fragment = owner;
                fragment.hangupButton.setVisibility(View.GONE);
                fragment.pickupButton.setVisibility(View.GONE);
                break;
            }
            case 3:
                // Create the audio output at maximum volume and attach it to the session.
                try {
                    final boolean isDebugMode = IntercomApp.debugLogging;

                    final AudioRouter audioRouter = new AudioRouter(-1);

                    audioRouter.track.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());

                    Logger.setLevel(2);
                    // The callback is stored only after the volume is set, so an exception before
                    // this point leaves any earlier audioCallback in place to be attached below.
                    owner.audioCallback = audioRouter;
                } catch (Exception ex) {
                    Log.w("DoorActions", "Audio output setup failed", ex);
                }
                // Runs even after a failure above, unless no audioCallback is available.
                if (owner.audioCallback == null) {
                    break;
                }
                owner.session.setAudioSink(owner.audioCallback);
                owner.audioCallback.enabled = true;
                break;
            case 4:
                // Only an existing callback is released; the session sink and the field are
                // cleared either way.
                if (owner.audioCallback != null) {
                    owner.audioCallback.release();
                }
                owner.session.setAudioSink(null);
                owner.audioCallback = null;
                break;
            case 5:
                owner.session.setMuted(true);
                owner.session.setPlaying(false);
                break;
            default:
                LiveFragment fragment = owner;
                fragment.pickupButton.setEnabled(true);
                fragment.pickupButton.setImageResource(R.drawable.pickup_2);
                break;
        }
    }

}
