/*
 * Closes the dialog whose button was clicked. Mode 0 cancels it, and every other mode, the default
 * included, dismisses it.
 */
package app.util;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    
    public DismissDialogListener(final int mode) {
        this.mode = mode;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.mode) {
            case 0: {
                // cancel() also fires the dialog's OnCancelListener before dismissing, which a
                // plain dismiss() does not.
                dialogInterface.cancel();
                return;
            }
            case 1: {
                dialogInterface.dismiss();
                return;
            }
            // Case order does not matter in a switch; default is taken only for modes below 0 or
            // above 8, and it does the same as cases 1 to 8.
            default: {
                dialogInterface.dismiss();
                return;
            }
            case 2: {
                dialogInterface.dismiss();
                return;
            }
            case 3: {
                dialogInterface.dismiss();
                return;
            }
            case 4: {
                dialogInterface.dismiss();
                return;
            }
            case 5: {
                dialogInterface.dismiss();
                return;
            }
            case 6: {
                dialogInterface.dismiss();
                return;
            }
            case 7: {
                dialogInterface.dismiss();
                return;
            }
            case 8: {
                dialogInterface.dismiss();
            }
        }
    }
}
