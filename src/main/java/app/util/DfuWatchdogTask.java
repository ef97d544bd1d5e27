/*
 * Carries one step of a fob firmware update as a Runnable; kind picks the work done in run. The
 * watchdog step tears the update down through the listener's BleFobController. It flags the
 * listener as aborted, stops the DFU service, drops the fob connection, finishes the update,
 * reports step 2 for the action and removes the firmware file. The other two steps only rewrite
 * the HUD message of the fragment held in action.second.
 */
package app.util;

import admin.ble.fob.BleFobDetailFragment;

import app.dialog.HudManager;
import app.installation.Action;

import com.fenbevik.fenbevik.R;

import no.nordicsemi.android.dfu.DfuServiceController;

/**
 * Steps of a fob firmware update posted by DfuWatchdogListener: a watchdog that ends an update
 * that stopped going on (WATCHDOG), the "sending" message while the fob restarts into update mode
 * (DFU_MODE), and the progress in percent (PROGRESS).
 */
public final class DfuWatchdogTask implements Runnable {
    public static final int WATCHDOG = 0;
    public static final int DFU_MODE = 1;
    public static final int PROGRESS = 2;

    public final int kind;
    public final DfuWatchdogListener listener;
    public final Action action;
    public final String firmwarePath;
    public final int percent;

    public DfuWatchdogTask(DfuWatchdogListener listener, Action action, String firmwarePath, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.action = action;
        this.firmwarePath = firmwarePath;
        // Percent stays 0 here; only the PROGRESS constructor sets it, and only PROGRESS shows it.
        this.percent = 0;
    }

    /** The progress step. */
    public DfuWatchdogTask(Action action, int percent) {
        this.kind = PROGRESS;
        // Progress steps never touch the listener, so none is kept.
        this.listener = null;
        this.action = action;
        this.firmwarePath = null;
        this.percent = percent;
    }

    @Override
    public void run() {
        switch (kind) {
            case WATCHDOG: {
                // the update went quiet: it ends as failed, like a fatal error
                listener.aborted = true;
                BleFobController host = listener.dfuHost;
                DfuServiceController controller = host.dfuController;
                // A null controller is skipped, and the rest of the teardown still runs.
                if (controller != null) {
                    controller.abort();
                }
                host.fobConnection.disconnect();
                host.finishDfu();
                if (action != null) {
                    host.submit(new DfuStepTask(action, 2));
                }
                FenbevikUtils.deleteFile(firmwarePath);
                return;
            }
            case DFU_MODE:
            case PROGRESS: {
                if (action == null) {
                    return;
                }
                BleFobDetailFragment fragment = (BleFobDetailFragment) action.second;
                String message = fragment.getString(R.string.admin_configure_doorcom_ble_fob_firmware_update_sending);
                // With percent 42 the text becomes the sending message followed by " 42%";
                // DFU_MODE shows the message alone.
                HudManager.updateHudMessage(fragment.context, kind == PROGRESS ? message + " " + percent + "%" : message);
                return;
            }
            default:
        }
    }
}
