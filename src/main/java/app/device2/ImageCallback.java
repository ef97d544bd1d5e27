/*
 * Receives a fetch's HTTP status, its decoded bitmap (possibly null) and the file name.
 */
package app.device2;

import android.graphics.Bitmap;

public interface ImageCallback {
    void onImageLoaded(int statusCode, Bitmap map, String filename);
}
