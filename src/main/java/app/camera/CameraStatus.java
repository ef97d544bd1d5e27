/*
 * Camera session states; CameraUdp dispatches BLOCKED and AUDIO_BLOCKED from control packets.
 */
package app.camera;

public enum CameraStatus {
    PROGRESS,
    PLAYING,
    NOT_PAID,
    NFR,
    ERROR,
    BLOCKED,
    AUDIO_BLOCKED,
    INTERRUPTED,
    TIMEOUT,
    TIMEOUT_LOCAL,
    NONE,
    LANTAKEN;

    private CameraStatus() {
    }
}
