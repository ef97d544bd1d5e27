package app.ui;

import android.content.DialogInterface;

/**
 * Dialog button handler that restarts the owner's inactivity timeout.
 */
public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final IntercomFragment owner;

    public DialogConfirmListener(IntercomFragment owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.owner.cancelTimeout();
    }
}
