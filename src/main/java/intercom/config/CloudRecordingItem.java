/*
 * Single callback that a session calls for each finished request.
 */
package intercom.config;

/**
 * A listener of a cloud recording session: told when one of its requests has finished.
 */
public interface CloudRecordingItem {

    void onRequest(ScheduleRequest request);
}
