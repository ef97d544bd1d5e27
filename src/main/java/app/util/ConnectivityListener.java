/*
 * Listens for one queued fob status step on the controller and hands the step's boolean result to
 * the callback through manager.post. A timeout marks the listener cancelled, ends the step and
 * posts CheckConnectivityTask in mode 0, which shows the connection-error HUD.
 */
package app.util;

import app.fenbevik.core.FobListener;
import app.installation.StatusAction;

public final class ConnectivityListener implements FobListener {
    public boolean cancelled;
    public final BleFobController manager;
    public final ResultCallback callback;
    public final boolean flag;

    public ConnectivityListener(final BleFobController manager, final ResultCallback callback, final boolean flag) {
        this.manager = manager;
        this.callback = callback;
        this.flag = flag;
    }

    public final void onStatus(final int n, final boolean b) {
        final BleFobController manager = this.manager;
        // the step is over: the next queued step may run
        manager.stepDone(this);
        final ResultCallback callback = this.callback;
        // The int argument is never read. A status that arrives after a timeout still ends the
        // step but posts nothing, so the callback gets no result once the error HUD has been
        // posted.
        if (callback != null && !this.cancelled) {
            final StatusAction statusAction = new StatusAction(callback, b, StatusAction.RESULT);
            manager.post(statusAction);
        }
    }

    @Override
    public void onTimeout() {
        this.cancelled = true;
        this.manager.stepDone(this);
        final CheckConnectivityTask checkConnectivityTask = new CheckConnectivityTask(this, 0);
        this.manager.post(checkConnectivityTask);
    }
}
