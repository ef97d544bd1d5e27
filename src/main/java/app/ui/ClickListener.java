/*
 * Handles two admin buttons for a display module, chosen by kind. Kind 0 opens the screensaver
 * editor when a background image is already present; otherwise it fetches the image first and
 * leaves the next step to MultiEventListener. Any other kind builds a map from image keys to
 * status codes, -1 for pending and 200 for present. It starts an ImageFetchTask for each missing
 * image, gives each callback the same map, and shows the results screen right away.
 */
package app.ui;

import android.view.View;

import java.util.concurrent.ConcurrentHashMap;

import app.admin.display.ScreensaverFragment;
import app.device2.DisplayModule;
import app.device2.ImageFetchTask;
import app.device2.ModuleInfo;
import app.enroll.TaskRunner;

public final class ClickListener implements View.OnClickListener {

    public final int kind;
    public final AdminSettingsFragment owner;
    public final DisplayModule config;

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                DisplayModule module = this.config;
                // Either a stored key or an already decoded bitmap counts as present, so no fetch
                // is started.
                if (module.containsKey("screensaver_background") || module.backgroundBitmap != null) {
                    ScreensaverFragment display = new ScreensaverFragment();
                    display.settings = module;
                    this.owner.connectPeripheral(display, null);
                    return;
                }
                TaskRunner.execute(new ImageFetchTask(this.owner.device, this.owner.info, this.owner.context, "screensaver_background", module, new MultiEventListener(this.owner, module, 0)));
                return;
            default:
                // Image states per key: -1 until loaded, 200 once available
                ConcurrentHashMap hashMap = new ConcurrentHashMap();
                DisplayModule module2 = this.config;
                // Tiles that were never loaded (no remote display settings) are none.
                if (module2.tiles == null) {
                    module2.tiles = new java.util.HashMap<>();
                }
                if (module2.isTdspModule()) {
                    hashMap.put("main_background", Integer.valueOf(-1));
                }
                hashMap.put("logo", Integer.valueOf(-1));
                if (module2.isTdspModule()) {
                    for (int i = 0; i < module2.tiles.size(); i++) {
                        hashMap.put("tile" + (i + 1), Integer.valueOf(-1));
                    }
                }
                // The main background is fetched only for TDSP modules that have neither the key
                // nor logoBitmap; otherwise it is marked 200, which includes every non-TDSP
                // module.
                if (module2.isTdspModule() && !module2.containsKey("main_background") && module2.logoBitmap == null) {
                    TaskRunner.execute(new ImageFetchTask(this.owner.device, this.owner.info, this.owner.context, "main_background", module2, new TypedBitmapCallback(this.owner, hashMap, module2, 1)));
                } else {
                    hashMap.put("main_background", Integer.valueOf(200));
                }
                if (module2.containsKey("logo") || module2.screensaverBitmap != null) {
                    hashMap.put("logo", Integer.valueOf(200));
                } else {
                    TaskRunner.execute(new ImageFetchTask(this.owner.device, this.owner.info, this.owner.context, "logo", module2, new TypedBitmapCallback(this.owner, hashMap, module2, 0)));
                }
                if (module2.isTdspModule()) {
                    for (int i2 = 0; i2 <= module2.tiles.size(); i2++) {
                        // Tile keys are 1-based; a tile is marked present when its key is stored,
                        // when tiles has no entry for its number, or when that entry already has
                        // an icon.
                        if (module2.containsKey("tile" + (i2 + 1)) || !module2.tiles.containsKey(String.valueOf(i2 + 1)) || ((ModuleInfo) module2.tiles.get(String.valueOf(i2 + 1))).icon != null) {
                            hashMap.put("tile" + (i2 + 1), Integer.valueOf(200));
                        } else {
                            TaskRunner.execute(new ImageFetchTask(this.owner.device, this.owner.info, this.owner.context, "tile" + (i2 + 1), module2, new BitmapCacheCallback(this.owner, hashMap, module2, i2 + 1)));
                        }
                    }
                }
                // The map is handed over while fetches may still be running, so entries can still
                // read -1 at this point; the map is concurrent because the fetch callbacks share
                // it.
                this.owner.showDeviceResults(hashMap, module2);
                return;
        }
    }

    public ClickListener(AdminSettingsFragment fragment, DisplayModule module, int kind) {
        this.kind = kind;
        this.owner = fragment;
        this.config = module;
    }
}
