/*
 * Accepts media scan completion callbacks and does nothing with the scanned path or its content
 * URI.
 */
package app.util;

import android.media.MediaScannerConnection;
import android.net.Uri;


public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override // android.media.MediaScannerConnection.OnScanCompletedListener
    public final void onScanCompleted(String str, Uri uri) {
    }
}
