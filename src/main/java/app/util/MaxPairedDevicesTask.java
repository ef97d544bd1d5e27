/*
 * Posted task for a BLE fob detail screen in which only mode 4 has a visible effect. It shows the
 * error HUD saying the maximum number of paired devices has been reached, on the activity of the
 * host's BleFobDetailFragment2 target. Every other mode only calls getClass on the host, which
 * throws NullPointerException when the host is null.
 */
package app.util;

import com.fenbevik.fenbevik.R;

import admin.ble.fob.BleFobDetailFragment2;
import app.admin2.CallbackHandler;
import app.dialog.HudManager;

import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

public final class MaxPairedDevicesTask implements Runnable {
    public final int mode;
    public final CallbackHandler host;

    public MaxPairedDevicesTask(final CallbackHandler host, final int mode) {
        this.mode = mode;
        this.host = host;
    }

    public MaxPairedDevicesTask(final CallbackHandler host, final BleFob bleFob, final int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                this.host.getClass();
                break;
            }
            case 1: {
                this.host.getClass();
                break;
            }
            case 2: {
                this.host.getClass();
                break;
            }
            case 3: {
                this.host.getClass();
                break;
            }
            case 4: {
                // The host's target must be a BleFobDetailFragment2, and getActivity returns null
                // if that fragment is no longer attached.
                HudManager.showErrorHud(((BleFobDetailFragment2) this.host.target).getActivity(), app.util.FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_max_paired_devices_limit_reached));
                break;
            }
            case 5: {
                this.host.getClass();
                break;
            }
            default: {
                this.host.getClass();
                break;
            }
        }
    }
}
