/*
 * Dialog button listener built with a target and a kind. onClick ignores the dialog, the button
 * pressed and the kind. It always takes the fragment of the target, which must be a
 * SmartlockClickListener, and passes it to SmartlockOauthDetailFragment.updateSmartlock with true
 * and null.
 */
package app.listeners;

import android.content.DialogInterface;

import settings.SmartlockClickListener;
import settings.SmartlockOauthDetailFragment;

/**
 * The "yes" of a confirmation dialog; kind says what was confirmed. Kind 2: removing the data of
 * a smartlock (target is the SmartlockClickListener of its detail screen): the lock is turned
 * off, its data is deleted on the intercom and the screen closes.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public ConfirmClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kind 2 is the only one the app shows.
        SmartlockOauthDetailFragment.updateSmartlock(((SmartlockClickListener) target).fragment, true, null);
    }
}
