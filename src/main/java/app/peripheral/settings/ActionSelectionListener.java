package app.peripheral.settings;

import app.admin.DoorbellChooserFragment;
import app.admin.ItemSelectListener;
import app.fenbevik.HisMenuTile;

/**
 * The screen that lets the action editor of an indoor-station tile choose the relay the tile
 * triggers.
 */
public interface ActionSelectionListener {

    /**
     * Builds the chooser of the relay options for the tile; the choice is reported to listener.
     */
    DoorbellChooserFragment buildActionGroup(ItemSelectListener listener, HisMenuTile tile, boolean includeGroupTitle);
}
