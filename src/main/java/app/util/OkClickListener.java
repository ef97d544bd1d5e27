/*
 * Dismisses the dialog on any click; the mode is only stored and never changes what onClick does.
 */
package app.util;

import android.content.DialogInterface;

/**
 * The "OK" button of a message dialog: it closes the dialog. The mode tells which dialog it
 * serves (0 update reminder, 1 OK message, 2 default positive button).
 */
public final class OkClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public OkClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
