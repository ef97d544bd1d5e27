/*
 * Handles a click in the user-admin dialogs, with the variant set at construction choosing the
 * action. Variant 3 asks for a number, 4 and 5 put a random password in the field and toggle its
 * visibility before dismissing, 0 cancels, 1 starts MultiTask variant 0, and 2 shows a
 * pending-delete spinner and starts a BackgroundTaskThread. Any other variant dismisses the
 * dialog, then ends a pending selection or finishes the screen.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import app.dialog.HudManager;
import app.util.FenbevikUtils;
import app.util.StringUtils;

import com.fenbevik.fenbevik.R;

public final class DialogClickListener implements DialogInterface.OnClickListener {

  public final AdminUserFragment dialog;
  public final int variant;

  public DialogClickListener(AdminUserFragment dialog, int variant) {
    this.variant = variant;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    switch (variant) {
      case 3:
        dialog.showNumberInputDialog();
        return;

      case 4:
        String random = StringUtils.randomPassword();
        dialog.passwordField.setText(random);
        dialog.togglePasswordVisibility();
        dialogInterface.dismiss();
        return;

      case 0:
        dialogInterface.cancel();
        return;

      case 5:
        String random2 = StringUtils.randomPassword();
        dialog.passwordField.setText(random2);
        dialog.togglePasswordVisibility();
        dialogInterface.dismiss();
        return;

      case 1:
        new MultiTask(dialog, 0).execute(new Void[0]);
        return;

      case 2:
        HudManager.showSpinnerHud(
            dialog.context, FenbevikUtils.getAppString(R.string.common_process_delete_pending));
        new BackgroundTaskThread(
                dialog.context,
                ((BaseDeviceFragment) dialog).device,
                dialog.device,
                dialog.info,
                dialog.contextHolder,
                dialog.getActivity(),
                dialog,
                dialog.removeButton)
            .start();
        return;

      default:
        dialogInterface.dismiss();
        new Intent().putExtra("addUser", "test");

        // A non-negative selectedIndex marks a pending selection: it sets the action bar icon and
        // is then reset to -1, so the next click takes the finish path.
        if (dialog.selectedIndex >= 0) {
          dialog.setActionBarIcon(dialog.selectedIndex);
          dialog.selectedIndex = -1;
          return;
        }
        // Without a context holder no item update is sent, but finish is still requested.
        if (dialog.contextHolder != null) {
          dialog.contextHolder.onItemUpdated(dialog.device);
        }
        dialog.onFinishRequested();
        return;
    }
  }
}
