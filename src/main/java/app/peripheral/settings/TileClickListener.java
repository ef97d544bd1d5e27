/*
 * Tile editor click handler that, by its kind code, asks to confirm a tile delete, opens the page
 * editor for the tile, or opens an image gallery of dynamic tile icons. Each path reads its state
 * from the TileConfigFragment it holds.
 */
package app.peripheral.settings;

import android.view.View;

import app.admin.ImageGalleryFragment;
import app.fenbevik.HisMenuTile;
import app.util.DialogUtils;
import app.util.FenbevikUtils;
import app.ui.DialogClickListener3;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.fragments.admin.peripheral.configure.his.ConfigurePeripheralHisMenuFragment;

public final class TileClickListener implements View.OnClickListener {

    public final int kind;
    public final TileConfigFragment fragment;
    
    public TileClickListener(TileConfigFragment tcf, int kind) {
        this.fragment = tcf;
        this.kind = kind;
    }

    @Override
    public final void onClick(final View view) {
        // Kind 0 is the delete button and kind 1 the action row in TileConfigFragment. Every other
        // kind, including 2 from the icon row there, takes the default gallery path.
        switch (kind) {
            case 0:
            {
                //delete
                final TileConfigFragment tcf = fragment;
                final String mess = tcf.getString(R.string.admin_peripheral_his_settings_tile_delete_warning);
                final String title = tcf.tileConfig.title;
                // The confirm dialog gets a code 28 listener and a plain dismiss listener, with
                // the tile title passed as the title argument.
                final DialogClickListener3 dlg3 = new DialogClickListener3(this, 28);
                final DismissDialogListener dlg2 = new DismissDialogListener(0);
                DialogUtils.showConfirmDialog(tcf.context, mess, title, dlg3, dlg2);
                break;
            }

            case 1:
            {
                //edit (config)
                final ConfigurePeripheralHisMenuFragment menu = fragment.menuFragment;
                final HisMenuTile mt = fragment.tileConfig;
                final SettingsCallbacks newDlg = new SettingsCallbacks(this, 9);
                menu.openPageEditor(mt, newDlg);
                break;
            }

            default: // dynamictile
            {
                final ImageGalleryFragment imgGalleryFragment = new ImageGalleryFragment();
                final TileConfigFragment tcf = fragment;
                // Icons are loaded as a drawable series by name prefix.
                imgGalleryFragment.images = FenbevikUtils.loadDrawableSeries(tcf.context, "his_icon_dynamic_tile_");
                final SettingsCallbacks dlg = new SettingsCallbacks(this, 10);
                imgGalleryFragment.listener2 = dlg;
                tcf.openFragment((ImageGalleryFragment) imgGalleryFragment);
                break;
            }
        }
    }
}
