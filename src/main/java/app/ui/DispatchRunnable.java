/*
 * Polls a grouped camera session on its own thread, reading the running flag, the state source and
 * the children list of the AutoCamera it was given. The children list is scanned under its own
 * monitor. The loop stops as soon as running turns false or the thread is interrupted.
 */
package app.ui;

import app.camera.AutoCamera;
import app.camera.StreamSession;
import app.camera.TransportType;

/**
 * Background watcher for a grouped camera session (kind 15): while the AutoCamera runs, it checks
 * once a second whether the state source has lost its transport and, if so, hands the state role
 * to the first child that has one, so the live view follows whichever connection (LAN, TCP or UDP)
 * came up. It ends when the session is closed.
 */
public final class DispatchRunnable implements Runnable {
    private static final long CHECK_INTERVAL_MS = 1000L;

    public final Object target;
    public final int kind;

    public DispatchRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any other kind makes the runnable do nothing; only kind 15 carries an AutoCamera in
        // target.
        if (kind != 15) {
            return;
        }
        AutoCamera camera = (AutoCamera) target;
        try {
            while (camera.running) {
                Thread.sleep(CHECK_INTERVAL_MS);
                // running is checked again after the sleep, so a session closed during that second
                // gets no new state source.
                if (!camera.running) {
                    break;
                }
                StreamSession state = camera.stateSource;
                // Nothing changes while the current source still has a transport, or while there
                // is no source; e.g. a source on TCP keeps its role even when a LAN child has also
                // connected.
                if (state == null || state.getTransport() != TransportType.NONE) {
                    continue;
                }
                synchronized (camera.children) {
                    for (Object child : camera.children) {
                        StreamSession session = (StreamSession) child;
                        if (session.getTransport() != TransportType.NONE) {
                            camera.setStateSource(session);
                            // Only the first connected child in list order takes the role.
                            break;
                        }
                    }
                }
            }
        } catch (InterruptedException ignored) {
            // The interrupt flag is set again so the thread's owner can still see it, and the loop
            // ends.
            Thread.currentThread().interrupt();
        }
    }
}
