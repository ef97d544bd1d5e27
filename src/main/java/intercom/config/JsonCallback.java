/*
 * Stores list answers on the session and then notifies; the kind chosen at construction selects
 * the branch.
 */
package intercom.config;

import app.session.CloudRecordingSession;

import org.json.JSONObject;

/**
 * Takes the JSON answer of a cloud recording request on the main thread: kind 0 a saved schedule,
 * 1 the schedule list, 2 the archive list. The list answers are kept on the session; the
 * session's listeners are then told which request finished.
 */
public final class JsonCallback {

    public final CloudRecordingSession session;
    public final int kind;

    public JsonCallback(CloudRecordingSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    public void onResult(JSONObject json) {
        switch (kind) {
            case 0:
                // The body of a save answer is not read.
                CloudRecordingSession.notifyListeners(session, ScheduleRequest.SAVE_SCHEDULE);
                break;
            case 1:
                // optJSONArray gives null when the key is missing or not an array, so scheduleList
                // can become null. It is stored before notifying so listeners read the new list.
                session.scheduleList = json.optJSONArray("schedules");
                CloudRecordingSession.notifyListeners(session, ScheduleRequest.LIST_SCHEDULES);
                break;
            // Every kind other than 0 and 1 is treated as the archive answer.
            default:
                session.archiveList = json.optJSONArray("archive");
                CloudRecordingSession.notifyListeners(session, ScheduleRequest.GET_ARCHIVELIST);
                break;
        }
    }
}
