/*
 * Asks for confirmation before removing a DTMF entry from DtmfPinEditFragment. No dismisses the
 * dialog, and Yes hands this listener, and through it the fragment, to the dialog handler.
 */
package app.admin2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.ui.DialogClickListener3;
import app.util.DismissClickListener;

import com.fenbevik.fenbevik.R;

public final class DtmfRemoveClickListener implements View.OnClickListener {
    public final DtmfPinEditFragment fragment;

    public DtmfRemoveClickListener(final DtmfPinEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        final DtmfPinEditFragment frag = fragment;
        final AlertDialog.Builder builder = new AlertDialog.Builder(frag.getActivity());
        // The dialog is built on the fragment's activity, so the fragment must be attached when
        // the click arrives.
        builder.setMessage(frag.getText(R.string.admin_sip_settings_dtmf_remove))
                .setNegativeButton(R.string.common_no, new DismissClickListener(14))
                .setPositiveButton(R.string.common_yes, new DialogClickListener3(this, 15));
        builder.create().show();
    }
}
