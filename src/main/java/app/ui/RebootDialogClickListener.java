/*
 * Asks for confirmation before a reboot from the admin settings screen. Cancel uses
 * DialogDismissListener, and continue hands off to DialogClickListener3, both with kind 3.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import app.device.IntercomDevice;

public final class RebootDialogClickListener implements View.OnClickListener {

    public final AdminSettingsFragment owner;

    public RebootDialogClickListener(AdminSettingsFragment context) {
        this.owner = context;
    }

    @Override
    public final void onClick(View v) {
        IntercomDevice device = AdminSettingsFragment.sharedDevice;
        final AdminSettingsFragment context = owner;
        Context base = context.context;
        // Ask for confirmation before rebooting
        AlertDialog.Builder dialog = new AlertDialog.Builder(base);
        dialog.setTitle(context.getString(R.string.admin_process_reboot_title))
                .setMessage(context.getString(R.string.admin_process_reboot_dialog_message))
                .setNegativeButton(R.string.common_cancel, new DialogDismissListener(3))
                .setPositiveButton(R.string.common_continue, new DialogClickListener3(this, 3));
        dialog.create().show();
    }

}
