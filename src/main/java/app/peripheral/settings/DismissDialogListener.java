/*
 * Dialog click listener that closes the dialog it is attached to; the kind code given at
 * construction only decides whether that happens by dismissing or by cancelling.
 */
package app.peripheral.settings;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public final int kind;

    public DismissDialogListener(int kind) {
        this.kind = kind;
    }
    
    @Override
    public final void onClick(final DialogInterface dlg, final int n) {
        // Kinds 0 to 4 all dismiss; any other value cancels, which also fires the dialog's cancel
        // listener.
        switch (kind) {
            case 0: {
                dlg.dismiss();
                break;
            }

            case 1: {
                dlg.dismiss();
                break;
            }

            case 2: {
                dlg.dismiss();
                break;
            }

            case 3: {
                dlg.dismiss();
                break;
            }

            case 4: {
                dlg.dismiss();
                break;
            }

            default: {
                dlg.cancel();
                break;
            }
        }
    }
}
