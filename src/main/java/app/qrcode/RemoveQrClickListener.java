/*
 * Asks for confirmation before a QR code is removed. The delete button opens a yes/no dialog whose
 * No button uses a DismissDialogListener and whose Yes button passes this listener to an
 * ActionClickListener.
 */
package app.qrcode;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.util.ActionClickListener;
import app.util.DismissDialogListener;

import com.fenbevik.fenbevik.R;

public final class RemoveQrClickListener implements View.OnClickListener {

    public final QrCodeEditFragment fragment;

    public RemoveQrClickListener(QrCodeEditFragment qrCodeEditFragment) {
        this.fragment = qrCodeEditFragment;
    }

    @Override
    public final void onClick(View view) {
        QrCodeEditFragment qrCodeEditFragment = fragment;
        AlertDialog.Builder builder = new AlertDialog.Builder(qrCodeEditFragment.getActivity());
        builder.setMessage(qrCodeEditFragment.getText(R.string.admin_qr_codes_remove_question)).setNegativeButton(R.string.common_no, new DismissDialogListener(5)).setPositiveButton(R.string.common_yes, new ActionClickListener(this, 5));
        builder.create().show();
    }
}
