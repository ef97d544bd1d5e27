/*
 * Reports a yes/no outcome to a BooleanPairCallback when posted. Mode 2 calls onConfirm(flag,
 * false), while modes 0, 1, 3 and any other call onConfirm(false, flag). Example: with flag true,
 * mode 2 gives onConfirm(true, false) and mode 4 gives onConfirm(false, true).
 */
package app.util;

public final class ResultNotifyTask implements Runnable {
    public final int mode;
    public final BooleanPairCallback callback;
    public final boolean flag;

    public ResultNotifyTask(final BooleanPairCallback callback, final boolean flag, final int mode) {
        this.mode = mode;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                this.callback.onConfirm(false, this.flag);
                return;
            }
            case 1: {
                this.callback.onConfirm(false, this.flag);
                return;
            }
            case 2: {
                this.callback.onConfirm(this.flag, false);
                return;
            }
            case 3: {
                this.callback.onConfirm(false, this.flag);
                return;
            }
            default: {
                this.callback.onConfirm(false, this.flag);
            }
        }
    }
}
