/*
 * Updates the HUD around a fob data read and is posted through the controller. Mode 0 shows the
 * BLE fob connection-error HUD. Every other mode clears the controller's state and replaces the
 * HUD text with the reading-data message.
 */
package app.util;

import com.fenbevik.fenbevik.R;

import app.dialog.HudManager;

public final class FobStatusTask implements Runnable {
    public final int mode;
    public final GattReadListener target;

    public FobStatusTask(final GattReadListener target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.mode) {
            // The default label is listed first, yet mode 0 still reaches its own case.
            default: {
                final BleFobController manager = this.target.manager;
                BleFobController.clearState(manager);
                final String appString = FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_module_reading_data);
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
