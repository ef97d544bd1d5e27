/*
 * Receiver that RtspClient passes to its native initialize method.
 */
package de.solnotia.rtsp;

public interface RtspClientNativeCallback {
    public abstract void onFrame(int[] bmp, int bmpWidth, int bmpHeight, int startX);
    public abstract void onConnectionFailure(int errTyp);
}
