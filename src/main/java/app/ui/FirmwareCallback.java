/*
 * Finishes one firmware check: it is made with the server version and the version response already
 * fetched, and a single onConfirm call chooses between the error HUD and the update screen.
 */
package app.ui;

import com.fenbevik.fenbevik.R;

import org.json.JSONObject;

import admin.ble.fob.BleFobDetailFragment;
import app.device.Version;
import app.dialog.HudManager;
import app.util.BooleanPairCallback;

/**
 * Continues a BLE fob firmware check once the fob has been connected to read its version (kind
 * 6): on success the update screen is shown with the server's version and download URL from the
 * version response; a failed connection shows the update error.
 */
public final class FirmwareCallback implements BooleanPairCallback {
    public final BleFobDetailFragment fragment;
    public final Version serverVersion;
    public final JSONObject response;
    public final int kind;

    public FirmwareCallback(BleFobDetailFragment fragment, Version serverVersion, JSONObject response, int kind) {
        this.fragment = fragment;
        this.serverVersion = serverVersion;
        this.response = response;
        this.kind = kind;
    }

    @Override
    public void onConfirm(boolean connected, boolean secure) {
        // The secure flag is not read; only the connection outcome picks the path.
        if (!connected) {
            HudManager.showErrorHud(fragment.context,
                    fragment.getString(R.string.admin_configure_doorcom_ble_fob_firmware_update_failed));
            return;
        }
        String url = null;
        try {
            // A response without a BLEFob object or without url leaves url null, and the update
            // screen is still shown with the server version.
            url = response.getJSONObject("BLEFob").getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs only after a successful connect, with url possibly null.
        fragment.showFirmwareUpdate(serverVersion, url);
    }
}
