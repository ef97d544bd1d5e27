/*
 * Callbacks a decoder uses to report starting, failing and each decoded Bitmap frame.
 */
package app.camera;

import android.graphics.Bitmap;

public interface DecodeListener {
    void onStarted();

    void onFailed();

    void onDecoded(Bitmap frame);
}
