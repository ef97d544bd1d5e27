/*
 * Shows a reboot confirmation dialog for a user/password peripheral screen. Cancel uses a
 * DismissClickListener, and Continue passes this listener to DialogClickListener3.
 */
package app.ui.peripheral;

import app.ui.DialogClickListener3;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.util.DismissClickListener;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralEditUserPwdFragment;

public final class RebootClickListener implements View.OnClickListener {

    public final PeripheralEditUserPwdFragment fragment;

    public RebootClickListener(PeripheralEditUserPwdFragment peripheralEditUserPwdFragment) {
        this.fragment = peripheralEditUserPwdFragment;
    }

    @Override
    public final void onClick(View view) {
        PeripheralEditUserPwdFragment peripheralEditUserPwdFragment = this.fragment;
        // The builder takes the fragment's context field rather than getActivity(), unlike the
        // change-password and remove listeners.
        AlertDialog.Builder builder = new AlertDialog.Builder(peripheralEditUserPwdFragment.context);
        builder.setTitle(peripheralEditUserPwdFragment.getString(R.string.admin_process_reboot_title)).setMessage(peripheralEditUserPwdFragment.getString(R.string.admin_process_reboot_dialog_message)).setNegativeButton(R.string.common_cancel, new DismissClickListener(26)).setPositiveButton(R.string.common_continue, new DialogClickListener3(this, 24));
        builder.create().show();
    }
}
