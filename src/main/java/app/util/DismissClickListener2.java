/*
 * Dialog button handler that stops an ongoing BluetoothPairing and notifies a CompletionCallback
 * before dismissing the dialog. Mode 0 cancels the pairing lightly and also dismisses the HUD. Any
 * other mode tears the pairing down fully.
 */
package app.util;

import android.content.DialogInterface;
import android.os.Handler;

import app.fenbevik.core.BluetoothPairing;
import app.dialog.HudManager;

public final class DismissClickListener2 implements DialogInterface.OnClickListener {
    public final int mode;
    public final BleFobController controller;
    public final CompletionCallback callback;

    public DismissClickListener2(BleFobController controller, CompletionCallback callback, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        switch (this.mode) {
            case 0:
                BleFobController controller = this.controller;
                HudManager.dismissHud();
                controller.pairing.cancel();
                // This branch has no null check, so the callback must be non-null whenever mode is
                // 0; the other branch accepts null.
                this.callback.onComplete2();
                dialog.dismiss();
                return;
            default:
                BluetoothPairing pairing = this.controller.pairing;
                // Cancel, reset and close run in this order.
                pairing.cancel();
                pairing.reset();
                pairing.close();
                // removeCallbacksAndMessages(null) drops every message still queued on the pairing
                // timer, so nothing scheduled there runs after the dialog closes.
                Handler handler = pairing.timerHandler;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                CompletionCallback completionCallback = this.callback;
                if (completionCallback != null) {
                    completionCallback.onComplete2();
                }
                dialog.dismiss();
                return;
        }
    }
}
