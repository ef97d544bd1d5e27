/*
 * Runs one of several live-view UI actions, chosen by a kind code fixed at construction, so one
 * class can be posted to a handler or a thread for each action. Most cases read or change state
 * held on the owning fragment, and case 5 also changes the fragment's static audio router and
 * intercom session. Case 2 posts itself through the fragment's handler every second until the
 * current thread is interrupted or a step throws. Case 1 sleeps first and then hands its follow-up
 * to the UI thread as an ActionRunnable of kind 15.
 */
package app.ui;

import android.media.AudioManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.camera.AudioRouter;
import app.camera.AutoCamera;
import app.camera.CameraStatus;
import app.camera.JpegDecoder;
import app.camera.TransportType;
import app.device.DemoAccountManager;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.util.AppUtils;
import app.util.DialogUtils;


/**
 * Runnable used by {@link LiveViewFragment}; {@code kind} selects the action to run.
 */
public final class DelayedTask2 implements Runnable {
    /**
     * Selects the branch of run(): 0 to 5 each have their own action, and any other value shows
     * the fragment's nfr icon.
     */
    public final int kind;
    public final LiveViewFragment owner;

    /**
     * Only stores its arguments; nothing runs until the instance is posted or started.
     */
    public DelayedTask2(LiveViewFragment fragment, int kind) {
        this.kind = kind;
        this.owner = fragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default:
                this.owner.nfrIconView.setVisibility(View.VISIBLE);
                return;

            case 0: {
                LiveViewFragment fragment = this.owner;
                // Passes the pending state and last status as they are on the fragment when this
                // runs, not as they were at construction.
                fragment.statusListener.onStatus(fragment.pendingState, fragment.lastStatus);
                return;
            }

            case 1: {
                try {
                    // Blocks the current thread for 800 ms. An interrupt only logs the stack
                    // trace, and the follow-up still runs.
                    Thread.sleep(800L);
                }
                catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                // getActivity() returns null once the fragment is detached, and the follow-up is
                // then dropped.
                if (this.owner.getActivity() != null) {
                    this.owner.getActivity().runOnUiThread(new ActionRunnable(this, 15));
                }
                return;
            }

            case 2: {
                // Refreshes the connection quality indicator and reschedules itself every second.
                try {
                    final JpegDecoder stream = LiveViewFragment.videoStream;
                    if (stream != null) {
                        // Resets the decoder's count on every tick, so count only holds what built
                        // up since the previous refresh.
                        stream.count = 0;
                    }
                    Thread.currentThread().setName("QualityUpdater");
                    // An interrupted thread returns here before the repost at the end of the case,
                    // which ends the refresh loop.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    final boolean launched = DemoAccountManager.getInstance().launched;
                    final LiveViewFragment liveViewFragment = this.owner;
                    // In demo mode the bar is pinned at 100 over UDP with the relay flag false,
                    // and the visibility logic below is skipped.
                    if (launched) {
                        liveViewFragment.qualityBar.updateQuality(100, TransportType.UDP, false);
                    }
                    else {
                        final AutoCamera session = LiveViewFragment.intercomSession;
                        if (session != null && liveViewFragment.qualityBar != null && liveViewFragment.state != CameraStatus.PROGRESS) {
                        }
                        IntercomInfo activeDevice = null;
                        IntercomDevice activePeripheral = null;
                        if (liveViewFragment.registry != null) {
                            activeDevice = liveViewFragment.registry.getActiveDevice(true);
                            activePeripheral = liveViewFragment.registry.getActivePeripheral();
                        }
                        final AutoCamera currentSession = LiveViewFragment.intercomSession;
                        // Quality updates only when there is no active device, or the active
                        // device is talking or supports video.
                        if (currentSession != null && liveViewFragment.qualityBar != null && (activeDevice == null || activeDevice.isTalking || activeDevice.videoSupport)) {
                            // Scales the source status by 1.4 and truncates the result: for
                            // example, a status of 50 gives 70 and a status of 33 gives 46.
                            final int n = (int)(currentSession.activeSource.getStatus() * 1.4);
                            liveViewFragment.qualityBar.updateQuality(n, LiveViewFragment.intercomSession.activeSource.getTransport(), LiveViewFragment.intercomSession.activeSource.usesRelay());
                        }
                        // With the default brand, the bar is hidden when the active device neither
                        // talks nor supports video, or when the active peripheral's ring has timed
                        // out. In every other case, including when there is no active device, it
                        // is shown.
                        if (AppUtils.isDefaultBrand() && activeDevice != null && ((!activeDevice.videoSupport && !activeDevice.isTalking) || liveViewFragment.isRingTimedOut(activePeripheral, true))) {
                            liveViewFragment.qualityBar.setVisibility(View.GONE);
                        }
                        else {
                            liveViewFragment.qualityBar.setVisibility(View.VISIBLE);
                        }
                    }
                    // Reposting this same instance forms the one-second loop. An exception above
                    // skips this line, which ends the loop.
                    liveViewFragment.handler.postDelayed(this, 1000L);
                    return;
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }

            case 3: {
                final LiveViewFragment liveViewFragment2 = this.owner;
                final View hangupButton = liveViewFragment2.hangupButton;
                if (hangupButton != null) {
                    hangupButton.setVisibility(View.GONE);
                }
                // Cases 3 and 4 differ only here: 3 re-enables the pick-up button and 4 disables
                // it, and both hide the hang-up button first.
                IntercomListFragment.setEnabledWithAlpha(liveViewFragment2.pickupButton, true);
                return;
            }

            case 4: {
                final LiveViewFragment liveViewFragment3 = this.owner;
                final View hangupButton2 = liveViewFragment3.hangupButton;
                if (hangupButton2 != null) {
                    hangupButton2.setVisibility(View.GONE);
                }
                IntercomListFragment.setEnabledWithAlpha(liveViewFragment3.pickupButton, false);
                return;
            }

            case 5: {
                // Stops and closes the static router before clearing it and detaching the
                // session's audio sink, so the next call starts with no router.
                final AudioRouter audioRouter = LiveViewFragment.audioRouter;
                if (audioRouter != null) {
                    audioRouter.stop();
                    LiveViewFragment.audioRouter.close();
                }
                LiveViewFragment.intercomSession.setAudioSink(null);
                LiveViewFragment.audioRouter = null;
                final LiveViewFragment liveViewFragment4 = this.owner;
                final AudioManager audioManager = (AudioManager)liveViewFragment4.context.getSystemService("audio");
                // Turns off Bluetooth SCO routing, then releases audio focus through the
                // fragment's listener, because abandonAudioFocus releases the focus that was
                // requested with that listener.
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
                audioManager.abandonAudioFocus(liveViewFragment4.audioFocusListener);
                final FragmentActivity activity2 = liveViewFragment4.getActivity();
                if (activity2 != null) {
                    // Passes the "displayalwayson" preference to DialogUtils.updateWindowFlag. The
                    // preference is read from the preferences file named after the package and
                    // defaults to true.
                    DialogUtils.updateWindowFlag(activity2, activity2.getSharedPreferences(liveViewFragment4.getAppContext().getPackageName(), 0).getBoolean("displayalwayson", true));
                }
                return;
            }
        }
    }
}
