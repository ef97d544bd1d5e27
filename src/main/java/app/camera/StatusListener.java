/*
 * A callback that receives a camera status together with a string naming its source.
 */
package app.camera;

public interface StatusListener {
    void onStatus(CameraStatus cameraStatus, String source);
}
