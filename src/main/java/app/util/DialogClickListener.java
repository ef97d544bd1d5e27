/*
 * Click handler for dialog buttons with two behaviors chosen by kind: kind 0 sends the user to
 * this app's own store listing, and any other kind closes the dialog and navigates back.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import de.solnotia.intercomlib.activities.MainContainerActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Context context;

    public DialogClickListener(Context context, int i) {
        this.kind = i;
        this.context = context;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                // Builds a VIEW intent for the market details page of this package. startActivity
                // throws ActivityNotFoundException if no app can handle it.
                Intent intent = new Intent("android.intent.action.VIEW");
                Context context = this.context;
                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                context.startActivity(intent);
                return;
            // The context must be a MainContainerActivity, or the cast throws after the dialog is
            // already dismissed.
            default:
                dialogInterface.dismiss();
                ((MainContainerActivity) this.context).navigateBack(-1);
                return;
        }
    }
}
