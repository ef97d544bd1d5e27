/*
 * Runnable carrying a target, a boolean and a kind, posted to run later. run casts target to the
 * type the kind needs, so a target that does not match its kind fails with ClassCastException. The
 * Window constructor fixes the kind to KEEP_SCREEN_ON.
 */
package app.installation;

import android.view.Window;
import android.view.WindowManager;

import app.util.FobPairingHandler;
import app.util.PairingResultListener;
import app.util.ResultCallback;

/**
 * Hands a boolean outcome to its receiver on the thread that runs it (posted to the UI thread):
 * kind 0 a ResultCallback, 1 the power step of a fob pairing, 2 a failed pairing with its retry
 * flag, 3 keeps a window's screen on or lets it turn off.
 */
public final class StatusAction implements Runnable {
    public static final int RESULT = 0;
    public static final int POWER = 1;
    public static final int PAIRING_FAILED = 2;
    public static final int KEEP_SCREEN_ON = 3;

    public final Object target;
    public final boolean flag;
    public final int kind;

    public StatusAction(Object target, boolean flag, int kind) {
        this.target = target;
        this.flag = flag;
        this.kind = kind;
    }

    /** Keeps the window's screen on while {@code keepOn} is set. */
    public StatusAction(Window window, boolean keepOn) {
        // For example, new StatusAction(window, true) keeps the screen on and new
        // StatusAction(window, false) lets it turn off again.
        this(window, keepOn, KEEP_SCREEN_ON);
    }

    @Override
    public void run() {
        switch (kind) {
            case POWER:
                ((FobPairingHandler) target).onPowerChanged(flag);
                return;
            case PAIRING_FAILED:
                ((PairingResultListener) target).onPairingResult(false, flag);
                return;
            case KEEP_SCREEN_ON:
                // true adds the flag and false clears it, so one action type both starts and ends
                // keeping the screen on.
                if (flag) {
                    ((Window) target).addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    ((Window) target).clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                return;
            // RESULT, and any kind not listed above, is handed to a ResultCallback.
            default:
                ((ResultCallback) target).onResult2(flag);
        }
    }
}
