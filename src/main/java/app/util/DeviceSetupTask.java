package app.util;

import app.fenbevik.core.FobListener;
import app.dialog.HudManager;

/**
 * Listener for a fob operation; only the timeout path is handled here, and it expects controller
 * to hold a BleFobController.
 */
public final class DeviceSetupTask implements FobListener {
    public Object controller;
    public boolean finished;
    public Object bleManager;
    public Object reason;
    public Object listener;

    /*
     * The same class also holds settings read from the device for the admin settings screen:
     * the external (Axis) camera link, and the values doorcontroller-1 to -5.
     */
    public boolean enabled;
    public String mac;
    public String url;
    public String user;
    public String password;
    public String firstControllerValue;
    public String secondControllerValue;
    public String thirdControllerValue;
    public String fourthControllerValue;
    public String fifthControllerValue;

    @Override // app.fenbevik.core.FobListener
    public void onTimeout() {
        BleFobController bleFobController = (BleFobController) this.controller;
        // Pending work is cancelled and the HUD closed before the no-fob message is posted, so no
        // older update can overwrite it.
        bleFobController.cancelPending();
        HudManager.dismissHud();
        bleFobController.runOnUi(new NoFobFoundRunnable(this, 0));
        // The link is dropped last, after the UI message is already queued.
        bleFobController.pairing.disconnectAll();
    }
}
