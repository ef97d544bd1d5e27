/*
 * Handles a loaded image for a DisplayModule, with kind deciding where a non-null bitmap goes.
 * Each call records key to index in the shared concurrent map and calls showDeviceResults, even
 * when the bitmap is null, so a failed load keeps the old image but still triggers a redraw.
 */
package app.ui;

import android.graphics.Bitmap;

import app.device.IntercomDevice;
import app.device2.DisplayModule;
import app.device2.ImageCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TypedBitmapCallback implements ImageCallback {

    public final int kind;
    public final AdminSettingsFragment owner;
    public final Map map;
    public final DisplayModule target;

    public TypedBitmapCallback(AdminSettingsFragment owner, ConcurrentHashMap map, DisplayModule target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.map = map;
        this.target = target;
    }

    @Override
    public void onImageLoaded(int index, Bitmap bitmap, String key) {
        // Kind 0 stores the bitmap as screensaverBitmap; any other value stores it as logoBitmap.
        switch (kind) {
            case 0: {
                IntercomDevice ignoredA = AdminSettingsFragment.sharedDevice;
                AdminSettingsFragment fragment = owner;

                fragment.getClass();
                map.put(key, index);

                if (bitmap != null) {
                    target.screensaverBitmap = bitmap;
                }
                fragment.showDeviceResults((ConcurrentHashMap) map, target);
                return;
            }
            default: {
                IntercomDevice ignoredB = AdminSettingsFragment.sharedDevice;
                AdminSettingsFragment fragment = owner;

                fragment.getClass();
                map.put(key, index);

                if (bitmap != null) {
                    target.logoBitmap = bitmap;
                }
                fragment.showDeviceResults((ConcurrentHashMap) map, target);
                return;
            }
        }
    }
}
