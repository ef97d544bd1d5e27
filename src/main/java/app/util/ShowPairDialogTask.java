/*
 * Runnable that stops scanning and, unless a dialog is already showing, asks the user whether to
 * pair the fob. With isCancel true, the dialog has a single Cancel button handled by the given
 * listener. Otherwise OK uses that listener, and a Cancel button gets a DismissClickListener2 in
 * mode 0 that cancels pairing and calls the CompletionCallback.
 */
package app.util;

import android.app.Dialog;
import android.content.DialogInterface;

import com.fenbevik.fenbevik.R;

public final class ShowPairDialogTask implements Runnable {
    public final BleFobController controller;
    public final boolean isCancel;
    public final CompletionCallback callback;
    public final DialogInterface.OnClickListener listener;

    public ShowPairDialogTask(BleFobController controller, boolean isCancel, CompletionCallback callback, DismissOnClickListener listener) {
        this.controller = controller;
        this.isCancel = isCancel;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public final void run() {
        BleFobController controller = this.controller;
        // Scanning stops even when the dialog is skipped.
        controller.cancelScan();
        boolean isCancel = this.isCancel;
        DismissClickListener2 clickListener = isCancel ? null : new DismissClickListener2(controller, this.callback, 0);
        Dialog dialog = controller.dialog;
        // Prevents a second dialog on top of one that is showing. The new dialog is stored on the
        // controller, and the pairing is closed only when a dialog is actually shown.
        if (dialog == null || !dialog.isShowing()) {
            String message = AppUtils.getAppString(R.string.admin_configure_doorcom_ble_pair_question);
            String title = AppUtils.getAppString(R.string.admin_configure_doorcom_ble_detail_title);
            String primaryButton = isCancel ? AppUtils.getAppString(R.string.common_cancel) : AppUtils.getAppString(R.string.common_ok);
            String secondaryButton = isCancel ? null : AppUtils.getAppString(R.string.common_cancel);
            DialogInterface.OnClickListener primaryListener = this.listener;
            controller.dialog = DialogUtils.showDialog(controller.context, message, title, primaryButton, secondaryButton, false, primaryListener, clickListener);
            controller.pairing.close();
        }
    }
}
