/*
 * Reports a negative outcome when posted: every mode calls onConfirm(false, false) on the target,
 * so the mode value does not change what is delivered.
 */
package app.util;

public final class RetryTask implements Runnable {
    public final int mode;
    public final BooleanPairCallback target;

    public RetryTask(final BooleanPairCallback target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                this.target.onConfirm(false, false);
                return;
            }
            case 1: {
                this.target.onConfirm(false, false);
                return;
            }
            default: {
                this.target.onConfirm(false, false);
            }
        }
    }
}
