/*
 * Dialog button handler for one pair of credentials given at construction. Kind 0 shares the
 * e-mail and password through FenbevikUtils, and every other kind asks the fragment to show them
 * as a PDF. The clicked button's index is ignored, so each instance serves only one button.
 */
package app.ui.peripheral;

import android.content.DialogInterface;

import app.util.FenbevikUtils;

import de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralEditUserPwdFragment;

public final class UserPwdDialogClickListener implements DialogInterface.OnClickListener {

    // 0: share the credentials, otherwise: show them as PDF
    public final int kind;
    public final String email;
    public final PeripheralEditUserPwdFragment fragment;
    public final String password;

    public UserPwdDialogClickListener(PeripheralEditUserPwdFragment peripheralEditUserPwdFragment, String str, String str2, int i4) {
        this.kind = i4;
        this.fragment = peripheralEditUserPwdFragment;
        this.email = str;
        this.password = str2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i4) {
        switch (this.kind) {
            case 0:
                // getContext is read at click time and returns null if the fragment is no longer
                // attached.
                FenbevikUtils.shareCredentials(this.fragment.getContext(), this.email, this.password);
                return;
            default:
                this.fragment.showCredentialsPdf(this.email, this.password);
                return;
        }
    }
}
