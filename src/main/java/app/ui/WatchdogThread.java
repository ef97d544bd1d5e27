/*
 * Runs one of two loops on its own thread, chosen by kind, and casts target to what that loop
 * needs. The discovery loop ends only through an interrupt or an exception. The session watch
 * polls every three seconds and stops once the shared audio session is missing, its media state is
 * not active, or the check throws.
 */
package app.ui;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.app.IntercomApp;

import app.fragments.LiveFragment;
import app.drabefen.control.MediaSession;
import app.model.AddressResolver;
import drabefen.commonapi.ConnectionManager;
import drabefen.commonapi.ConnectionManagerProxy;


/**
 * Background thread: kind 0 repeats device discovery every ten seconds, any other kind
 * waits until the media session is no longer active and then finishes the fragment's activity.
 */
public final class WatchdogThread extends Thread {
    public final int kind;
    public final Object target;

    /**
     * held must be a MainContainerActivity for kind 0 and a LiveFragment otherwise. With kind 0 a
     * wrong type is caught and logged; with other kinds the cast throws after the wait.
     */
    public WatchdogThread(Object held, int kind) {
        this.kind = kind;
        this.target = held;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                try {
                    // An interrupt during the sleep throws InterruptedException, which the catch
                    // below turns into the end of the loop.
                    while (!currentThread().isInterrupted()) {
                        AddressResolver.getInstance().startDiscovery((MainContainerActivity)target);
                        currentThread();
                        Thread.sleep(10000L);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            default: {
                while (true) {
                    // Interrupts during this sleep are swallowed, so this loop ends only through
                    // the session checks.
                    try {
                        Thread.sleep(3000L);
                    }
                    catch (InterruptedException ex2) {
                    }
                    final MediaSession audioSession = IntercomApp.audioSession;
                    if (audioSession == null) {
                        break;
                    }
                    audioSession.getClass();
                    try {
                        final ConnectionManager mediaState = audioSession.mediaState;
                        // An active media state keeps the loop waiting. A null state, an inactive
                        // one, or an exception from the check all fall through to break.
                        if (mediaState != null && ((ConnectionManagerProxy)mediaState).isActive()) {
                            continue;
                        }
                    }
                    catch (Exception ex3) {
                    }
                    break;
                }
                final android.app.Activity activity = ((LiveFragment)target).getActivity();
                if (activity != null) {
                    activity.finish();
                }
                // Sets the interrupt flag on this thread after the activity has been asked to
                // finish.
                currentThread().interrupt();
                return;
            }
        }
    }
}
