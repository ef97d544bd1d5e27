/*
 * Runs a light toggle, a door opening or a guard-sound dialog for the active intercom as an
 * AsyncTask, and keeps the matching live-view button disabled while it works. onPreExecute takes a
 * snapshot of the active device, the peripheral and its id, and disables the chosen button.
 * doInBackground does the work, publishes progress, then sleeps so the button stays disabled a few
 * more seconds. onPostExecute re-enables the button and restores its image, but only while the
 * same device is still active and not in mock-up mode. The Action passed to execute selects the
 * branch in each step.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.model.ServerApi;

import app.util.DismissClickListener;
import app.util.AppUtils;

import com.fenbevik.fenbevik.R;

import app.device.IntercomInfo;
import app.device.GuardSoundDialogTask;
import app.device.IntercomDevice;


import java.net.HttpURLConnection;
import java.util.List;

public final class RelayTask extends AsyncTask {

    /**
     * -1 means no button; otherwise a 1-based index into buttons, so 1, 2 and 3 map to
     * openButton1, openButton2 and openButton4.
     */
    public int buttonIndex;
    public final ImageButton[] buttons;
    public Action mode;
    public final LiveFragment owner;
    public IntercomDevice config;
    /**
     * station, config and selectedId are filled in onPreExecute and read by the later steps.
     */
    public IntercomInfo station;
    public String selectedId;

    public RelayTask(LiveFragment fragment) {
        buttonIndex = -1;
        owner = fragment;
        buttons = new ImageButton[]{fragment.openButton1, fragment.openButton2, fragment.openButton4};
    }

    /**
     * OPEN and HTTP tasks need this constructor with a value from 1 to 3, because onPostExecute
     * indexes buttons at buttonIndex - 1.
     */
    public RelayTask(LiveFragment fragment, int i) {
        buttonIndex = -1;
        owner = fragment;
        buttons = new ImageButton[]{fragment.openButton1, fragment.openButton2, fragment.openButton4};
        buttonIndex = i;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        // The first execute argument must be an Action; any other type fails this cast.
        Action[] args = {(Action) objArr[0]};
        Action mode = args[0];
        this.mode = mode;
        // When handled is false no progress is published, so onProgressUpdate does not run.
        Boolean handled = Boolean.TRUE;
        Boolean postProgress;
        // Seconds to hold before returning: 5 unless a branch below changes it.
        int sleepSeconds = 5;
        switch (mode.ordinal()) {
            case 0:
                if (!station.mockUpMode) {
                    // Uses the active peripheral read at this point, not the config snapshot taken
                    // in onPreExecute.
                    IntercomDevice device = owner.appState.getActivePeripheral();
                    int before = device.toggleLight(owner.context,
                            station.isCloudRecordingAllowed());
                    // Return values 1 and 2 count as success; anything else counts as failure.
                    postProgress = (before == 1 || before == 2);
                    sleepSeconds = 10;
                } else {
                    IntercomDevice device = config;
                    Context context = owner.context;
                    boolean cloud = station.isCloudRecordingAllowed();
                    boolean on = false;
                    try {
                        ServerApi conn = ServerApi.instance;
                        String id = device.deviceId;
                        String pass = device.password;
                        HttpURLConnection connection = conn
                                .openConnection2(context, id, pass,
                                        "/local/Doorcom/door.cgi?mockup=yes&down=1", cloud);
                        // A 428 response only adds the dialog; the result below is still false,
                        // because only 200 counts as success.
                        if (connection.getResponseCode() == 428) {
                            // Dialogs can only be created on the UI thread
                            ((Activity) context).runOnUiThread(() -> {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.alert_no_relaispass);
                                builder.setCancelable(true).setNegativeButton(
                                        R.string.common_ok,
                                        new DismissClickListener(8));
                                builder.create().show();
                            });
                        }
                        int code = connection.getResponseCode();
                        on = (code == 200);
                    } catch (Exception e) {
                    }
                    postProgress = on;
                }
                break;
            case 1:
                if (!station.mockUpMode) {
                    IntercomDevice device = config;
                    Context context = owner.context;
                    int port = station.output1TriggerTime;
                    List relays = station.relayElements;
                    boolean cloud = station.isCloudRecordingAllowed();
                    // Success only on HTTP 200 from openDoor, which receives the 1-based
                    // buttonIndex, the output trigger time and the relay list.
                    postProgress = device.openDoor(context, buttonIndex, port, relays, null, cloud)
                            != 200 ? Boolean.FALSE : Boolean.TRUE;
                } else {
                    IntercomDevice device = config;
                    Context context = owner.context;
                    boolean cloud = station.isCloudRecordingAllowed();
                    boolean on = false;
                    try {
                        ServerApi conn = ServerApi.instance;
                        String id = device.deviceId;
                        String pass = device.password;
                        // Same flow as the light mock-up request, with up=1 instead of down=1.
                        HttpURLConnection connection = conn
                                .openConnection2(context, id, pass,
                                        "/local/Doorcom/door.cgi?mockup=yes&up=1", cloud);
                        if (connection.getResponseCode() == 428) {
                            // Dialogs can only be created on the UI thread
                            ((Activity) context).runOnUiThread(() -> {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.alert_no_relaispass);
                                builder.setCancelable(true).setNegativeButton(
                                        R.string.common_ok,
                                        new DismissClickListener(7));
                                builder.create().show();
                            });
                        }
                        int code = connection.getResponseCode();
                        on = (code == 200);
                    } catch (Exception e) {
                    }
                    postProgress = on;
                }
                break;
            case 2:
                IntercomDevice device = config;
                Context context = owner.context;
                boolean cloud = station.isCloudRecordingAllowed();
                ((Activity) context).runOnUiThread(
                        new GuardSoundDialogTask(context, device, cloud));
                // The dialog runs later on the UI thread; the task reports TRUE without waiting
                // for it.
                postProgress = handled;
                // handled is cleared after its value is copied, so this branch returns TRUE but
                // publishes no progress.
                handled = Boolean.FALSE;
                break;
            default:
                postProgress = Boolean.FALSE;
                // An unknown mode does not wait.
                sleepSeconds = 0;
                break;
        }
        if (handled) {
            publishProgress(new Boolean[]{postProgress});
        }
        try {
            // A 5 s sleep, for example, keeps the button disabled for 5 s after the request,
            // because only onPostExecute enables it again; an interrupt ends the wait early.
            Thread.sleep((long) (sleepSeconds * 1000));
        } catch (InterruptedException e) {
        }
        return postProgress;
    }

    @Override
    public final void onPostExecute(Object obj) {
        Boolean ret = (Boolean) obj;
        // Nothing in the view changes unless selectedId, copied in onPreExecute, still equals the
        // device id of config.
        if (selectedId.equals(config.deviceId)) {
            int imageRes;
            ImageView toRefresh;
            switch (mode.ordinal()) {
                case 0:
                    owner.lightButton.setEnabled(true);
                    // This is a reference check: the image is restored only when the snapshot is
                    // still the active device and not in mock-up mode; otherwise the button is
                    // only enabled.
                    if (!station.mockUpMode && station == owner.appState.getActiveDevice(true)) {
                        toRefresh = owner.lightButton;
                        imageRes = R.drawable.light_2;
                    } else {
                        return;
                    }
                    break;
                case 1:
                case 2:
                    // With buttonIndex 2, for example, this re-enables buttons[1], which is
                    // openButton2.
                    int buttonToResetIndex = buttonIndex - 1;
                    buttons[buttonToResetIndex].setEnabled(true);
                    if (!station.mockUpMode && station == owner.appState.getActiveDevice(true)) {
                        toRefresh = buttons[buttonToResetIndex];
                        imageRes = R.drawable.key_2;
                    } else {
                        return;
                    }
                    break;
                default:
                    return;
            }
            toRefresh.setImageResource(imageRes);
        }
    }

    @Override
    public final void onPreExecute() {
        // onPreExecute runs on the UI thread before doInBackground, so these snapshots are in
        // place when the background work starts.
        station = owner.appState.getActiveDevice(true);
        config = owner.appState.getActivePeripheral();
        selectedId = config.deviceId;
        int selectedButtonIndex = buttonIndex;
        // Without a button index nothing is disabled here; light tasks disable lightButton in
        // onProgressUpdate instead.
        if (selectedButtonIndex != -1) {
            int buttonToDisableIndex = selectedButtonIndex - 1;
            buttons[buttonToDisableIndex].setEnabled(false);
        }
    }

    @Override
    public final void onProgressUpdate(Object[] objArr) {
        Boolean[] progress = (Boolean[]) objArr;
        Boolean poll = progress[0];
        // HTTP tasks publish no progress, so they never reach case 2 of this switch.
        switch (mode.ordinal()) {
            case 0:
                owner.lightButton.setEnabled(false);
                AppUtils.isFenbevikBrand();
                break;
            case 1:
            case 2:
                int buttonToResetIndex = buttonIndex - 1;
                buttons[buttonToResetIndex].setEnabled(false);
                break;
        }
    }

}
