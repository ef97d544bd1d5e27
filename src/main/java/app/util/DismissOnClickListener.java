/*
 * Dialog button handler. When built with isCancel true, it hides the HUD, cancels the controller's
 * pairing and closes the dialog. When built with false, the click does nothing here.
 */
package app.util;

import android.content.DialogInterface;

import app.dialog.HudManager;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    public final BleFobController controller;
    public final boolean isCancel;

    public DismissOnClickListener(BleFobController controller, boolean isCancel) {
        this.controller = controller;
        this.isCancel = isCancel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        BleFobController controller = this.controller;
        if (this.isCancel) {
            HudManager.dismissHud();
            controller.pairing.cancel();
            dialog.dismiss();
        }
    }
}
