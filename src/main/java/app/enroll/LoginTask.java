/*
 * Runs one of three device requests off the main thread, chosen by the mode each constructor
 * fixes: a firmware-version check, a device reboot or the deletion of a smartlock entry.
 * onPreExecute shows a spinner HUD, doInBackground performs the HTTP call through the
 * DoorcomClient singleton, and onPostExecute dismisses the HUD and reports the outcome. The four
 * Object fields carry each mode's inputs between these steps, so every cast must match the types
 * the setting code stored. In mode 2 the constructor stores only the controller, so the caller
 * must assign context, target, data and extra before execute.
 */
package app.enroll;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NameValuePair;
import app.device.Version;
import app.dialog.HudManager;
import app.fenbevik.core.SmartlockListController;
import app.installation.Action;
import app.model.DoorcomClient;
import app.ui.DialogClickListener3;
import app.util.DialogUtils;
import app.util.FenbevikUtils;
import app.util.OkClickListener;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

import settings.SmartlockClickListener;

/**
 * Background device request: firmware update check (mode 0), device reboot (mode 1)
 * or smartlock removal (mode 2).
 */
public final class LoginTask extends AsyncTask<Void, Void, Object> {

    // 0 = firmware check, 1 = reboot, 2 = smartlock removal
    public final int mode;
    /**
     * Mode 0 stores Context, target Version, first URL and second URL in context, target, data and
     * extra. Mode 1 stores Context, Peripheral, IntercomDevice and IntercomInfo in those same
     * fields.
     */
    public Object context;
    public Object target;
    public Object data;
    public Object extra;
    /**
     * Holds an OnCompletedListener in mode 0 and a TaskListener in mode 1. In mode 2 it holds the
     * SmartlockListController, which also supplies the Context used for the HUD and the
     * connection.
     */
    public final Object listener;

    public LoginTask(Context context, Version targetVersion, String url, String url2, final OnCompletedListener listener) {
        super();
        mode = 0;
        this.context = context;
        this.target = targetVersion;
        this.data = url;
        this.listener = listener;
        this.extra= url2;
    }

    public LoginTask(final IntercomDevice device, final IntercomInfo intercomInfo, final Context context, Peripheral peripheral,  final TaskListener listener) {
        super();
        mode = 1;
        this.data = device;
        this.extra = intercomInfo;
        this.context = context;
        this.listener = listener;
        this.target = peripheral;
    }

    /**
     * Mode 2 reads context as an IntercomDevice, target as an IntercomInfo, data as the smartlock
     * type String and the optional extra as an Action.
     */
    public LoginTask(SmartlockListController adapter) {
        super();

        listener = adapter;
        mode = 2;
    }

    @Override
    public final void onPreExecute() {
        // Mode 1 takes the default branch and shows the reboot message. Mode 2 takes its Context
        // from the controller because its context field holds a device.
        switch (mode) {
            case 0:
                Context activityContext = (Context) context;
                HudManager.showSpinnerHud(activityContext, activityContext.getString(R.string.common_process_load_pending));
                break;
            case 2:
                HudManager.showSpinnerHud(((SmartlockListController) listener).context, FenbevikUtils.getAppString(R.string.common_process_load_pending));
                break;
            default:
                String status = FenbevikUtils.getAppString(R.string.admin_process_reboot_pending);
                HudManager.showSpinnerHud((Context) context, status);
        }
    }

    @Override
    public final Object doInBackground(final Void... params) {
        switch (mode) {
            case 0:
                DoorcomClient client = DoorcomClient.instance;
                Context activityContext = (Context) context;
                String url = (String) data;
                String url2 = (String) extra;
                try {
                    // A non-200 response and any exception both end in null, which onPostExecute
                    // turns into the check-failed message.
                    HttpURLConnection conn = client.openSimpleConnection(5, activityContext, url, url2, "/info/firmware", true);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String response = DoorcomClient.readBody(conn);
                        return new JSONObject(response);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                return null;
            case 1:
                try {
                    IntercomDevice device = (IntercomDevice) data;
                    // The result of restartDevice is passed through unchanged. An IOException
                    // becomes FALSE, which onPostExecute reports as a reboot error.
                    return DoorcomClient.instance.restartDevice(device.deviceId, device.password, (Peripheral) target, (Context) context, ((IntercomInfo) extra).isCloudRecordingAllowed());
                } catch (final IOException e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
            // Mode 2 builds a delete request: appendQuery attaches the pairs category=smartlocks,
            // action=delete and type=<data> to the CGI path.
            default:
                DoorcomClient client1 = DoorcomClient.instance;
                IntercomDevice device = (IntercomDevice) context;
                IntercomInfo intercomInfo = (IntercomInfo) target;
                String smartlockType = (String) data;
                Context context1 = ((SmartlockListController) listener).context;
                ArrayList<NameValuePair> query = new ArrayList<>();
                query.add(new NameValuePair("category", "smartlocks"));
                query.add(new NameValuePair("action", "delete"));
                query.add(new NameValuePair("type", smartlockType));
                final String path = DoorcomClient.appendQuery("/local/Doorcom/userconfig.cgi", query);
                try {
                    HttpURLConnection conn = client1.openConnectionWithTimeouts(device.deviceId, device.password, path, 20000, 20000, context1, null, 1, intercomInfo.isCloudRecordingAllowed(), null);
                    // Only HTTP 200 counts as success; any other code, or an IOException, yields
                    // false.
                    return Boolean.valueOf(conn.getResponseCode() == HttpURLConnection.HTTP_OK);
                } catch (IOException e) {
                    e.printStackTrace();
                    return Boolean.valueOf(false);
                }
        }
    }

    @Override
    public final void onPostExecute(final Object result) {
        switch (mode) {
            case 0:
                JSONObject jsonObject = (JSONObject) result;
                Context activityContext = (Context) context;
                Version current = (Version) target;
                HudManager.dismissHud();
                try {
                    // A null result from doInBackground makes getString throw, and so does a
                    // non-numeric latestversion; the catch shows the check-failed HUD in both
                    // cases.
                    int fw = Integer.parseInt(jsonObject.getString("latestversion"));
                    // If the current version is already at least the latest major number, only a
                    // HUD saying no update is available appears. Otherwise the user gets a yes/no
                    // dialog asking whether to start the update.
                    if (current.isAtLeastMajor(fw)) {
                        HudManager.showErrorHud(activityContext, activityContext.getString(R.string.admin_force_fw_update_no_fw_update_available, current.toString()));
                    } else {
                        DialogUtils.showDialog(activityContext,
                                activityContext.getString(R.string.admin_force_fw_update_start_update_question),
                                activityContext.getString(R.string.admin_force_fw_update_check_status),
                                activityContext.getString(R.string.common_yes), activityContext.getString(R.string.common_no), false, new DialogClickListener3(this, 11), new OkClickListener(9));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    HudManager.showErrorHud(activityContext, activityContext.getString(R.string.admin_force_fw_update_check_failed));
                }
                return;
            case 2:
                Boolean deviceHasKeys = (Boolean) result;
                HudManager.dismissHud();
                // On true with extra set, extra is an Action whose first is the Activity and whose
                // second is a SmartlockClickListener, and its fragment's api logs in to the
                // fragment's smartlock. Without extra nothing further happens.
                if (deviceHasKeys) {
                    if (extra != null) {
                        SmartlockClickListener smartlockClickListener = (SmartlockClickListener) ((Action) extra).second;
                        smartlockClickListener.fragment.api.login(smartlockClickListener.fragment.smartlock, (Activity) ((Action) extra).first, null);
                    }
                    return;
                }
                return;
            default:
                // Mode 1: true calls the TaskListener when one is present; false shows the reboot
                // error on the stored Context.
                Boolean renewSuccessful = (Boolean) result;
                HudManager.dismissHud();
                if (renewSuccessful) {
                    TaskListener taskListener = (TaskListener) listener;
                    if (taskListener != null) taskListener.onDone();
                } else {
                    String errorMsg = FenbevikUtils.getAppString(R.string.admin_process_reboot_error);
                    HudManager.showErrorHud((Context) context, errorMsg);
                }
        }
    }
}
