/*
 * Sends a DisplayModule's settings to the device's keypad script and reports whether the device
 * answered 200. compute wraps the status from callKeypadState into a Boolean. deliver hands that
 * Boolean to the optional listener and, unless silent, either dismisses the HUD or shows a device
 * error. onError shows a saving spinner whatever silent is set to.
 */
package app.device2;

import android.content.Context;

import com.fenbevik.fenbevik.R;

import app.device.IntercomDevice;
import app.device.IntercomInfo;

import app.enroll.BackgroundTask;

import app.model.DoorcomClient;

import app.dialog.HudManager;

import app.util.AppUtils;

import java.io.IOException;

public final class KeypadCheckTask extends BackgroundTask {
    public final IntercomDevice device;
    public final IntercomInfo credentials;
    public final DisplayModule keypadState;
    public final KeypadResultListener listener;
    public boolean silent = false;

    @Override
    public final Object compute() {
        // Any status other than 200 becomes false, including the -1 returned after an IOException.
        return 200 == this.callKeypadState();
    }

    private int callKeypadState() {
        try {
            DoorcomClient api = this.api;
            IntercomDevice device = this.device;
            IntercomInfo credentials = this.credentials;

            // The query comes from keypadState.buildSettingsParams(), and 30000 is passed as the
            // timeout argument.
            return api.openConnectionWithTimeout(
                    device.deviceId,
                    device.password,
                    DoorcomClient.appendQuery(
                            "/local/Doorcom/keypad.cgi",
                            this.keypadState.buildSettingsParams()
                    ),
                    30000,
                    this.getContext(),
                    null,
                    1,
                    credentials.isCloudRecordingAllowed()
            ).getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public final void deliver(Object payload) {
        Boolean status = (Boolean)payload;

        if (null != this.listener) {
            // The listener gets the result before the HUD changes, and it gets it even when silent
            // is set.
            this.listener.onResult(status);
        }

        if (!this.silent) {
            if (status) {
                HudManager.dismissHud();
            } else {
                HudManager.showErrorHud(
                        this.getContext(),
                        AppUtils.getAppString(R.string.common_device_error)
                );
            }
        }
    }

    @Override
    public final void onError() {
        HudManager.showSpinnerHud(
                this.getContext(),
                AppUtils.getAppString(R.string.common_process_save_pending)
        );
    }

    /**
     * Initialised from the shared DoorcomClient.instance after super(context) and before the
     * constructor body's assignments.
     */
    public final DoorcomClient api = DoorcomClient.instance;

    public KeypadCheckTask(
            IntercomDevice device,
            IntercomInfo info,
            DisplayModule keypadState,
            Context context,
            KeypadResultListener listener) {
        super(context);
        this.device = device;
        this.credentials = info;
        this.keypadState = keypadState;
        this.listener = listener;
    }
}
