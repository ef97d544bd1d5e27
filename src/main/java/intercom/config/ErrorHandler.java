/*
 * Reports a failed download to the session's download listeners only.
 */
package intercom.config;

import app.session.CloudRecordingSession;
import app.ui.TaskRunnable2;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs on the main thread after a recording download failed (kind 0: error status, 1: the
 * request threw) and tells the session's recording players.
 */
public final class ErrorHandler implements Runnable {

    public final TaskRunnable2 task;
    public final int kind;

    public ErrorHandler(TaskRunnable2 task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        CloudRecordingSession session = (CloudRecordingSession) task.target;
        // Iterating a copy stops a listener that adds or removes listeners from causing
        // ConcurrentModificationException. Listeners of other types are skipped, and the request
        // passed is always GET_VIDEOFILE.
        for (Object listener : new ArrayList<>((List) session.listeners)) {
            if (listener instanceof CloudRecordingEntry) {
                ((CloudRecordingEntry) listener).onRecordingDownloadError(ScheduleRequest.GET_VIDEOFILE);
            }
        }
    }
}
