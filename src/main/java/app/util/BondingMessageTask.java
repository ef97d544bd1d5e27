/*
 * Runnable that shows a HUD message for a fob bonding step. It reaches the UI context through the
 * DeviceManager's context, which must be a BleFobController. Mode 1 updates the HUD with the
 * pairing-in-progress text; mode 0 and every other value show the bonding error.
 */
package app.util;

import com.fenbevik.fenbevik.R;

import app.dialog.HudManager;
import app.ui.DeviceManager;

public final class BondingMessageTask implements Runnable {
    public final int mode;
    public final DeviceManager manager;

    public BondingMessageTask(DeviceManager deviceManager, int mode) {
        this.mode = mode;
        this.manager = deviceManager;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The cast throws a ClassCastException unless the manager was created with a
                // BleFobController as its context.
                HudManager.showErrorHud(((BleFobController) this.manager.context).context, AppUtils.getAppString(R.string.admin_configure_doorcom_ble_module_ble_fob_bonding_error));
                return;
            case 1:
                HudManager.updateHudMessage(((BleFobController) this.manager.context).context, AppUtils.getAppString(R.string.admin_configure_doorcom_ble_module_pairing_fob));
                return;
            default:
                HudManager.showErrorHud(((BleFobController) this.manager.context).context, AppUtils.getAppString(R.string.admin_configure_doorcom_ble_module_ble_fob_bonding_error));
                return;
        }
    }
}
