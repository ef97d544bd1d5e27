/*
 * Runs one of six request kinds as an AsyncTask, chosen by taskType: onPreExecute shows a spinner
 * HUD, doInBackground does the network or storage work, and onPostExecute mostly dismisses the HUD
 * and hands the result to the UI. The untyped fields value, extra, argument and owner carry
 * different objects per task type. They are set by the matching constructor or, with the int-only
 * constructor, by the caller before execution. All three phases cast them back by the same
 * convention, so a mismatched assignment fails with a ClassCastException. Most branches catch
 * their exceptions and return null or false, which onPostExecute maps to an error message or a
 * fallback.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.fenbevik.fenbevik.R;

import app.admin2.AdminSimSettingsFragment;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NameValuePair;
import app.device.TimeZoneData;
import app.dialog.HudManager;
import app.fenbevik.core.ConfirmClickListener;
import app.fenbevik.core.SmartlockAction;
import app.fenbevik.core.SmartlockListController;
import app.enroll.OnCompletedListener;
import app.installation.Action;
import app.model.DoorcomClient;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.FenbevikUtils;
import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.models.admin.SimInfo;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configurable class for asynchronous requests and background work.
 *
 */
public final class RequestTask extends AsyncTask<Void, Void, Object> {

    /** Task type for timezone list request. */
    static final int TIMEZONE_TASK = 0;
    /** Task type for intercom update request. */
    static final int FIRMWARE_UPDATE_TASK = 1;
    /** Task type for saving images to gallery in a different thread. */
    static final int SAVE_IMAGE_TASK = 2;
    /** Task type for saving SIM settings. */
    static final int SAVE_SIM_SETTINGS = 3;
    /** Load smartlock configuration. */
    static final int SMARTLOCK_TASK_LOAD_CONFIG = 4;
    /** Fetch smartlock tokens. */
    static final int SMARTLOCK_TASK_FETCH_TOKENS = 5;

    /**
     * One of the constants above and the switch key in all three phases; any unmatched value gets
     * no HUD and is handled as SMARTLOCK_TASK_FETCH_TOKENS in doInBackground and onPostExecute.
     */
    public final int taskType;

    /**
     * Input parameter objects; their meaning depends on the task type.
     */
    public Object value, extra, argument, owner;

    /**
     * Constructor for tasks whose parameters are assigned afterwards.
     * @param taskType task type
     */
    public RequestTask(int taskType) {
        // Only this constructor can create TIMEZONE_TASK and SAVE_IMAGE_TASK. For the timezone
        // task the caller sets owner to a Context, value to an IntercomDevice, extra to an
        // IntercomInfo and optionally argument to a FirewallSettingsCallbacks. For the image task
        // it sets owner to a Context, argument to the Bitmap, value to the String passed to
        // saveImageToGallery and optionally extra to an Action.
        this.taskType = taskType;
    }

    /**
     * Constructor for firmware update.
     *
     * @param mBaseContext for Hud operations
     * @param host device host
     * @param password device password
     * @param callback on request completed
     */
    public RequestTask(Context mBaseContext, String host, String password,
                       OnCompletedListener callback) {
        // argument holds the host and value the password, matching the order in which
        // doInBackground passes them to openSimpleConnection.
        taskType = FIRMWARE_UPDATE_TASK;
        owner = mBaseContext;
        argument = host;
        value = password;
        extra = callback;
    }

    /**
     * Constructor for LTE settings.
     *
     * @param fragment fragment to access resources
     * @param pin pin number
     * @param newPin new pin number, null to not change
     * @param puk SIM puk
     */
    public RequestTask(AdminSimSettingsFragment fragment, String pin, String newPin, String puk) {
        // value holds the new PIN and extra the PUK; doInBackground sends the PUK only when newPin
        // is null.
        taskType = SAVE_SIM_SETTINGS;
        owner = fragment;
        this.argument = pin;
        this.value = newPin;
        this.extra = puk;
    }

    /**
     * Constructor for SMARTLOCK_TASK_LOAD_CONFIG.
     * @param controller controller
     * @param activity current activity
     */
    public RequestTask(SmartlockListController controller, MainContainerActivity activity) {
        // argument (the ApiSmartlock) and value (the IntercomDevice) are left unset and must be
        // assigned before execution, since doInBackground reads the smartlock's id and
        // onPostExecute uses the smartlock.
        taskType = SMARTLOCK_TASK_LOAD_CONFIG;
        owner = controller;
        extra = activity;
    }

    /**
     * Constructor for SMARTLOCK_TASK_FETCH_TOKENS.
     * @param smartlock smartlock object
     * @param secret secret
     * @param context activity context
     * @param owner calling object to accept result of type String
     */
    public RequestTask(ApiSmartlock smartlock, String secret, Context context, SmartlockAction owner) {
        taskType = SMARTLOCK_TASK_FETCH_TOKENS;
        argument = smartlock;
        value = secret;
        // Held weakly, so get() may return null once the context is gone, both for the HUD and for
        // the connection timeout.
        extra = new WeakReference<>(context);
        this.owner = owner;
    }

    @Override
    public void onPreExecute() {
        // Each type shows a loading or saving spinner on the context it carries; SAVE_IMAGE_TASK
        // and unmatched types show none.
        switch (taskType) {
            case TIMEZONE_TASK:
                HudManager.showSpinnerHud((Context) owner, FenbevikUtils
                        .getAppString(R.string.common_process_load_pending));
                break;
            case FIRMWARE_UPDATE_TASK:
                HudManager.showSpinnerHud((Context) owner,
                        ((Context)owner).getString(R.string.common_process_load_pending));
                break;
            case SAVE_SIM_SETTINGS:
                HudManager.showSpinnerHud(((AdminSimSettingsFragment) owner).context,
                    FenbevikUtils.getAppString(R.string.common_process_save_pending));
                break;
            case SMARTLOCK_TASK_LOAD_CONFIG:
                HudManager.showSpinnerHud(((SmartlockListController) owner).context,
                        FenbevikUtils.getAppString(R.string.common_process_load_pending));
                break;
            case SMARTLOCK_TASK_FETCH_TOKENS:
                HudManager.showSpinnerHud(((WeakReference<Context>) extra).get(),
                        FenbevikUtils.getAppString(R.string.common_process_load_pending));
                break;
            default:
                super.onPreExecute();
        }
    }

    @Override
    public final Object doInBackground(Void[] params) {
        // Stays null when a branch fails before assigning it; only the firmware and image branches
        // set false explicitly.
        Object result = null;
        IntercomDevice device;

        switch (taskType) {
            case TIMEZONE_TASK:
                JSONArray arr = null;
                try {
                    device = (IntercomDevice)value;
                    HttpURLConnection httpconn = BaseDeviceFragment.defaultMode.openSimpleConnection(1, (Context) owner,
                            device.deviceId, device.password,
                            "/local/Doorcom/config.cgi?action=listtimezone", ((IntercomInfo)extra).isCloudRecordingAllowed());
                    // The body must parse as a JSON array; IO or parse errors are logged and leave
                    // the result null, which onPostExecute hands on to TimeZoneData.parseNames.
                    arr = new JSONArray(DoorcomClient.readBody(httpconn));
                    result = arr;
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                break;
            case FIRMWARE_UPDATE_TASK:
                try {
                    HttpURLConnection httpconn = DoorcomClient.instance.openSimpleConnection(5, (Context) owner, (String) argument,
                            (String) value, "/info/firmware?action=update", true);
                    // Success means exactly HTTP 200; any other status or any exception gives
                    // false, so this branch always returns a Boolean.
                    result = httpconn.getResponseCode() == HttpURLConnection.HTTP_OK;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
                break;
            case SAVE_IMAGE_TASK:
                try {
                    // Any exception while saving turns into false, so onPostExecute always
                    // receives a Boolean for this type.
                    result = AppUtils.saveImageToGallery((Context) owner, (Bitmap) argument, (String) value);
                } catch (Exception e) {
                    result = false;
                }
                break;
            case SAVE_SIM_SETTINGS:
                AdminSimSettingsFragment f = (AdminSimSettingsFragment) owner;
                FragmentActivity activity = f.getActivity();
                ArrayList<NameValuePair> fields = new ArrayList<>();
                fields.add(new NameValuePair("action", "updatelte"));
                fields.add(new NameValuePair("pin", (String) this.argument));
                // A new PIN takes precedence: with both value and extra set, only new-pin is sent
                // and the PUK is dropped, and with neither only action and pin are sent.
                if (this.value != null) {
                    fields.add(new NameValuePair("new-pin", (String) this.value));
                } else if (this.extra != null) {
                    fields.add(new NameValuePair("puk", (String) this.extra));
                }
                // The result is expected to be a SimInfo, or null on failure, which
                // onPostExecute turns into an error HUD.
                result = f.model.fetchNetworkSettings(f.controller.device, f.controller.info, activity,
                        f.sim, fields);
                break;
            case SMARTLOCK_TASK_LOAD_CONFIG:
                SmartlockListController controller = (SmartlockListController) owner;
                try {
                    // onPostExecute treats this result as a byte array; an IOException leaves it
                    // null.
                    result = DoorcomClient.instance.fetchSmartLockConfig(controller.context, controller.account,
                            (IntercomDevice) value, ((ApiSmartlock) argument).id);
                } catch (IOException e) {
                    // A failed request leaves the result null, which onPostExecute answers with
                    // the auth URL.
                    e.printStackTrace();
                }
                break;
            default:
                // buildTokenUrl returns a full URL, which is split into host and path plus query
                // for openConnectionWithTimeout; the body is read only on HTTP 200, so any other
                // status or an IOException leaves the result null.
                ApiSmartlock smartlock = (ApiSmartlock) argument;
                String secret = (String) value;
                Context context = ((WeakReference<Context>) extra).get();
                final DoorcomClient model = DoorcomClient.instance;
                try {
                    final String url = smartlock.buildTokenUrl(secret);
                    URL urlObj = new URL(url);
                    HttpURLConnection connection = model.openConnectionWithTimeout(null, null,
                            urlObj.getPath() + "?" + urlObj.getQuery(), AppUtils.getConnectTimeout(context),
                            context, urlObj.getHost(), 5, true);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        result = DoorcomClient.readBody(connection);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return result;
    }

    @Override
    public final void onPostExecute(final Object result) {
        boolean success;
        final byte[] res;
        Context context;
        switch (taskType) {
            case TIMEZONE_TASK:
                // After a failed request this is null, and it is passed unchanged to parseNames.
                JSONArray jData = (JSONArray) result;
                super.onPostExecute(result);
                HudManager.dismissHud();
                // Without the callbacks object only the HUD is dismissed. Otherwise the parsed
                // names are stored on the IntercomInfo in extra, creating its TimeZoneData first
                // if absent, before the picker opens.
                if (argument != null) {
                    IntercomInfo info = (IntercomInfo) extra;
                    if (info.timeZone == null) {
                        info.timeZone = new TimeZoneData();
                    }
                    info.timeZone.names = TimeZoneData.parseNames(jData);
                    IntercomDevice device = AdminSettingsFragment.sharedDevice;
                    ((FirewallSettingsCallbacks) argument).owner.showTimezonePicker();
                }
                break;
            case FIRMWARE_UPDATE_TASK:
                // Unboxing does not hit null because doInBackground always stores a Boolean for
                // this type; the OnCompletedListener in extra runs only on success.
                success = (Boolean) result;
                HudManager.dismissHud();
                context = (Context) owner;
                if (success) {
                    DialogUtils.showOkDialog(context, context.getString(R.string.admin_force_fw_update_started));
                    ((OnCompletedListener)extra).onCompleted();
                } else {
                    HudManager.showErrorHud(context, context.getString(R.string.admin_force_fw_update_failed));
                }
                break;
            case SAVE_IMAGE_TASK:
                // With no Action nothing happens. Otherwise the Action's first is a Bitmap added
                // to cacheBitmaps whether or not saving succeeded, and its second is the
                // ArchiveFragment whose activity shows the toast.
                Action action = (Action) extra;
                if (action != null) {
                    success = (Boolean) result;
                    ArchiveFragment fragment = (ArchiveFragment) action.second;
                    fragment.cacheBitmaps.add((Bitmap) action.first);
                    DialogUtils.showShortToastRes(fragment.getActivity(),
                            success ? R.string.save_image_ok : R.string.save_image_err);
                }
                break;
            case SAVE_SIM_SETTINGS:
                SimInfo sim = (SimInfo) result;
                HudManager.dismissHud();
                final AdminSimSettingsFragment fragment = (AdminSimSettingsFragment) owner;
                if (sim != null) {
                    // A copy of the returned SimInfo becomes the cached settings and, when a
                    // presenter exists, also its owner's SIM settings; updateViews and reload run
                    // after both success and failure.
                    fragment.cachedSim = new SimInfo(sim);
                    if (fragment.presenter != null) {
                        fragment.presenter.owner.settings.simSettings = fragment.cachedSim;
                    }
                } else {
                    HudManager.showErrorHud(fragment.context,
                            FenbevikUtils.getAppString(R.string.err_save_retry));
                }
                fragment.updateViews();
                AdminSimSettingsFragment.reload(fragment);
                break;
            case SMARTLOCK_TASK_LOAD_CONFIG:
                // A null result skips the import checks and falls through to openAuthUrl at the
                // end of this case.
                res = (byte[]) result;
                HudManager.dismissHud();
                final MainContainerActivity activity = (MainContainerActivity) extra;
                final SmartlockListController owner = (SmartlockListController) this.owner;
                if (res != null) {
                    // Without a sync password the user is asked to confirm the import, and the
                    // dialog listeners take over from here, so openAuthUrl is not called.
                    if (((ApiSmartlock) argument).syncPassword == null || ((ApiSmartlock) argument).syncPassword.isEmpty()) {
                        DialogUtils.showConfirmDialog(owner.context,
                                FenbevikUtils.getAppString(R.string.smartlock_import_question), ((ApiSmartlock) argument).getDisplayName(),
                                new DialogClickListener2(this, res, 11), new ConfirmClickListener(this));
                        break;
                    } else {
                        // With a sync password the config is decrypted and parsed as a token
                        // response; only a successful parse ends the case, while a failed
                        // decryption or rejected token falls through to openAuthUrl.
                        final String pass = ((ApiSmartlock) argument).syncPassword;
                        JSONObject decryptedObj = owner.decryptJson(pass, res);
                        if (decryptedObj != null) {
                            if (((ApiSmartlock) argument).parseTokenResponse(decryptedObj.toString())) {
                                break;
                            }
                        }
                    }
                }
                owner.openAuthUrl((ApiSmartlock) this.argument, activity, true);
                break;
            default:
                // The token body, or null on failure, goes to the SmartlockAction owner when one
                // was given; the HUD is dismissed after the handler runs.
                super.onPostExecute(result);
                if (this.owner != null) {
                    ((SmartlockAction) this.owner).handleResult((String) result);
                }
                HudManager.dismissHud();
                break;
        }
    }

}
