/*
 * Lets the firmware update code report its progress and outcome on the UI thread. The kind chosen
 * at construction selects which Action or fragment call runs when the task is posted.
 */
package app.util;

import admin.ble.fob.BleFobDetailFragment;

import app.dialog.HudManager;
import app.installation.Action;

import com.fenbevik.fenbevik.R;

/**
 * UI-thread step of the firmware update flow; kinds 0, 2 and 4 report a failed update and kind 3
 * a successful one.
 */
public final class DfuStepTask implements Runnable {
    public final int kind;
    public final Action controller;

    public DfuStepTask(Action action, int i) {
        this.kind = i;
        this.controller = action;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.controller.onFirmwareUpdateResult(false);
                return;
            // Kind 1 only reads controller.second and does nothing with it.
            case 1:
                Object owner = this.controller.second;
                return;
            case 2:
                this.controller.onFirmwareUpdateResult(false);
                return;
            case 3:
                this.controller.onFirmwareUpdateResult(true);
                return;
            case 4:
                this.controller.onFirmwareUpdateResult(false);
                return;
            // Any kind above 4 updates the HUD with the sending message. It needs
            // controller.second to be a BleFobDetailFragment, or the cast throws
            // ClassCastException.
            default:
                BleFobDetailFragment bleFobDetailFragment = (BleFobDetailFragment) this.controller.second;
                HudManager.updateHudMessage(bleFobDetailFragment.context, bleFobDetailFragment.getString(R.string.admin_configure_doorcom_ble_fob_firmware_update_sending));
                return;
        }
    }
}
