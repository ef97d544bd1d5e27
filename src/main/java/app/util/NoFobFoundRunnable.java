/*
 * Shows a confirmation dialog with the no-fob-found message and the BLE detail title, using the
 * context of the owning DeviceSetupTask's controller. That controller must be a BleFobController,
 * or the cast throws. Both switch branches show the same dialog, so index doesn't change what the
 * user sees.
 */
package app.util;

import com.fenbevik.fenbevik.R;

public final class NoFobFoundRunnable implements Runnable {
    public final DeviceSetupTask owner;
    public final int index;

    public NoFobFoundRunnable(DeviceSetupTask owner, final int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public void run() {

        switch (index) {
            case 0 :
                {
                    DialogUtils.showConfirmDialog(((BleFobController) owner.controller).context,
                            FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_module_no_ble_fob_found),
                            FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_detail_title), null, null);
                }
                break;
            default: {
                DialogUtils.showConfirmDialog(((BleFobController) owner.controller).context,
                        FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_module_no_ble_fob_found),
                        FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_detail_title), null, null);
            }
        }
    }
}
