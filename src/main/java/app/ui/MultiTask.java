/*
 * Runs one of thirteen background jobs for the admin, call, door-list, settings, Wi-Fi, camera,
 * SIM, SIP, peripheral and factory-reset screens, each chosen by an integer and tied to the screen
 * object that supplies its inputs and receives its outcome. The three AsyncTask callbacks switch
 * on that same integer: onPreExecute usually puts up a spinner HUD, doInBackground makes the
 * device or server requests and returns a kind-specific value (Boolean, Boolean[], Bitmap,
 * ResultCode, Map, Integer, StatusHolder or a model object), and onPostExecute casts that value
 * back, dismisses or replaces the HUD and updates the screen. Every branch casts the payload to
 * its own screen type without checking, so the kind passed to the constructor must match the
 * payload's class. The two factory-reset jobs form a sequence: the start request's first body line
 * and "token" header go into a new finish screen, and that screen's job sends both back to the
 * device.
 */
package app.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.BaseActivity;
import de.solnotia.intercomlib.activities.CallNotificationActivity;
import de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralEditFragment;
import de.solnotia.intercomlib.models.admin.SimInfo;
import de.solnotia.intercomlib.models.admin.SipSettings;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import app.admin.BaseFragment;
import app.admin.TextWithButtonFragment;
import app.admin2.AdminSimSettingsFragment;
import app.admin2.CameraFragment;
import app.admin2.CloudRecordingProFragment;
import app.admin2.SipSettingsFragment;
import app.cache.ServerConfig;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NameValuePair;
import app.device.StatusHolder;
import app.dialog.HudManager;
import app.action.TypedHolder;
import app.messaging.Logger;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import app.model.ItemComparator;
import app.result.ResultCode;
import app.peripheral.PeripheralScanFragment;
import app.settings.factoryreset.FactoryResetFinishFragment;
import app.settings.factoryreset.FactoryResetProceedFragment;
import app.ui.peripheral.PeripheralDetailFragment;
import app.ui.peripheral.PeripheralListFragment;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.FenbevikUtils;
import app.util.MainThread;
import app.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Objects;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one of several background jobs, selected by {@code kind}, on behalf of the given payload.
 */
public final class MultiTask extends AsyncTask {

    /**
     * The job number used by all three callbacks. Kinds 0 to 12 have their own branches in
     * doInBackground and onPostExecute, and any other value, 13 included, falls into their default
     * branch, which starts a factory reset. onPreExecute lists 13 explicitly and sends 3, 5 and
     * any value outside 0 to 13 to the superclass.
     */
    public final int kind;
    /**
     * The screen or activity the job reads its inputs from and writes its results back to; its
     * class has to match kind, since each branch casts it without an instanceof test.
     */
    public final Object payload;

    private void placeholder() {}

    /**
     * Takes the payload before the kind, the reverse of the field order; both stay fixed for the
     * task's lifetime because the fields are final.
     */
    public MultiTask(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Runs on AsyncTask's worker thread, and its return value is what onPostExecute receives, so
     * each case must return the type that the matching onPostExecute case casts to; the params
     * array is never read.
     */
    @Override
    public final Object doInBackground(Object[] voids) {
        final Object payload = this.payload;
        switch (kind) {
            case 0: {
                // Kind 0 saves a user on the device and then reloads the device's user list.
                final AdminUserFragment connector = (AdminUserFragment) payload;
                try {
                    // The shared admin device supplies fallback credentials when the attempt with
                    // the fragment's own ids fails, and it supplies the credentials for reading
                    // users when the device id is not special.
                    final IntercomDevice defaultDevice = AdminSettingsFragment.sharedDevice;
                    try {
                        // The first attempt uses the deviceId seen through BaseDeviceFragment plus
                        // currentDeviceId; fields are resolved by static type, so this cast reads
                        // BaseDeviceFragment's field, which is a separate field from
                        // connector.device if AdminUserFragment declares one of its own.
                        AdminUserFragment.deviceManager.createOrUpdateUser(
                                connector.context,
                                ((BaseDeviceFragment) connector).device.deviceId,
                                connector.currentDeviceId,
                                connector.device,
                                connector.info);
                    } catch (Exception e) {
                        // Any exception from the first attempt, not only an I/O error, triggers
                        // this retry with the shared device's id and password; if the retry also
                        // throws, the outer catch posts the failure runnable.
                        AdminUserFragment.deviceManager.createOrUpdateUser(
                                connector.context,
                                defaultDevice.deviceId,
                                defaultDevice.password,
                                connector.device,
                                connector.info);
                    }
                    // For a special id, currentDeviceId is set to the device password and the
                    // device's own credentials are used for the reads that follow; any other id
                    // reads the users with the shared device's credentials.
                    if (IntercomDevice.isSpecialId(connector.device.deviceId)) {
                        connector.currentDeviceId = connector.device.password;
                        // Parameter values are loaded before the user list only when the app is
                        // not the Fenbevik brand.
                        if (!AppUtils.isFenbevikBrand()) {
                            AdminUserFragment.deviceManager.loadParamValues(
                                    connector.context,
                                    connector.device.deviceId,
                                    connector.device.password,
                                    connector.info.isCloudRecordingAllowed());
                        }
                        AdminUserFragment.deviceManager.fetchUsers(
                                connector.context,
                                connector.device.deviceId,
                                connector.device.password,
                                connector.info.isCloudRecordingAllowed());
                    } else {
                        AdminUserFragment.deviceManager.fetchUsers(
                                connector.context,
                                defaultDevice.deviceId,
                                defaultDevice.password,
                                connector.info.isCloudRecordingAllowed());
                    }
                    // setBusy(false) and the UiRunnable post happen only when every call above
                    // succeeded; any exception skips both and posts ActionRunnable with 3 instead.
                    // Both paths return true, and onPostExecute does not read the result, so it
                    // cannot tell them apart.
                    connector.setBusy(false);
                    MainThread.MAIN_HANDLER.post(new UiRunnable(this, 1));
                } catch (Exception e) {
                    MainThread.MAIN_HANDLER.post(new ActionRunnable(this, 3));
                }
                return true;
            }
            case 1: {
                try {
                    // Kind 1 fetches the caller's picture; any exception is printed and turned
                    // into null, which onPostExecute shows as a fallback image.
                    CallNotificationActivity activity = (CallNotificationActivity) payload;
                    return DoorcomClient.instance.fetchImage(activity.contact, activity.callInfo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
            case 2: {
                // Kind 2 fills pendingItems with one map per door, each holding a "name" and a
                // "token" entry.
                LiveViewFragment liveViewFragment = (LiveViewFragment) payload;
                try {
                    IntercomRegistry reg = liveViewFragment.registry;
                    // With no active device the branch returns false and leaves pendingItems as it
                    // was.
                    if (reg.getActiveDevice(true) != null) {
                        // The list is replaced before the request, so a null response or a failure
                        // partway through the loop leaves it empty or partly filled while the task
                        // returns false.
                        liveViewFragment.pendingItems = new ArrayList<HashMap<String, String>>();
                        String httpUser = reg.getActiveDevice(true).axisUser;
                        String httpPass = reg.getActiveDevice(true).axisPassword;
                        String httpUrl = reg.getActiveDevice(true).axisUrl;
                        String httpMac = reg.getActiveDevice(true).axisMac;
                        // The door list is requested with the active peripheral's id and password,
                        // while the cloud-recording flag comes from the active device.
                        JSONObject json = DoorcomClient.instance.fetchDoorList(liveViewFragment.context, reg.getActivePeripheral().deviceId,
                                reg.getActivePeripheral().password,
                                reg.getActiveDevice(true).isCloudRecordingAllowed());
                        if (json == null) {
                            return false;
                        }
                        // A missing "DoorInfo" key, or a "Name" or "token" value that is not a
                        // String, throws; the exception lands in the silent catch below and the
                        // result is false.
                        JSONArray jsonArray = json.getJSONArray("DoorInfo");
                        jsonArray.length();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("name", (String) jsonArray.getJSONObject(i).get("Name"));
                            hashMap.put("token", (String) jsonArray.getJSONObject(i).get("token"));
                            liveViewFragment.pendingItems.add(hashMap);
                        }
                        // True means pendingItems holds every door; kind 2's onPostExecute does
                        // nothing, so that list is the job's real output.
                        return true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
                return false;
            }
            // Kind 3 checks CPU and OS support and returns both flags as a two-element array, CPU
            // first.
            case 3: {
                try {
                    long cpuCore = FenbevikUtils.getCpuCoreCount();
                    // The CPU passes when the core count times the maximum frequency reaches
                    // 2400000: 4 cores at 1800000 give 7200000 and pass, while 1 core at 2000000
                    // gives 2000000 and fails.
                    long freq = FenbevikUtils.getMaxCpuFreq();
                    // unknown values count as supported
                    Boolean cpuSupported = cpuCore == 0 || freq == 0 || cpuCore * freq >= 2400000;
                    // The OS passes when the running API level is at least the
                    // min_api_level_supported integer resource.
                    Boolean osSupported = Build.VERSION.SDK_INT >= ((SettingsFragment) payload).getAppContext().getResources().getInteger(R.integer.min_api_level_supported);

                    return new Boolean[]{cpuSupported, osSupported};
                } catch (Exception ex) {
                    // Any exception, such as one from the resource lookup, reports both checks as
                    // passed, so onPostExecute shows no warning.
                    return new Boolean[]{true, true};
                }
            }
            // Kind 4 sends the chosen SSID and passphrase to the device together with the stored
            // admin user, admin password and HTTPS flag.
            case 4: {
                try {
                    boolean authenticated = false;
                    String ssid = ((WlanListActivity) payload).ssid;
                    String passphrase = ((WlanListActivity) payload).password;
                    // If either value is null, no request is made and false is returned.
                    if (ssid != null && passphrase != null) {
                        try {
                            authenticated = WlanListActivity.DEFAULT_MODE.updateNetwork(((WlanListActivity) payload).context, ((WlanListActivity) payload).adminUser, ((WlanListActivity) payload).adminPass, ssid, passphrase, ((WlanListActivity) payload).httpsSupported);
                        } catch (IOException e) {
                            // An I/O failure is printed and leaves authenticated false; any other
                            // exception reaches the outer catch, which also returns false.
                            e.printStackTrace();
                        }
                    }
                    return authenticated;
                } catch (Exception e) {
                    return false;
                }
            }
            case 5: {
                // Kind 5 fetches a camera frame only when a controller and a device exist and the
                // device's supported flag is false; every other case returns null.
                final BaseDeviceFragment controller = ((CameraFragment) payload).controller;
                if (controller != null) {
                    IntercomDevice device = controller.device;
                    if (device != null && !device.supported) {
                        try {
                            return ((CameraFragment) payload).model.fetchImage(device, controller.info);
                        } catch (IOException e) {
                            // A failed fetch also ends in the blank frame.
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }
            case 6: {
                try {
                    boolean success = true;
                    // Kind 6 asks the device account for a cloud-recording demo, passing 5000 as
                    // the timeout.
                    IntercomDevice device = ((CloudRecordingProFragment) payload).controller.device;
                    IntercomInfo info = ((CloudRecordingProFragment) payload).controller.info;
                    HttpURLConnection conn = ((CloudRecordingProFragment) payload).model.openConnection(device.deviceId, device.password,
                            "/accountinfo/cloudrecording?requestdemo=true", 5000, ((CloudRecordingProFragment) payload).context, null, 5,
                            info.isCloudRecordingAllowed());
                    // The headers of both 200 and 412 are applied to the info; only 200 grants
                    // the trial, and a refusal (412) is reported as one.
                    if (conn.getResponseCode() != 200 && conn.getResponseCode() != 412) {
                        success = false;
                    } else {
                        Logger.log(2);
                        Objects.toString(conn.getHeaderFields());
                        DoorcomClient.applyResponseHeaders(conn, info);
                        // Example: a 412 reply applies its headers to the info but returns false,
                        // so onPostExecute shows the retry error; a 500 reply returns false
                        // without touching the info.
                        success = conn.getResponseCode() == 200;
                    }
                    return success;
                } catch (IOException e) {
                    // Only IOException is turned into false here; other exceptions are not caught
                    // in this branch.
                    return false;
                }
            }
            case 7: {
                // Kind 7 posts updatelte with the SIM's enabled flag. The model call's result,
                // which onPostExecute treats as a SimInfo or null, is passed straight through, and
                // no exception is caught here.
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new NameValuePair("action", "updatelte"));
                params.add(new NameValuePair("enabled", StringUtils.toParamValue(((AdminSimSettingsFragment) payload).sim.enabled)));
                return ((AdminSimSettingsFragment) payload).model.fetchNetworkSettings(
                        ((AdminSimSettingsFragment) payload).controller.device,
                        ((AdminSimSettingsFragment) payload).controller.info,
                        ((AdminSimSettingsFragment) payload).getActivity(),
                        ((AdminSimSettingsFragment) payload).sim,
                        params);
            }
            case 8: {
                try {
                    // Kind 8 registers the SIP settings; an IOException yields null, which
                    // onPostExecute reports as a saving error.
                    return ((SipSettingsFragment) payload)
                            .model.registerSip(((SipSettingsFragment) payload).controller.device, ((SipSettingsFragment) payload).controller.info, ((SipSettingsFragment) payload).getActivity(), ((SipSettingsFragment) payload).settings, null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
            case 9: {
                try {
                    // Kind 9 applies the config changes and then runs the save even if applying
                    // failed; reconnectAfterSave gets the save's own code.
                    boolean parameters = ((PeripheralDetailFragment) payload).applyConfigChanges();
                    ResultCode response = ((PeripheralDetailFragment) payload).runSave();
                    ((PeripheralDetailFragment) payload).reconnectAfterSave(response);
                    // A failed config step overrides the save result: if applyConfigChanges
                    // returns false and runSave returns OK, the task still returns
                    // SavingConfigsFailed.
                    return !parameters ? ResultCode.SavingConfigsFailed : response;
                } catch (IOException ex) {
                    // An IOException from any of the three calls maps to UndefinedError;
                    // reconnectAfterSave is skipped if the exception comes before it.
                    return ResultCode.UndefinedError;
                }
            }
            case 10: {
                try {
                    // Kind 10 asks the device to delete the edited peripheral by its identifier
                    // and hands the resulting code to reconnectAfterSave before returning it.
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new NameValuePair("action", "delete"));
                    params.add(new NameValuePair("peripheral", ((PeripheralEditFragment) payload).editedPeripheral.getIdentifier()));
                    ResultCode status = ((PeripheralEditFragment) payload)
                            .model.sendPeripheralRequest(
                                    ((PeripheralEditFragment) payload).controller.device,
                                    ((PeripheralEditFragment) payload).controller.info,
                                    ((PeripheralEditFragment) payload).getActivity(),
                                    params,
                                    null);
                    ((PeripheralEditFragment) payload).reconnectAfterSave(status);
                    return status;
                } catch (IOException ex) {
                    return ResultCode.UndefinedError;
                }
            }
            case 11: {
                // Kind 11 runs a peripheral scan with the peripheral's settings as request
                // parameters, passing 35000 for both timeouts of openRequest.
                Map<String, Object> result = new HashMap<String, Object>();
                // status stays UndefinedError and response stays null when the request throws, so
                // the map then holds only "status".
                ResultCode status = ResultCode.UndefinedError;
                String response = null;
                HttpURLConnection conn;
                IntercomDevice device = ((PeripheralScanFragment) payload).controller.device;
                IntercomInfo info = ((PeripheralScanFragment) payload).controller.info;
                FragmentActivity activity = ((PeripheralScanFragment) payload).getActivity();
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new NameValuePair("action", "scan"));
                params.addAll(DoorcomClient.buildParams(((PeripheralScanFragment) payload).peripheral.toSettingsMap()));
                String path = DoorcomClient.buildUrl(DoorcomClient.buildPeripheralPath(device.deviceId), params);
                try {
                    conn = ((PeripheralScanFragment) payload)
                            .model.openRequest(device.deviceId, device.password, path, 35000, 35000, activity, null, 1,
                                    info.isCloudRecordingAllowed(), null);

                    // The HTTP code is mapped to a ResultCode, and the body is read whatever that
                    // code is.
                    status = DoorcomClient.toResultCode(conn.getResponseCode());
                    response = DoorcomClient.readBody(conn);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                result.put("status", status);
                // "data" is added only for OK with a non-empty body: the body is parsed and the
                // object under its first key is taken, so {"x":{...}} yields the inner object. An
                // empty JSON object, or a first value that is not an object, throws, is printed
                // and leaves "data" out.
                if (status == ResultCode.OK && response != null && response.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.trim());
                        JSONObject data = jsonObject.getJSONObject((String) jsonObject.keys().next());

                        result.put("data", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
            case 12: {
                // Kind 12 sends the reset confirmation; code stays -1 when the connection throws,
                // and onPostExecute reports that as a failure.
                int code = -1;
                FragmentActivity activity = ((FactoryResetFinishFragment) payload).getActivity();
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new NameValuePair("action", "reset"));
                // mail and token come from the finish fragment's emailAddress and savedEmail,
                // which the default branch's onPostExecute fills from the start reply's first body
                // line and its "token" header.
                params.add(new NameValuePair("mail", ((FactoryResetFinishFragment) payload).emailAddress));
                params.add(new NameValuePair("token", ((FactoryResetFinishFragment) payload).savedEmail));
                // The language parameter follows the phone's default locale, for example "de" on a
                // phone set to German.
                params.add(new NameValuePair("language", Locale.getDefault().getLanguage()));
                String path = DoorcomClient.buildUrl("/local/Doorcom/reset_device.cgi", params);
                try {
                    code = DoorcomClient.instance.openConnection(((FactoryResetFinishFragment) payload).deviceInfo.title, null, path,
                            10000, activity, ((FactoryResetFinishFragment) payload).deviceInfo.id, 4, true).getResponseCode();
                } catch (IOException ex) {
                }
                return code;
            }
            default: {
                // The default branch, reached by kind 13 and any number without its own case,
                // starts a factory reset and reports its outcome in a StatusHolder.
                StatusHolder res = null;
                String subtitle = ((FactoryResetProceedFragment) payload).deviceInfo.subtitle;
                // Before the request, the cached server entry keyed by deviceInfo.subtitle has its
                // certificateData cleared and is persisted; if nothing is stored under that key,
                // nothing is cleared or persisted.
                ServerConfig cachedServer = (ServerConfig) ((HashMap) DeviceManager.instance.store).get(subtitle);
                if (cachedServer != null) {
                    cachedServer.certificateData = null;
                    DeviceManager.instance.persistDevice(subtitle);
                }
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new NameValuePair("action", "start"));
                String path = DoorcomClient.buildUrl("/local/Doorcom/reset_device.cgi", params);
                try {
                    // The start request passes 35000 as its timeout, where the finish request in
                    // kind 12 passes 10000.
                    HttpURLConnection conn = DoorcomClient.instance.openConnection(
                            ((FactoryResetProceedFragment) payload).deviceInfo.title,
                            null,
                            path,
                            35000,
                            ((FactoryResetProceedFragment) payload).getActivity(),
                            ((FactoryResetProceedFragment) payload).deviceInfo.id,
                            4,
                            true
                    );
                    // On 200, the first body line becomes detail, the first "token" header value
                    // becomes label, and count is set to 200.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        InputStreamReader readerIn = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(readerIn);
                        String email = bufferedReader.readLine();
                        int code = conn.getResponseCode();
                        // A reply without a "token" header makes get return null, and the
                        // exception that follows is caught below and turned into -1.
                        String token = conn.getHeaderFields().get("token").get(0);
                        res = new StatusHolder();
                        res.count = code;
                        res.detail = email;
                        res.label = token;
                    } else {
                        // Any other status is passed on unchanged, so onPostExecute can choose the
                        // 408, 409 or 423 message.
                        int code = conn.getResponseCode();
                        res = new StatusHolder(code);
                    }
                } catch (Exception ex) {
                    // Any exception, from I/O or from reading the reply, becomes -1, which leads
                    // to the generic failure message.
                    res = new StatusHolder(-1);
                }
                return res;
            }
        }
    }

    /**
     * Runs on the UI thread before doInBackground; most kinds put up a spinner HUD that
     * onPostExecute later dismisses or replaces with an error HUD.
     */
    @Override
    public void onPreExecute() {
        final Object payload = this.payload;
        switch (kind) {
            case 0:
                HudManager.showSpinnerHud(((AdminUserFragment) payload).context, FenbevikUtils.getAppString(R.string.common_process_save_pending));
                return;
            // Kind 1 shows only the picture progress view, and onPostExecute hides it again.
            case 1:
                ((CallNotificationActivity) payload).pictureProgress.setVisibility(View.VISIBLE);
                return;
            // Kind 2 prepares nothing.
            case 2:
                break;
            case 4:
                HudManager.showSpinnerHud(((WlanListActivity) payload).context, ((WlanListActivity) payload).getString(R.string.common_process_save_pending));
                return;
            // Kinds 6 and 12 use the load message, kind 11 uses the scan message, and the other
            // HUD kinds use the save message.
            case 6:
                HudManager.showSpinnerHud(((CloudRecordingProFragment) payload).getActivity(), FenbevikUtils.getAppString(R.string.common_process_load_pending));
                return;
            case 7:
                HudManager.showSpinnerHud(((AdminSimSettingsFragment) payload).context, FenbevikUtils.getAppString(R.string.common_process_save_pending));
                return;
            case 8:
                HudManager.showSpinnerHud(((SipSettingsFragment) payload).context, FenbevikUtils.getAppString(R.string.common_process_save_pending));
                return;
            case 9:
                HudManager.showSpinnerHud(((PeripheralDetailFragment) payload).getActivity(), FenbevikUtils.getAppString(R.string.common_process_save_pending));
                return;
            case 10:
                HudManager.showSpinnerHud(((PeripheralEditFragment) payload).getActivity(), FenbevikUtils.getAppString(R.string.common_process_save_pending));
                return;
            case 11:
                HudManager.showSpinnerHud(((PeripheralScanFragment) payload).getActivity(), FenbevikUtils.getAppString(R.string.admin_peripheral_connect_scan_pending));
                return;
            case 12:
                HudManager.showSpinnerHud(((FactoryResetFinishFragment) payload).getActivity(), FenbevikUtils.getAppString(R.string.common_process_load_pending));
                return;
            // Kind 13 shows the action description instead of a HUD; doInBackground and
            // onPostExecute handle it in their default branches.
            case 13:
                ((FactoryResetProceedFragment) payload).showActionDescription();
                return;
            // Kinds 3 and 5, and any number outside 0 to 13, get only the superclass behaviour.
            default:
                super.onPreExecute();
        }
    }

    /**
     * Runs on the main thread with doInBackground's return value, which each case casts back to
     * the type its background branch returns.
     */
    @Override
    public final void onPostExecute(Object result) {
        final Object payload = this.payload;
        switch (kind) {
            case 0: {
                // Kind 0 ignores the result, so the holder, when set, is told the device changed
                // whether the save succeeded or not.
                HudManager.dismissHud();
                if (((AdminUserFragment) payload).contextHolder != null)
                    ((AdminUserFragment) payload).contextHolder.onItemUpdated(((AdminUserFragment) payload).device);
                return;
            }
            case 1: {
                Bitmap bm = (Bitmap) result;
                HudManager.dismissHud();
                // The static cache is overwritten even with null, so a failed fetch also clears
                // any earlier picture.
                CallNotificationActivity.cachedPicture = bm;
                // A fetched picture is drawn with matrix scaling; without one, a bundled drawable
                // referenced by its numeric id is shown, fitted to the centre.
                if (bm != null) {
                    ((CallNotificationActivity) payload).pictureView.setImageBitmap(bm);
                    ((CallNotificationActivity) payload).pictureView.setScaleType(ImageView.ScaleType.MATRIX);
                } else {
                    ((CallNotificationActivity) payload).pictureView.setImageResource(2131230873);
                    ((CallNotificationActivity) payload).pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                ((CallNotificationActivity) payload).pictureProgress.setVisibility(View.GONE);
                return;
            }
            // Kind 2's output is pendingItems, so nothing runs here.
            case 2: {
                return;
            }
            case 3: {
                Boolean[] results = (Boolean[]) result;
                // A failed CPU check is shown only when the app is not the URC brand, while the OS
                // warning is shown regardless, so both dialogs can be requested.
                if (!results[0] && !AppUtils.isUrcBrand(((SettingsFragment) payload).context))
                    ((SettingsFragment) payload).showInfoDialog(R.string.device_not_supported);
                if (!results[1])
                    ((SettingsFragment) payload).showInfoDialog(R.string.os_version_not_supported);
                return;
            }
            case 4: {
                Boolean success = (Boolean) result;
                HudManager.dismissHud();
                if (success == true) {
                    // An existing Wi-Fi link, meaning a network id other than -1 or a registered
                    // callback, is disconnected first; an error there is printed and the success
                    // dialog still follows.
                    if (((WlanListActivity) payload).netId != -1 || ((WlanListActivity) payload).networkCallback != null) {
                        try {
                            AppUtils.disconnectWifi(((WlanListActivity) payload).context, ((WlanListActivity) payload).netId, ((WlanListActivity) payload).networkCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Devices with a speaker get the message variant with sound, and all others
                    // get the no-sound text.
                    int message = R.string.wlan_success_message_no_sound;
                    if (((WlanListActivity) payload).hasSpeaker) {
                        message = R.string.wlan_success_message;
                    }
                    TextWithButtonFragment dialog = new TextWithButtonFragment();
                    String title = ((WlanListActivity) payload).getString(R.string.wlan);
                    String subtitle = ((WlanListActivity) payload).getString(R.string.wlan_success_title);
                    String text = ((WlanListActivity) payload).getString(message);
                    String buttonText = ((WlanListActivity) payload).getString(R.string.common_continue);
                    // The dialog's button dispatches through a ClickDispatcher of kind 0 that
                    // targets this task.
                    ClickDispatcher listener = new ClickDispatcher(this, 0);
                    dialog.pageTitle = title;
                    dialog.titleText = subtitle;
                    dialog.bodyText = text;
                    dialog.buttonText = buttonText;
                    dialog.buttonClickListener = listener;
                    ((WlanListActivity) payload).showFragment(dialog);
                } else {
                    // A false result shows the Wi-Fi setup failure as an error HUD and opens no
                    // dialog.
                    HudManager.showErrorHud(((WlanListActivity) payload).context, ((WlanListActivity) payload).context.getResources().getString(R.string.config_wifisetupfail));
                }
                return;
            }
            case 5: {
                ((CameraFragment) payload).frameBitmap = (Bitmap) result;
                // A null frame, whether the fetch was skipped or failed, is replaced by a blank
                // 640x480 ARGB_8888 bitmap, so processFrame and the image view always get a
                // bitmap.
                if (((CameraFragment) payload).frameBitmap == null)
                    ((CameraFragment) payload).frameBitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                Bitmap enhanced = ((CameraFragment) payload).processFrame(((CameraFragment) payload).frameBitmap);
                ((CameraFragment) payload).imageView.setImageBitmap(enhanced);
                ((CameraFragment) payload).refreshView();
                return;
            }
            case 6: {
                final boolean success = (Boolean) result;
                // False shows the retry error; true dismisses the HUD and reloads the controller,
                // which happens only after a 200 reply.
                if (!success) {
                    HudManager.showErrorHud(((CloudRecordingProFragment) payload).getActivity(), FenbevikUtils.getAppString(R.string.err_save_retry));
                } else {
                    HudManager.dismissHud();
                    ((CloudRecordingProFragment) payload).controller.reload();
                }
                return;
            }
            case 7: {
                SimInfo sim = (SimInfo) result;
                HudManager.dismissHud();
                // A pull-to-refresh still spinning when the save ends counts as a pending refresh.
                final boolean refreshing = ((AdminSimSettingsFragment) payload).swipeRefresh.isRefreshing();
                if (sim != null) {
                    ((AdminSimSettingsFragment) payload).cachedSim = new SimInfo(sim);
                    if (((AdminSimSettingsFragment) payload).presenter != null)
                        ((AdminSimSettingsFragment) payload).presenter.owner.settings.simSettings = ((AdminSimSettingsFragment) payload).cachedSim;
                    ((AdminSimSettingsFragment) payload).setBusy(false);
                    // The superclass confirm runs only when no refresh is in progress; a pending
                    // refresh instead reloads after the views update.
                    if (!refreshing)
                        AdminSimSettingsFragment.callSuperConfirmSelection(((AdminSimSettingsFragment) payload));
                } else {
                    // A null result shows the retry error, but the views are still updated and a
                    // pending refresh still reloads.
                    HudManager.showErrorHud(((AdminSimSettingsFragment) payload).context, FenbevikUtils.getAppString(R.string.err_save_retry));
                }
                ((AdminSimSettingsFragment) payload).updateViews();
                // updateViews runs on both paths, and the reload follows only for a pending
                // refresh, even after a failed save.
                if (refreshing) {
                    AdminSimSettingsFragment.reload(((AdminSimSettingsFragment) payload));
                }
                return;
            }
            case 8: {
                SipSettings settings = (SipSettings) result;
                HudManager.dismissHud();
                // On success, settings and config are rebuilt through the SipSettings constructor,
                // the state is given config, the busy flag clears and the superclass confirm runs
                // unconditionally, unlike the SIM case, which skips it during a refresh.
                if (settings != null) {
                    ((SipSettingsFragment) payload).settings = new SipSettings(settings);
                    ((SipSettingsFragment) payload).config = new SipSettings(((SipSettingsFragment) payload).settings);
                    ((SipSettingsFragment) payload).state.onModelLoaded(((SipSettingsFragment) payload).config);
                    ((SipSettingsFragment) payload).setBusy(false);
                    SipSettingsFragment.callSuperConfirmSelection(((SipSettingsFragment) payload));
                } else {
                    // A null result shows the SIP saving error and leaves the busy state
                    // unchanged.
                    HudManager.showErrorHud(((SipSettingsFragment) payload).context, FenbevikUtils.getAppString(R.string.admin_sip_settings_error_saving));
                }
                return;
            }
            case 9: {
                final ResultCode res = (ResultCode) result;
                ((PeripheralDetailFragment) payload).onSaveResult(res);
                // onSaveResult sees every result before this branch, and only OK updates the admin
                // screen's peripheral list.
                if (res == ResultCode.OK) {
                    HudManager.dismissHud();
                    TypedHolder hook = ((PeripheralDetailFragment) payload).changeCallback;
                    final Peripheral peripheral = ((PeripheralDetailFragment) payload).editedPeripheral;
                    // The admin screen is reached through changeCallback.target, an
                    // ActionRunnable, whose target is a SettleRunnable, whose target is the
                    // AdminSettingsFragment; any other chain of objects fails these casts.
                    ActionRunnable runnable = (ActionRunnable) hook.target;
                    // replace the stored peripheral or append it when it is new
                    int index = ((AdminSettingsFragment) ((SettleRunnable) runnable.target).target).peripherals.indexOf(peripheral);
                    SettleRunnable screen = (SettleRunnable) runnable.target;
                    // indexOf uses equals, so a peripheral equal to a stored one replaces it in
                    // place (found at index 2, it goes through set(2, ...)), while -1 appends it.
                    if (index < 0) {
                        ((AdminSettingsFragment) screen.target).peripherals.add(peripheral);
                    } else {
                        ((AdminSettingsFragment) screen.target).peripherals.set(index, peripheral);
                    }
                    PeripheralListFragment listFragment = ((AdminSettingsFragment) screen.target).peripheralListFragment;
                    // Without a list fragment, the display refresh is skipped, but the saved copy
                    // and busy flag below still update.
                    if (listFragment != null) {
                        List items = listFragment.peripheralList;
                        // The empty view is hidden for a non-empty list and shown for a null or
                        // empty one.
                        if (items != null && items.size() != 0) {
                            listFragment.emptyView.setVisibility(View.GONE);
                        } else {
                            listFragment.emptyView.setVisibility(View.VISIBLE);
                        }
                        List sortedItems = listFragment.peripheralList;
                        if (sortedItems != null) {
                            // Sorting with ItemComparator(11) happens before notifyDataSetChanged,
                            // so the adapter redraws in sorted order.
                            Collections.sort(sortedItems, new ItemComparator(11));
                        }
                        listFragment.listAdapter.notifyDataSetChanged();
                        if (screen.flag) {
                            BaseFragment fragment = (AdminSettingsFragment) screen.target;
                            fragment.onFinishRequested();
                            fragment.onFinishRequested();
                            fragment.onFinishRequested();
                        }
                    }
                    ((PeripheralDetailFragment) payload).savedPeripheral = Peripheral.copy(((PeripheralDetailFragment) payload).editedPeripheral);
                    ((PeripheralDetailFragment) payload).setBusy(false);
                } else {
                    // Example: RelaysBusy maps to the device-busy text, SavingConfigsFailed to the
                    // config text, and any other non-OK code, such as UndefinedError, to the
                    // generic device error.
                    FragmentActivity context = ((PeripheralDetailFragment) payload).getActivity();
                    String text;
                    if (res == ResultCode.AlreadyConnectedError) {
                        text = FenbevikUtils.getAppString(R.string.admin_peripheral_device_already_connected);
                    } else if (res == ResultCode.RelaysBusy) {
                        text = FenbevikUtils.getAppString(R.string.admin_relays_saving_error_device_busy);
                    } else if (res == ResultCode.MissingViewerUser) {
                        text = FenbevikUtils.getAppString(R.string.admin_peripheral_viewer_user_not_created);
                    } else if (res != ResultCode.SavingConfigsFailed) {
                        text = FenbevikUtils.getAppString(R.string.admin_peripheral_device_error);
                    } else {
                        text = FenbevikUtils.getAppString(R.string.admin_peripheral_config_could_not_be_saved);
                    }
                    HudManager.showErrorHud(context, text);
                }
                return;
            }
            case 10: {
                final ResultCode res = (ResultCode) result;
                // PeripheralNotReachable counts as a finished delete, so the peripheral is removed
                // locally even when the device could not be reached.
                if (res == ResultCode.OK || res == ResultCode.PeripheralNotReachable) {
                    HudManager.dismissHud();
                    ((PeripheralEditFragment) payload).setBusy(false);
                    TypedHolder hook = ((PeripheralEditFragment) payload).changeCallback;
                    final Peripheral peripheral = ((PeripheralEditFragment) payload).editedPeripheral;
                    ActionRunnable runnable = (ActionRunnable) hook.target;
                    ((AdminSettingsFragment) ((SettleRunnable) runnable.target).target).peripherals.remove(peripheral);
                    // remove(Object) uses equals and drops only the first match; a peripheral that
                    // is not in the list leaves it unchanged.
                    SettleRunnable screen = (SettleRunnable) runnable.target;
                    PeripheralListFragment listFragment = ((AdminSettingsFragment) screen.target).peripheralListFragment;
                    List items = listFragment.peripheralList;
                    if (items != null && items.size() != 0) {
                        listFragment.emptyView.setVisibility(View.GONE);
                    } else {
                        listFragment.emptyView.setVisibility(View.VISIBLE);
                    }
                    List sortedItems = listFragment.peripheralList;
                    if (sortedItems != null) {
                        Collections.sort(sortedItems, new ItemComparator(11));
                    }
                    listFragment.listAdapter.notifyDataSetChanged();
                    ((AdminSettingsFragment) screen.target).onFinishRequested();
                } else {
                    // Every other code shows the generic device error, and the busy state is not
                    // cleared.
                    HudManager.showErrorHud(((PeripheralEditFragment) payload).getActivity(), FenbevikUtils.getAppString(R.string.admin_peripheral_device_error));
                }
                return;
            }
            case 11: {
                final Map<String, Object> response = (Map<String, Object>) result;
                // status is always present, because doInBackground puts it into the map before any
                // parsing.
                final ResultCode status = (ResultCode) response.get("status");
                if (status == ResultCode.OK) {
                    HudManager.dismissHud();
                    // A missing or unparsable "data" entry still leads to opening the peripheral;
                    // a parse failure is only printed.
                    if (response.containsKey("data")) {
                        try {
                            JSONObject data = (JSONObject) response.get("data");
                            ((PeripheralScanFragment) payload).peripheral.parseJson(data);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // The peripheral is opened through the admin screen reached via
                    // callbacks.owner, followed by a long success toast.
                    AdminSettingsFragment owner = ((PeripheralScanFragment) payload).callbacks.owner;
                    owner.openPeripheral(((PeripheralScanFragment) payload).peripheral, true);
                    DialogUtils.makeToast(owner.getActivity(), owner.getString(R.string.admin_peripheral_connect_success), Toast.LENGTH_LONG);
                } else {
                    FragmentActivity context = ((PeripheralScanFragment) payload).getActivity();
                    String text;
                    // Example: TimeOutError reads as "not found" and AccessDeniedError as a login
                    // or connection problem, while UndefinedError from a request that threw falls
                    // to the generic error.
                    if (status == ResultCode.TimeOutError) {
                        text = FenbevikUtils.getAppString(R.string.admin_peripheral_connect_error_not_found);
                    } else if (status == ResultCode.AccessDeniedError) {
                        text = FenbevikUtils.getAppString(R.string.err_login_or_connection);
                    } else if (status == ResultCode.AlreadyConnectedError) {
                        text = FenbevikUtils.getAppString(R.string.admin_peripheral_device_already_connected);
                    } else {
                        text = FenbevikUtils.getAppString(R.string.admin_peripheral_device_error);
                    }
                    HudManager.showErrorHud(context, text);
                    // The scan screen asks to finish after an error only when the peripheral is
                    // hidden.
                    if (((PeripheralScanFragment) payload).peripheral.hidden) {
                        ((PeripheralScanFragment) payload).onFinishRequested();
                    }
                }
                return;
            }
            case 12: {
                // The Integer unboxes either the -1 default or the HTTP code, and only exactly 200
                // counts as success.
                final int code = (Integer) result;
                HudManager.dismissHud();
                if (code == 200) {
                    DialogUtils.showOkDialog(((FactoryResetFinishFragment) payload).getActivity(), ((FactoryResetFinishFragment) payload).getString(R.string.reset_factory_reset_success));
                    BaseActivity activity = ((FactoryResetFinishFragment) payload).activity;
                    // go back until only the first back stack entry remains or navigation stops
                    for (boolean navigated = true; activity.fragmentManager.getBackStackEntryCount() > 1 && navigated; navigated = activity.navigateBack(-1)) {
                    }
                } else {
                    DialogUtils.showOkDialog(((FactoryResetFinishFragment) payload).getActivity(), ((FactoryResetFinishFragment) payload).getString(R.string.reset_factory_reset_fail));
                }
                return;
            }
            default: {
                StatusHolder res = (StatusHolder) result;
                HudManager.dismissHud();
                // res.count holds 200 from the success path; -1 from a request that threw, and
                // every other code, take the error path.
                if (res.count == HttpURLConnection.HTTP_OK) {
                    // The finish screen gets the email line, the token and the same deviceInfo,
                    // and kind 12 later sends these back to the device.
                    FactoryResetFinishFragment resetFragment = new FactoryResetFinishFragment();
                    resetFragment.emailAddress = res.detail;
                    resetFragment.savedEmail = res.label;
                    resetFragment.deviceInfo = ((FactoryResetProceedFragment) payload).deviceInfo;
                    ((FactoryResetProceedFragment) payload).showFragment(resetFragment);
                } else {
                    FragmentActivity activity = ((FactoryResetProceedFragment) payload).getActivity();
                    String message;
                    // Example: 408 gives the timeout text, 409 the Wi-Fi text and 423 the
                    // not-rebooted text, the last two with the device link filled in; -1 or 500
                    // give the generic failure.
                    if (res.count == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                        message = ((FactoryResetProceedFragment) payload).getString(R.string.reset_factory_reset_timeout);
                    } else if (res.count == HttpURLConnection.HTTP_CONFLICT) {
                        message = ((FactoryResetProceedFragment) payload).getString(R.string.reset_factory_reset_wifi, ((FactoryResetProceedFragment) payload).deviceInfo.getLink());
                    } else if (res.count == 423) {
                        message = ((FactoryResetProceedFragment) payload).getString(R.string.reset_factory_reset_not_rebooted, ((FactoryResetProceedFragment) payload).deviceInfo.getLink());
                    } else {
                        message = ((FactoryResetProceedFragment) payload).getString(R.string.reset_factory_reset_fail);
                    }
                    DialogUtils.showOkDialog(activity, message);
                }
                return;
            }
        }
    }

}
