/*
 * JsonCallback and the failure runnables pass these constants to listeners.
 */
package intercom.config;

/**
 * The kinds of request sent to the cloud recording (schedule) API; listeners are told which one
 * finished.
 */
public enum ScheduleRequest {
    SAVE_SCHEDULE,
    LIST_SCHEDULES,
    GET_ARCHIVELIST,
    GET_VIDEOFILE
}
