/*
 * Forwards a dialog button click to the owner along with the stored title and message: mode 0
 * calls onHandle and any other mode calls onEdit.
 */
package app.util;

import android.content.DialogInterface;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final String message;
    public final TextCallback owner;
    public final String title;
    
    public ConfirmDialogListener(final TextCallback owner, final String title, final String message, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.title = title;
        this.message = message;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // The clicked button index n is never read, so the same call happens whichever button this
        // listener is attached to.
        switch (this.mode) {
            case 0: {
                this.owner.onHandle(this.title, this.message);
                return;
            }
            default: {
                this.owner.onEdit(this.title, this.message);
            }
        }
    }
}
