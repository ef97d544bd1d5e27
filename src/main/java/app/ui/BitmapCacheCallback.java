/*
 * Handles a loaded bitmap for one tile of a DisplayModule. It records key to index in the shared
 * concurrent map and sets the bitmap as the icon of the tile keyed by this callback's index, if
 * that tile exists. It then asks the owning fragment to redraw through showDeviceResults.
 */
package app.ui;

import android.graphics.Bitmap;

import app.device.IntercomDevice;
import app.device2.DisplayModule;
import app.device2.ImageCallback;
import app.device2.ModuleInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BitmapCacheCallback implements ImageCallback {

    public final AdminSettingsFragment owner;
    public final Map cache;
    public final DisplayModule target;
    public final int index;

    public BitmapCacheCallback(AdminSettingsFragment owner, ConcurrentHashMap cache, DisplayModule target, int index) {
        this.owner = owner;
        this.cache = cache;
        this.target = target;
        this.index = index;
    }

    /**
     * The index argument is what goes into the map, while the tile is chosen by the constructor's
     * index as a string key. A null bitmap still updates the map and triggers the redraw.
     */
    @Override
    public void onImageLoaded(int index, Bitmap bitmap, String key) {
        IntercomDevice ignored = AdminSettingsFragment.sharedDevice;
        AdminSettingsFragment fragment = owner;

        fragment.getClass();
        cache.put(key, index);

        DisplayModule module = target;

        if (bitmap != null) {
            // Only update tile when entry exists
            if (module.tiles.containsKey(String.valueOf(this.index))) {
                ModuleInfo tile = (ModuleInfo) module.tiles
                        .get(String.valueOf(this.index));
                if (tile != null) {
                    tile.icon = bitmap;
                }
            }
        }

        fragment.showDeviceResults((ConcurrentHashMap) cache, (DisplayModule) module);
    }
}
