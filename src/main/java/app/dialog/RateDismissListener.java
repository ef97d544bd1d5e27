/*
 * On dismiss, clears the dialog held by RatePrefs.dialogRef, which must be non-null by then.
 */
package app.dialog;

import android.content.DialogInterface;

public final class RateDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) {
        RatePrefs.dialogRef.clear();
    }
}
