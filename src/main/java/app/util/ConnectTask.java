/*
 * Reports a bond outcome without a device when posted. Mode 1 calls onDeviceBond(null, false,
 * false), while mode 0 and every other mode call onDeviceBond(null, false, true).
 */
package app.util;

public final class ConnectTask implements Runnable {
    public final int mode;
    public final DeviceBondCallback target;

    public ConnectTask(final DeviceBondCallback target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                this.target.onDeviceBond(null, false, true);
                break;
            }
            case 1: {
                this.target.onDeviceBond(null, false, false);
                break;
            }
            default: {
                this.target.onDeviceBond(null, false, true);
                break;
            }
        }
    }
}
