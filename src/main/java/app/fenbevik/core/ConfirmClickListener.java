/*
 * Dialog button handler that, whatever button index it is given, reopens the authorization URL for
 * the smartlock held in the stored task, using the task's owner as controller and its extra as
 * activity.
 */
package app.fenbevik.core;

import app.ui.RequestTask;

import android.content.DialogInterface;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final RequestTask action;

    public ConfirmClickListener(RequestTask action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ((SmartlockListController) this.action.owner).openAuthUrl((ApiSmartlock) this.action.argument, (MainContainerActivity) this.action.extra, true);
    }
}
