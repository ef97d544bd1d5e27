/*
 * Handles the positive button of the fingerprint confirmation dialogs. Kind 0 builds an enrollment
 * dialog and starts a FingerprintEnrollTask for the fragment's current fingerprint. Any other kind
 * runs an AccessItemRemoveTask, whose result goes back to the fragment through a
 * MultiCallbackHandler. Both branches read the fragment's controller, accessItem, editor and
 * context, so those must be set before the dialog is shown.
 */
package app.fingerprint;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.enroll.FingerprintEnrollTask;
import app.qrcode.AccessItemRemoveTask;
import app.ui.BaseDeviceFragment;
import app.ui.MultiCallbackHandler;

import de.solnotia.intercomlib.models.admin.devicemodules.Fingerprint;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final FingerprintAccessFragment fragment;
    public final int kind;

    public DialogClickListener(FingerprintAccessFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {

        switch (kind) {
            case 0:
                FingerprintAccessFragment fragment = this.fragment;
                FragmentManager fm = fragment.getFragmentManager();
                // Without a fragment manager the click does nothing: no dialog is built and no
                // task is started.
                if (fm != null) {
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    Fragment fragmentByTag = fm.findFragmentByTag("fingerPrintEnrollDialog");
                    if (fragmentByTag != null) {
                        fragmentTransaction.remove(fragmentByTag);
                    }

                    fragmentTransaction.addToBackStack(null);

                    FingerprintEnrollDialog fingerprintEnrollDialog = new FingerprintEnrollDialog();
                    fingerprintEnrollDialog.listener = new FragmentRef(fragment);
                    fingerprintEnrollDialog.manager = fragment.getFragmentManager();

                    final BaseDeviceFragment controller = fragment.controller;

                    // The cast requires accessItem to be a Fingerprint. The dialog itself is
                    // passed in, and it implements FingerprintListener.
                    fingerprintEnrollDialog.enrollTask = new FingerprintEnrollTask(controller.device, controller.info, fingerprintEnrollDialog, (Fingerprint) fragment.accessItem, fragment.editor, fragment.context);

                    fingerprintEnrollDialog.enrollTask.execute();
                    return;
                }
                return;
            default:
                FingerprintAccessFragment fragment_ = this.fragment;
                AccessItemRemoveTask accessItemRemoveTask =
                        new AccessItemRemoveTask(fragment_.controller.device, fragment_.controller.info, fragment_.accessItem, true, fragment_.editor, fragment_.context, 2);
                // The handler is attached before execute() so that the task already has a result
                // listener when it runs.
                accessItemRemoveTask.resultListener = new MultiCallbackHandler(fragment_, 23);
                accessItemRemoveTask.execute();
        }

    }
}
