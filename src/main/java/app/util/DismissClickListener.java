/*
 * Generic dialog button handler whose behavior is fixed by an action code: most codes dismiss the
 * dialog, two cancel it, and three leave it open. The index of the clicked button is never read,
 * so the same listener acts the same way for any button.
 */
package app.util;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * Action code from the caller. Values outside 0 to 28 take the default branch and dismiss.
     */
    public final int action;

    public DismissClickListener(int i) {
        this.action = i;
    }

    private final void ignoreNegative(DialogInterface dialogInterface, int i) {
    }

    private final void ignoreNeutral(DialogInterface dialogInterface, int i) {
    }

    private final void ignorePositive(DialogInterface dialogInterface, int i) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            // Codes 0 to 4, 9 to 26 and 28 all dismiss, which closes the dialog without firing its
            // cancel listener.
            case 0:
                dialogInterface.dismiss();
                return;
            case 1:
                dialogInterface.dismiss();
                return;
            case 2:
                dialogInterface.dismiss();
                return;
            case 3:
                dialogInterface.dismiss();
                return;
            case 4:
                dialogInterface.dismiss();
                return;
            // Codes 5 and 6 do nothing, so this listener leaves the dialog open.
            case 5:
                return;
            case 6:
                return;
            // Codes 7 and 8 call cancel instead of dismiss; cancel also fires the dialog's
            // OnCancelListener, if one is set, as the dialog closes.
            case 7:
                dialogInterface.cancel();
                return;
            case 8:
                dialogInterface.cancel();
                return;
            case 9:
                dialogInterface.dismiss();
                return;
            case 10:
                dialogInterface.dismiss();
                return;
            case 11:
                dialogInterface.dismiss();
                return;
            case 12:
                dialogInterface.dismiss();
                return;
            case 13:
                dialogInterface.dismiss();
                return;
            case 14:
                dialogInterface.dismiss();
                return;
            case 15:
                dialogInterface.dismiss();
                return;
            case 16:
                dialogInterface.dismiss();
                return;
            case 17:
                dialogInterface.dismiss();
                return;
            case 18:
                dialogInterface.dismiss();
                return;
            case 19:
                dialogInterface.dismiss();
                return;
            case 20:
                dialogInterface.dismiss();
                return;
            case 21:
                dialogInterface.dismiss();
                return;
            case 22:
                dialogInterface.dismiss();
                return;
            case 23:
                dialogInterface.dismiss();
                return;
            case 24:
                dialogInterface.dismiss();
                return;
            case 25:
                dialogInterface.dismiss();
                return;
            case 26:
                dialogInterface.dismiss();
                return;
            // Code 27 is a no-op like 5 and 6.
            case 27:
                return;
            case 28:
                dialogInterface.dismiss();
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
