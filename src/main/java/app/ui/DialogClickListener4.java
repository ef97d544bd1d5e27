/*
 * Starts the feedback fragment's speed test when the dialog is clicked, passing false when index
 * is 0 and true for any other index; which button was clicked is ignored.
 */
package app.ui;

import android.content.DialogInterface;

/**
 * Dialog click listener with fragment instance.
 *
 */
public final class DialogClickListener4 implements DialogInterface.OnClickListener {

    public final int index;
    public final FeedbackFragment owner;

    public DialogClickListener4(FeedbackFragment fragment, int mode) {
        index = mode;
        owner = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (index) {
            case 0:
                FeedbackFragment.startSpeedTest(owner, false);
                break;
            default:
                FeedbackFragment.startSpeedTest(owner, true);
                break;
        }
    }
}
