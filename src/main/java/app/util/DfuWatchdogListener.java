/*
 * Turns the DFU library's progress callbacks into reports for the fob controller, and guards the
 * connection phases with delayed watchdog tasks on a handler. Connecting arms a 5-second watchdog
 * and entering DFU mode arms a 10-second one. The connected, started, progress and disconnected
 * callbacks clear the handler queue, and so do completion and fatal errors, so a watchdog fires
 * only when the process stalls. Step codes and percentages reach the controller through submit,
 * and only when a pending action exists. Completion, abort and fatal errors delete the file at
 * firmwarePath.
 */
package app.util;

import android.content.Context;
import android.os.Handler;

import app.installation.Action;

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;

/**
 * Progress listener for the DFU process that reports each step to the controller
 * and arms a watchdog on the handler while the device is connecting.
 */
public final class DfuWatchdogListener extends DfuProgressListenerAdapter {
    public final BleFobController dfuHost;
    public final Handler handler;
    public final String firmwarePath;
    /**
     * Set once the device is asked to enter DFU mode and never cleared. After that,
     * onDeviceConnecting neither clears the handler nor arms its 5-second watchdog, so the
     * 10-second one from onEnablingDfuMode keeps waiting for the reconnect.
     */
    public boolean enablingDfuMode;
    public final Action pendingAction;
    public final Context context;
    /**
     * Set by onError's fatal branch before it reports step 2, so that a later onDfuAborted does
     * not also submit step 4 for the same failure.
     */
    public boolean aborted;

    public DfuWatchdogListener(BleFobController dfuHost, Handler handler, Context context, Action pendingAction, String firmwarePath) {
        this.dfuHost = dfuHost;
        this.handler = handler;
        this.context = context;
        this.pendingAction = pendingAction;
        this.firmwarePath = firmwarePath;
    }

    @Override
    public void onDeviceConnecting(final String deviceAddress) {
        super.onDeviceConnecting(deviceAddress);
        if (!enablingDfuMode) {
            // Clearing first keeps a single watchdog pending. This drops every callback and
            // message queued on this handler, not only the ones this listener posted.
            handler.removeCallbacksAndMessages(null);
            // watchdog in case the connection attempt does not go on
            handler.postDelayed(new DfuWatchdogTask(this, pendingAction, firmwarePath, DfuWatchdogTask.WATCHDOG), 5000);
        }
    }

    @Override
    public void onDeviceConnected(final String deviceAddress) {
        super.onDeviceConnected(deviceAddress);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDfuProcessStarting(final String deviceAddress) {
        super.onDfuProcessStarting(deviceAddress);
    }

    @Override
    public void onDfuProcessStarted(final String deviceAddress) {
        super.onDfuProcessStarted(deviceAddress);
        if (pendingAction != null) {
            // Step code 5 is reported when the library says the process has started.
            DfuStepTask dfuStepTask = new DfuStepTask(pendingAction, 5);
            dfuHost.submit(dfuStepTask);
        }

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onEnablingDfuMode(final String deviceAddress) {
        super.onEnablingDfuMode(deviceAddress);
        // The flag is set first, so the reconnect after the reboot doesn't get the shorter
        // 5-second watchdog.
        enablingDfuMode = true;
        handler.removeCallbacksAndMessages(null);

        // The DFU_MODE task goes straight to the controller, while the WATCHDOG task below runs
        // only if nothing clears the handler within 10 seconds.
        dfuHost.submit(new DfuWatchdogTask(this, pendingAction, firmwarePath, DfuWatchdogTask.DFU_MODE));
        // watchdog while the device reboots into DFU mode
        handler.postDelayed(new DfuWatchdogTask(this, pendingAction, firmwarePath, DfuWatchdogTask.WATCHDOG), 10000);
    }

    @Override
    public void onDfuCompleted(final String deviceAddress) {
        super.onDfuCompleted(deviceAddress);
        handler.removeCallbacksAndMessages(null);

        if (pendingAction != null) {
            DfuStepTask dfuStepTask = new DfuStepTask(pendingAction, 3);
            dfuHost.submit(dfuStepTask);
        }

        // The firmware file is consumed on every ending. deleteFile just returns false if the file
        // is already gone.
        FenbevikUtils.deleteFile(firmwarePath);
    }

    @Override
    public void onDfuAborted(final String deviceAddress) {
        super.onDfuAborted(deviceAddress);

        // Skipped when onError already reported step 2 and set aborted.
        if (pendingAction != null && !aborted) {
            DfuStepTask dfuStepTask = new DfuStepTask(pendingAction, 4);
            dfuHost.submit(dfuStepTask);
        }

        FenbevikUtils.deleteFile(firmwarePath);
    }

    @Override
    public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
        super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);

        // Each progress event cancels any pending watchdog, and none is re-armed here.
        handler.removeCallbacksAndMessages(null);

        if (pendingAction != null) {
            DfuWatchdogTask progressUpdate = new DfuWatchdogTask(pendingAction, percent);
            dfuHost.submit(progressUpdate);
        }
    }

    @Override
    public void onDeviceDisconnecting(final String deviceAddress) {
        super.onDeviceDisconnecting(deviceAddress);
    }

    @Override
    public void onDeviceDisconnected(final String deviceAddress) {
        super.onDeviceDisconnected(deviceAddress);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
        super.onError(deviceAddress, error, errorType, message);

        String errorString = Integer.toHexString(error);

        // Any error other than 0x85 is fatal, and 0x85 is fatal only with errorType 1 or 2. For
        // example, error 0x85 with errorType 3 does nothing here, while 0x85 with errorType 2
        // aborts.
        if (error != 0x85 || errorType == 2 || errorType == 1) {
            // Set before abort() so an onDfuAborted that follows sees it and skips step 4.
            aborted = true;
            dfuHost.dfuController.abort();
            dfuHost.fobConnection.disconnect();
            dfuHost.finishDfu();
            handler.removeCallbacksAndMessages(null);

            if (pendingAction != null) {
                DfuStepTask dfuStepTask = new DfuStepTask(pendingAction, 2);
                dfuHost.submit(dfuStepTask);
            }

            FenbevikUtils.deleteFile(firmwarePath);
        }
    }

    @Override
    public void onFirmwareValidating(final String deviceAddress) {
        super.onFirmwareValidating(deviceAddress);
    }
}
