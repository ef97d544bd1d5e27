/*
 * Java side of a native RTSP client. The class loads the native library once and keeps one shared
 * instance. Each getInstance call hands its callback to native code through initialize; play, stop
 * and rescaleImg are native too.
 */
package de.solnotia.rtsp;

import android.graphics.Bitmap;

/**
 * Binding to the native RTSP code.
 */
public class RtspClient {
    public static RtspClient instance;
    /**
     * Set when loading fails; the error is printed rather than thrown, so callers can check this
     * flag.
     */
    public static boolean loadFailed;

    static {
        try {
            System.loadLibrary("rtsp_wrapper");
            loadFailed = false;
        }
        catch(NoClassDefFoundError|UnsatisfiedLinkError e) {
            loadFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * Creates the shared instance on the first call, and every call passes the callback to
     * updateCallback.
     */
    public static RtspClient getInstance(RtspClientNativeCallback callback) {
        if (instance == null) {
            RtspClient client = new RtspClient();
            client.updateCallback(callback);
            instance = client;
        }
        else {
            instance.updateCallback(callback);
        }
        return instance;
    }

    public final synchronized void updateCallback(RtspClientNativeCallback callback) {
        initialize(callback);
    }

    public native int play(String url, int port, String user, String password, String path, int targetWidth, int targetHeight, int seconds, int fps);
    public native void stop();
    public native Bitmap rescaleImg(Bitmap image, Bitmap videoo, int startX, double widthScale, double heightScale);

    private native int initialize(RtspClientNativeCallback callback);


}
