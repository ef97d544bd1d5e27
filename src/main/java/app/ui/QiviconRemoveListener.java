/*
 * Asks for yes or no confirmation of a removal when the view is clicked. No is handled by
 * DialogDismissListener code 0, and Yes hands off to DialogClickListener3 with this listener and
 * code 0.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import app.device.IntercomDevice;

public final class QiviconRemoveListener implements View.OnClickListener {
    public final AdminSettingsFragment owner;
    public QiviconRemoveListener(AdminSettingsFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onClick(View view) {
        AlertDialog dialog;
        IntercomDevice device = AdminSettingsFragment.sharedDevice;
        Context context = owner.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Code 0 in DialogDismissListener only dismisses the dialog.
        builder.setMessage(owner.getText(R.string.admin_connect_qivicon_remove_question)).setNegativeButton(R.string.common_no, new DialogDismissListener(0)).setPositiveButton(R.string.common_yes, new DialogClickListener3(this, 0));
        dialog = builder.create();
        dialog.show();
    }

}
