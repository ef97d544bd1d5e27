/*
 * Receives both replies of a screensaver save, the image status and the settings result. Each
 * reply goes into the results map shared with confirmSelection, and on success the matching value
 * is committed to settings before the fragment checks again whether the save is complete.
 */
package app.admin.display;

import app.device2.KeypadResultListener;
import app.device2.StatusCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ScreensaverSaveListener implements StatusCallback, KeypadResultListener {
    public final ScreensaverFragment fragment;
    public final Map results;

    public ScreensaverSaveListener(ScreensaverFragment fragment, ConcurrentHashMap results) {
        this.fragment = fragment;
        this.results = results;
    }

    @Override
    public void onResult(boolean success) {
        // A failure is stored as 500, so it counts as finished rather than pending.
        results.put("settings", success ? 200 : 500);
        if (success) {
            fragment.settings.screensaverEnabled = fragment.enabled;
        }
        fragment.checkResults(results);
    }

    @Override
    public void onStatus(int status) {
        results.put("screensaver_background", status);
        if (status == 200) {
            fragment.settings.backgroundBitmap = fragment.screensaverBitmap;
        }
        fragment.checkResults(results);
    }
}
