/*
 * Applies one chooser pick to the tile, its row on screen and the fragment's change flag together;
 * the position argument is not read.
 */
package app.ui;

import app.admin.ItemSelectListener;
import app.admin.display.DisplayTilesFragment;
import app.device2.ModuleInfo;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.view.element.MenuListElement;

/**
 * Takes the keycode chosen for a display tile in the chooser: the tile opens the door with that
 * code, and its row on the display screen shows the code.
 */
public final class TileSelectListener implements ItemSelectListener {

    public final DisplayTilesFragment fragment;
    public final ModuleInfo tile;
    public final MenuListElement row;
    public final int kind;

    public TileSelectListener(DisplayTilesFragment fragment, ModuleInfo tile, MenuListElement row, int kind) {
        this.fragment = fragment;
        this.tile = tile;
        this.row = row;
        this.kind = kind;
    }

    @Override
    public void onItemSelected(Object item, int position) {
        // Any item other than an AccessItem clears the code, so the tile and its row then hold
        // null.
        String code = item instanceof AccessItem ? ((AccessItem) item).getCode() : null;
        tile.path = code;
        row.setText(code);
        // Marks the screen as changed even when the same code is picked again.
        fragment.setChanges(true);
    }
}
