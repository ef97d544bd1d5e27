/*
 * One callback carrying the frame width and height.
 */
package app.camera;

/**
 * Told the size of the video frames a session receives.
 */
public interface FrameListener {
    void onPageChanged(int width, int height);
}
