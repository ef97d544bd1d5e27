/*
 * Asks for confirmation before deleting a whitelist entry of a FirewallFragment, using a Yes/No
 * dialog on the fragment's activity. No goes to a DismissClickListener; Yes passes this listener
 * to DialogClickListener3, which can reach the fragment through this listener's field.
 */
package app.admin2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import app.ui.DialogClickListener3;
import app.util.DismissClickListener;

public final class DeleteWhitelistClickListener implements View.OnClickListener {

    public final FirewallFragment fragment;

    public DeleteWhitelistClickListener(FirewallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setMessage(fragment.getText(R.string.firewall_whitelist_detail_delete_question))
                .setNegativeButton(R.string.common_no, new DismissClickListener(15))
                .setPositiveButton(R.string.common_yes, new DialogClickListener3(this, 16));

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
