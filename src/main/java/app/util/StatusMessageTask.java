/*
 * Gives the BLE fob controller one piece of feedback when posted to the UI thread: a short
 * vibration, or a HUD message built from an app string. The kind set at construction picks the
 * case. Several kinds share a string and differ only in number, and the default case takes every
 * value above 13.
 */
package app.util;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import app.dialog.HudManager;

import com.fenbevik.fenbevik.R;

public final class StatusMessageTask implements Runnable {
    /**
     * Kinds 0 to 13 have their own case; 14 and any other value reach the default error HUD.
     */
    public final int kind;
    public final BleFobController controller;

    public StatusMessageTask(BleFobController bleFobController, int i) {
        this.kind = i;
        this.controller = bleFobController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            // Vibrates for 310 ms. VibrationEffect needs API 26, so older versions use the
            // millisecond overload.
            case 0:
                Vibrator vibrator = (Vibrator) this.controller.activity.getSystemService("vibrator");
                if (Build.VERSION.SDK_INT >= 26) {
                    vibrator.vibrate(VibrationEffect.createOneShot(310, VibrationEffect.DEFAULT_AMPLITUDE));
                    return;
                } else {
                    vibrator.vibrate(310);
                    return;
                }
            // Success HUD after a prepared device was removed; the getClass calls in each case
            // only throw if the controller is null.
            case 1:
                BleFobController bleFobController = this.controller;
                bleFobController.getClass();
                String appString = FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_fob_prepared_device_successfully_removed);
                HudManager.showSuccessHud(bleFobController.activity, appString);
                return;
            // Error HUD for a failed fob connection.
            case 2:
                BleFobController bleFobController2 = this.controller;
                bleFobController2.getClass();
                String appString2 = FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_module_ble_fob_connection_error);
                HudManager.showErrorHud(bleFobController2.activity, appString2);
                return;
            // Replaces the HUD text while a fob is pairing; BondingCallback posts this kind before
            // bonding.
            case 3:
                BleFobController bleFobController3 = this.controller;
                bleFobController3.getClass();
                String appString3 = FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_module_pairing_fob);
                HudManager.updateHudMessage(bleFobController3.activity, appString3);
                return;
            // Kinds 4 and 10 show the same pending-load text.
            case 4:
                BleFobController bleFobController4 = this.controller;
                bleFobController4.getClass();
                String appString4 = FenbevikUtils.getAppString(R.string.common_process_load_pending);
                HudManager.updateHudMessage(bleFobController4.activity, appString4);
                return;
            // Kinds 5 and 9 both show the already-exists error.
            case 5:
                BleFobController bleFobController5 = this.controller;
                bleFobController5.getClass();
                String appString5 = FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_fob_exists);
                HudManager.showErrorHud(bleFobController5.activity, appString5);
                return;
            // Error shown when the fob's maximum is reached.
            case 6:
                BleFobController bleFobController6 = this.controller;
                bleFobController6.getClass();
                String appString6 = FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_fob_max_reached);
                HudManager.showErrorHud(bleFobController6.activity, appString6);
                return;
            // Generic device error HUD.
            case 7:
                BleFobController bleFobController7 = this.controller;
                bleFobController7.getClass();
                String appString7 = FenbevikUtils.getAppString(R.string.common_device_error);
                HudManager.showErrorHud(bleFobController7.activity, appString7);
                return;
            // Kinds 8 and 13 show the connectivity-check text.
            case 8:
                BleFobController bleFobController8 = this.controller;
                bleFobController8.getClass();
                String appString8 = FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_fob_checking_connectivity);
                HudManager.updateHudMessage(bleFobController8.activity, appString8);
                return;
            case 9:
                BleFobController bleFobController9 = this.controller;
                bleFobController9.getClass();
                String appString9 = FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_fob_exists);
                HudManager.showErrorHud(bleFobController9.activity, appString9);
                return;
            case 10:
                BleFobController bleFobController10 = this.controller;
                bleFobController10.getClass();
                String appString10 = FenbevikUtils.getAppString(R.string.common_process_load_pending);
                HudManager.updateHudMessage(bleFobController10.activity, appString10);
                return;
            // Kinds 11 and 12 show the reading-data text.
            case 11:
                BleFobController bleFobController11 = this.controller;
                bleFobController11.getClass();
                String appString11 = FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_module_reading_data);
                HudManager.updateHudMessage(bleFobController11.activity, appString11);
                return;
            case 12:
                BleFobController bleFobController12 = this.controller;
                bleFobController12.getClass();
                String appString12 = FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_module_reading_data);
                HudManager.updateHudMessage(bleFobController12.activity, appString12);
                return;
            case 13:
                BleFobController bleFobController13 = this.controller;
                bleFobController13.getClass();
                String appString13 = FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_fob_checking_connectivity);
                HudManager.updateHudMessage(bleFobController13.activity, appString13);
                return;
            // MenuActionHandler posts kind 14 when a fob confirmation is declined, and that kind
            // lands here with the configured-error HUD.
            default:
                BleFobController bleFobController14 = this.controller;
                bleFobController14.getClass();
                String appString14 = FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_module_ble_fob_configured_error);
                HudManager.showErrorHud(bleFobController14.activity, appString14);
                return;
        }
    }
}
