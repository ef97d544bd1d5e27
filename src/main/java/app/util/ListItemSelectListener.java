/*
 * Maps a list-dialog click to an index for the owner. Mode 0 passes the clicked item and dismisses
 * the dialog, and mode 1 passes -1 and dismisses. Any other mode passes the list's checked
 * position and leaves the dialog open.
 */
package app.util;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class ListItemSelectListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final IndexCallback owner;
    
    public ListItemSelectListener(final IndexCallback owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.mode) {
            case 0: {
                this.owner.onSelected(n);
                dialogInterface.dismiss();
                return;
            }
            case 1: {
                this.owner.onSelected(-1);
                dialogInterface.dismiss();
                return;
            }
            // getCheckedItemPosition returns -1 (ListView.INVALID_POSITION) when nothing is
            // checked; in this mode the clicked index n is ignored.
            default: {
                this.owner.onSelected(((AlertDialog)dialogInterface).getListView().getCheckedItemPosition());
            }
        }
    }
}
