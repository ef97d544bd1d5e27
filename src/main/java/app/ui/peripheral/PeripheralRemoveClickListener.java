/*
 * Asks the user to confirm removing a peripheral in a yes/no dialog. No uses a
 * DismissClickListener, and Yes passes this listener to DialogClickListener3.
 */
package app.ui.peripheral;

import app.ui.DialogClickListener3;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.util.DismissClickListener;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralEditFragment;

public final class PeripheralRemoveClickListener implements View.OnClickListener {

    public final PeripheralEditFragment fragment;

    public PeripheralRemoveClickListener(PeripheralEditFragment peripheralEditFragment) {
        this.fragment = peripheralEditFragment;
    }

    @Override
    public final void onClick(View view) {
        PeripheralEditFragment peripheralEditFragment = this.fragment;
        AlertDialog.Builder builder = new AlertDialog.Builder(peripheralEditFragment.getActivity());
        // The dialog keeps the default cancelable setting, so the back button or an outside touch
        // also closes it without calling either button listener.
        builder.setMessage(peripheralEditFragment.getText(R.string.admin_peripheral_detail_remove_question)).setNegativeButton(R.string.common_no, new DismissClickListener(25)).setPositiveButton(R.string.common_yes, new DialogClickListener3(this, 23));
        builder.create().show();
    }
}
