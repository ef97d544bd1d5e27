/*
 * Handles the change-password button of a peripheral user/password screen. The first click shows a
 * yes/no confirmation dialog and sets the fragment's passwordChanged flag. Every later click calls
 * generatePassword directly.
 */
package app.ui.peripheral;

import app.ui.DialogClickListener3;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.util.DismissClickListener;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralEditUserPwdFragment;

public final class ChangePwdClickListener implements View.OnClickListener {

    public final PeripheralEditUserPwdFragment fragment;

    public ChangePwdClickListener(PeripheralEditUserPwdFragment peripheralEditUserPwdFragment) {
        this.fragment = peripheralEditUserPwdFragment;
    }

    @Override
    public final void onClick(View view) {
        PeripheralEditUserPwdFragment peripheralEditUserPwdFragment = this.fragment;
        // Ask only the first time, afterwards generate directly
        if (!peripheralEditUserPwdFragment.passwordChanged) {
            // The flag is set before the dialog shows, so the next click no longer asks even if
            // the user answered No.
            peripheralEditUserPwdFragment.passwordChanged = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(peripheralEditUserPwdFragment.getActivity());
            // The back button and outside touches cannot dismiss the dialog, so the user has to
            // choose. Yes passes this listener to DialogClickListener3, and No uses a
            // DismissClickListener.
            builder.setTitle(peripheralEditUserPwdFragment.getString(R.string.admin_peripheral_detail_change_pwd_question_title)).setMessage(peripheralEditUserPwdFragment.getString(R.string.admin_peripheral_detail_change_pwd_question)).setCancelable(false).setPositiveButton(peripheralEditUserPwdFragment.getString(R.string.common_yes), new DialogClickListener3(this, 25)).setNegativeButton(peripheralEditUserPwdFragment.getString(R.string.common_no), new DismissClickListener(27));
            builder.create().show();
            return;
        }
        peripheralEditUserPwdFragment.generatePassword();
    }
}
