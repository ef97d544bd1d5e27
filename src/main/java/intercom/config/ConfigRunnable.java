/*
 * Wraps a failed network task so that its session hears of it on the main thread.
 */
package intercom.config;

import app.session.CloudRecordingSession;
import app.ui.NetworkTaskRunnable;

/**
 * Runs on the main thread after a cloud recording request failed (kind 0: the server answered
 * with an error status, 1: the request threw): the session's listeners are told the request has
 * finished, without a result.
 */
public final class ConfigRunnable implements Runnable {

    public final NetworkTaskRunnable task;
    public final int kind;

    public ConfigRunnable(NetworkTaskRunnable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        // task.owner must be a CloudRecordingSession and task.config a ScheduleRequest, or these
        // casts throw ClassCastException.
        CloudRecordingSession session = (CloudRecordingSession) task.owner;
        CloudRecordingSession.notifyListeners(session, (ScheduleRequest) task.config);
    }
}
