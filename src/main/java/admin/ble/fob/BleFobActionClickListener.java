/*
 * Dispatches the fob detail screen's buttons by the mode given at construction, each branch
 * reaching back into the shared BleFobDetailFragment2.
 */
package admin.ble.fob;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.util.DismissDialogListener;

import com.fenbevik.fenbevik.R;

/**
 * Button listener for the fob detail screen: 0 picks a user, 1 connects to the fob to show its
 * paired door stations, and any other mode asks before removing.
 */
public final class BleFobActionClickListener implements View.OnClickListener {
    public final int mode;
    public final BleFobDetailFragment2 fragment;

    public BleFobActionClickListener(BleFobDetailFragment2 fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                BleFobDetailFragment2 frag = this.fragment;
                // The current selectedUser is passed in. The pick comes back through
                // AccessCallbackImpl.onItemSelected, which stores it on the fragment and updates
                // the link text.
                frag.controller.showSelectUserDialog(null, frag.selectedUser, true, new AccessCallbackImpl(frag));
                return;
            case 1:
                this.fragment.connectFob();
                return;
            default:
                AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());
                // Yes runs BleFobConfirmClickListener in mode 1, which starts the removal task. No
                // goes to DismissDialogListener.
                builder.setMessage(this.fragment.getText(R.string.admin_configure_doorcom_ble_fob_remove))
                        .setNegativeButton(R.string.common_no, new DismissDialogListener(7))
                        .setPositiveButton(R.string.common_yes, new BleFobConfirmClickListener(this.fragment, 1));
                AlertDialog alert = builder.create();
                alert.show();
        }
    }
}
