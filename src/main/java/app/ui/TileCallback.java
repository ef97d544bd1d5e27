/*
 * Each upload reports once into the fragment's shared results map under its own tile key, so
 * results of different tiles stay apart. The fragment then checks the whole map. Only status 200
 * changes the saved settings.
 */
package app.ui;

import app.admin.display.DisplayTilesFragment;
import app.device2.ModuleInfo;
import app.device2.StatusCallback;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Result of uploading the icon of a display tile: the status goes into the fragment's pending
 * results under "tile" plus the tile number, and on success the saved tile keeps the new icon.
 */
public final class TileCallback implements StatusCallback {

    public final DisplayTilesFragment fragment;
    public final String number;
    public final ModuleInfo tile;
    public final int kind;

    public TileCallback(DisplayTilesFragment fragment, String number, ModuleInfo tile, int kind) {
        this.fragment = fragment;
        this.number = number;
        this.tile = tile;
        this.kind = kind;
    }

    @Override
    public void onStatus(int statusCode) {
        ConcurrentHashMap results = fragment.pendingResults;
        // Every status is recorded, e.g. tile number 3 with status 500 stores "tile3" mapped to
        // 500.
        results.put("tile" + number, statusCode);
        // The saved copy changes only on success, so a failed upload still counts as changed.
        if (statusCode == 200) {
            ModuleInfo saved = (ModuleInfo) fragment.settings.tiles.get(number);
            if (saved != null) {
                // A null tile clears the saved icon instead of keeping the old one.
                saved.icon = tile != null ? tile.icon : null;
            }
        }
        // Called after the map update, so the check already sees this tile's status.
        fragment.checkResults(results);
    }
}
