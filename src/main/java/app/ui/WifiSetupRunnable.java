/*
 * Shows the result of a WiFi setup step on the admin login screen reached through owner.owner,
 * which must be an AdminLoginFragment. Step 0 shows a success toast. Any other step closes the
 * progress HUD, shows a not-supported dialog and reloads the saved logins.
 */
package app.ui;

import com.fenbevik.fenbevik.R;

import app.dialog.HudManager;
import app.model.DoorcomClient;
import app.util.DialogUtils;

public final class WifiSetupRunnable implements Runnable {
    public final int step;
    public final DeviceConnectThread owner;

    public WifiSetupRunnable(DeviceConnectThread owner, int step) {
        this.step = step;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int n = this.step;
        if (n != 0) {
            // The dialog and the reload each have their own try block, so a failing dialog does
            // not stop the reload.
            try {
                    HudManager.dismissHud();
                    AdminLoginFragment adminLoginFragment = (AdminLoginFragment) this.owner.owner;
                    DoorcomClient client = DoorcomClient.instance;
                    DialogUtils.showOkDialogRes(R.string.settings_wifisetup_wifi_not_supported, adminLoginFragment.context);
            } catch (Exception e) {
                    e.printStackTrace();
            }
            try {
                    DeviceConnectThread deviceConnectThread = this.owner;
                    AdminLoginFragment adminLoginFragment = (AdminLoginFragment) deviceConnectThread.owner;
                    DoorcomClient client = DoorcomClient.instance;
                    adminLoginFragment.loadSavedLogins(true);
            } catch (Exception e) {
                    e.printStackTrace();
            }
            return;
        } else {
            DialogUtils.showToastRes(R.string.wifi_setup_adhoc_connection_success, ((AdminLoginFragment)this.owner.owner).getActivity());
        }
    }

}
