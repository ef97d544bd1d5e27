/*
 * Dismisses or cancels a dialog according to the integer code given at construction, and ignores
 * which button was pressed. Codes 0 to 3, 6 to 12 and 16 to 19 dismiss the dialog. Codes 4, 15, 22
 * and 26 to 28 cancel it. Codes 5, 13, 14, 20, 21, 23 to 25 and any other value do nothing.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int which;
    public DialogDismissListener(int which) {
        this.which = which;
    }
    @Override
    public final void onClick(DialogInterface dialog, int button) {
        switch (this.which) {
            case 0:
            case 1:
            case 2:
            case 3:
                dialog.dismiss();
                return;
            case 4:
                dialog.cancel();
                return;
            case 5:
                return;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                dialog.dismiss();
                return;
            case 13:
            case 14:
                return;
            case 15:
                dialog.cancel();
                return;
            case 16:
            case 17:
            case 18:
            case 19:
                dialog.dismiss();
                return;
            case 20:
            case 21:
                return;
            case 22:
                dialog.cancel();
                return;
            case 23:
            case 24:
            case 25:
                return;
            case 26:
            case 27:
            case 28:
                // Only codes 26 to 28 ignore an exception thrown by cancel; the other cancel paths
                // let it propagate.
                try {
                    dialog.cancel();
                } catch (Exception ignored) {

                }
                return;
            default:
                return;
        }
    }

}
