/*
 * Adds a download-error callback and gives onRequest an empty body, so an implementer need only
 * handle failed downloads.
 */
package intercom.config;

/**
 * A listener that downloads recordings: told when a download request failed.
 */
public interface CloudRecordingEntry extends CloudRecordingItem {

    void onRecordingDownloadError(Enum request);

    /** Schedule requests don't concern a recording player. */
    @Override
    default void onRequest(ScheduleRequest request) {
    }
}
