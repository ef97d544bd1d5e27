/*
 * Updates the HUD for a BLE fob connectivity check and is posted through the controller. Mode 0
 * shows the connection-error HUD. Every other mode clears the controller's state and replaces the
 * HUD text with the checking-connectivity message.
 */
package app.util;

import com.fenbevik.fenbevik.R;

import app.dialog.HudManager;

public final class CheckConnectivityTask implements Runnable {
    public final int mode;
    public final ConnectivityListener target;

    public CheckConnectivityTask(final ConnectivityListener target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.mode) {
            // The default label is listed first but only matches modes other than 0.
            default: {
                final BleFobController manager = this.target.manager;
                BleFobController.clearState(manager);
                final String appString = FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_fob_checking_connectivity);
                HudManager.updateHudMessage(manager.context, appString);
                break;
            }
            case 0: {
                HudManager.showErrorHud(this.target.manager.context, app.util.FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_module_ble_fob_connection_error));
                break;
            }
        }
    }
}
