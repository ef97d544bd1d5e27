/*
 * Serves two callback interfaces, and the method that is called decides how owner, data and extra
 * are cast. An instance must therefore be built with the types that its caller's interface
 * expects. Neither method reads kind.
 */
package app.ui;

import android.widget.ImageView;

import app.admin.ImageItem;
import app.admin.ImageSelectListener;
import app.admin.display.DisplayTilesFragment;
import app.device2.ModuleInfo;
import app.util.BleFobController;
import app.util.BooleanPairCallback;
import app.util.DataCallback;
import app.util.ResultNotifyTask;

/**
 * Callback of two screens, kind picks the job and the types of owner, data and extra:
 * 1 gets the answer that the fob's command characteristic gives after bonding
 * (BleFobController, BooleanPairCallback, BleFob) and reports it to the pairing callback on the UI
 * thread; 9 takes the built-in icon picked for a display tile (DisplayTilesFragment, ModuleInfo,
 * the tile's ImageView).
 */
public final class UiTask implements DataCallback, ImageSelectListener {
    public final int kind;
    public final Object owner;
    public final Object data;
    public final Object extra;

    public UiTask(Object owner, Object data, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public void onData(byte[] value, boolean success) {
        // onData always treats owner as the controller and data as the pairing callback.
        BleFobController controller = (BleFobController) owner;
        BooleanPairCallback callback = (BooleanPairCallback) data;
        // Without a callback the answer is dropped.
        if (callback != null) {
            // mode 2 reports the flag as the first argument: onConfirm(success, false)
            controller.runOnUi(new ResultNotifyTask(callback, success && value != null, 2));
        }
    }

    @Override
    public void onImageSelected(ImageItem item) {
        // Only tagged items belong to the icon series; an untagged pick changes nothing.
        if (item.tag == null) {
            return;
        }
        DisplayTilesFragment fragment = (DisplayTilesFragment) owner;
        ModuleInfo tile = (ModuleInfo) data;
        // A built-in icon replaces any custom one; the tile keeps its position in the icon series.
        tile.icon = null;
        // The tag must be an Integer; e.g. tag 4 stores position 4 on the tile.
        tile.position = (Integer) item.tag;
        ((ImageView) extra).setImageDrawable(item.icon);
        fragment.setChanges(true);
    }
}
