/*
 * Reports a read that has no data when posted. Every mode, 0, 1 and the default, calls
 * onData(null, false), so the mode does not change the call.
 */
package app.util;

public final class ReadResultTask implements Runnable {
    public final int mode;
    public final DataCallback target;

    public ReadResultTask(final DataCallback target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                this.target.onData(null, false);
                return;
            }
            case 1: {
                this.target.onData(null, false);
                return;
            }
            default: {
                this.target.onData(null, false);
            }
        }
    }
}
