/*
 * Handles clicks on the fingerprint editor's buttons. Kind 0 saves through the fragment's
 * confirmSelection. Any other kind asks the user to confirm removal, and a yes passes control to
 * DialogClickListener with kind 1.
 */
package app.fingerprint;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.util.DismissDialogListener;

import com.fenbevik.fenbevik.R;

public final class ButtonClickListener implements View.OnClickListener {

    public final FingerprintAccessFragment fragment;
    public final int kind;

    public ButtonClickListener(FingerprintAccessFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                fragment.confirmSelection();
                return;
            default:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragment.getActivity());
                // The no button only dismisses. The yes button's listener, with kind 1, starts the
                // removal task for the fragment's item.
                alertDialog.setMessage(fragment.getText(R.string.admin_configure_doorcom_fingerprint_remove)).setNegativeButton(R.string.common_no, new DismissDialogListener(9)).setPositiveButton(R.string.common_yes, new DialogClickListener(fragment, 1));
                alertDialog.create().show();
        }
    }
}
