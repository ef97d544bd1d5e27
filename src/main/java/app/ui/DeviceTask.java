/*
 * Runs one of several device and server operations off the UI thread and applies the outcome to
 * the screen that launched it. The taskType fixed by the constructor picks the branch in
 * onPreExecute, doInBackground and onPostExecute, so all three hooks must agree on which owner
 * class each type expects. owner holds the launching fragment, activity or context and is cast per
 * branch. result is shared between the hooks: it carries an input (a Transponder, a callback
 * handler, a Keycode built in onPreExecute) or an intermediate value such as a paid-until header.
 * doInBackground's return value then drives the dialogs, HUD messages and save-finishing calls.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.fenbevik.fenbevik.R;

import app.admin.BaseFragment;
import app.admin.keypad.CodeAddResult;
import app.admin.keypad.KeypadCodeCreateFragment;
import admin.ble.fob.BleFobDetailFragment;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NameValuePair;
import app.device.Version;
import app.dialog.HudManager;
import app.fragments.LiveFragment;
import app.fragments.Option;
import app.http.FromToScheduleEntry;
import app.messaging.Logger;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import app.util.AppUtils;
import app.util.ConnectionProbe;
import app.util.DialogUtils;
import app.util.FenbevikUtils;
import app.util.FobBondCallback;
import app.errors.ConnectException;
import fenbevik.transponder.TransponderCreateFragment;
import fenbevik.transponder.TransponderEditFragment;
import fenbevik.transponder.TransponderFragmentBase;
import net.digest.Encoding;

import de.solnotia.intercomlib.models.admin.CredentialType;
import de.solnotia.intercomlib.models.admin.Transponder;
import de.solnotia.intercomlib.models.admin.devicemodules.Keycode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw AsyncTask, so parameters and results are plain Objects and every branch casts them to the
 * type it expects.
 */
public final class DeviceTask extends AsyncTask {

    /**
     * AsyncTask runs onPreExecute, doInBackground and onPostExecute in that order, so a value
     * stored in result by one hook is seen by the next; owner's real class differs per taskType.
     */
    public final Object owner; public final int taskType; public Object result;

    /**
     * result starts null; used for types whose input arrives through params or is built in
     * onPreExecute. The caller must pass an owner whose class matches the casts in that type's
     * branches.
     */
    public DeviceTask(BaseFragment owner, int taskType) {
        super();
        this.owner = owner;
        this.taskType = taskType;
    }

    /**
     * Fixes type 0, the paid internet check for the fragment's account.
     */
    public DeviceTask(DeviceSettingsFragment owner){
        super();
        this.owner = owner;
        this.taskType = 0;
        result = null;
    }

    /**
     * The Transponder argument is kept in result, where the add and edit branches read it.
     */
    public DeviceTask(TransponderFragmentBase owner, Transponder deviceName, int taskType){
        super();
        this.taskType = taskType;
        this.result = deviceName;
        this.owner = owner;
    }

    /**
     * Fixes type 3; the handler kept in result supplies the BleFobDetailFragment that
     * onPostExecute updates.
     */
    public DeviceTask(Context owner, MultiCallbackHandler deviceName){
        super();
        this.taskType = 3;
        this.result = deviceName;
        this.owner = owner;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Return kinds per type: Boolean for 0 and 1, Option for 2, JSONObject or null for 3,
        // CodeAddResult for 4, Integer for 5 and Boolean for the default branch; onPostExecute
        // casts to the same kinds.
        switch (taskType) {

            case 0:
                DeviceSettingsFragment fragment = (DeviceSettingsFragment) owner;

                try {
                    // The URL is built from the selected device and the account's device secret.
                    URL accountApiLink = fragment.selectedDevice.buildAccountUrl(fragment.getAppContext(), fragment.account.getDeviceSecret());
                    HttpURLConnection requestCon = (HttpURLConnection) accountApiLink.openConnection();
                    // Both timeouts are 5000 ms, so a dead network fails after about five seconds
                    // per phase instead of hanging the task.
                    requestCon.setConnectTimeout(5000);
                    requestCon.setReadTimeout(5000);
                    requestCon.setRequestProperty("User-Agent", AppUtils.buildUserAgent(fragment.getAppContext()));

                    // Credentials found in the Authorization header are applied to the connection
                    String authHeader = requestCon.getHeaderField("Authorization");
                    // With no header the connection is used unchanged.
                    if (null != authHeader) {
                        String decodedHeader = new String(Encoding.base64Decode(authHeader));
                        // Only the first two colon-separated parts are used: decoded text "a:b:c"
                        // gives user "a" and password "b".
                        String[] user = decodedHeader.split(":");
                        if (user.length >= 2) {
                            FromToScheduleEntry credentials = new FromToScheduleEntry(user[0], user[1]);
                            requestCon = Logger.withAuth(requestCon, credentials);
                        } else {
                            // Decoded text with no colon still goes through Logger.withAuth, with
                            // null credentials.
                            requestCon = Logger.withAuth(requestCon, null);
                        }

                    }

                    // The probe gets the same 5000 ms limit, and the connection it returns
                    // replaces requestCon for all later calls.
                    ConnectionProbe probe = new ConnectionProbe(requestCon, 5000, "Internet-Function-check");
                    probe.start();
                    requestCon = probe.getConnection();

                    int responseCode = requestCon.getResponseCode();
                    // Only HTTP 200 yields a Boolean; any other code or any exception falls to
                    // break and returns null, which onPostExecute shows as a general check error.
                    if (responseCode == HttpURLConnection.HTTP_OK){

                        String paidWan = requestCon.getHeaderField("paidwan");
                        // Case-insensitive, so "TRUE" also counts; a missing header gives false.
                        // The paid-until text is kept in result for onPostExecute to parse.
                        if ("true".equalsIgnoreCase(paidWan)) {
                            this.result = requestCon.getHeaderField("paiduntil");
                            return true;
                        }
                        else {
                            return false;
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case 1: //WlanListActivity

                WlanListActivity innerOwner = (WlanListActivity) owner;

                try {
                    // Any exception clears result, so the Boolean below is false.
                    result = WlanListActivity.DEFAULT_MODE.scanNetwork(innerOwner.context, innerOwner.adminUser, innerOwner.adminPass, innerOwner.httpsSupported);
                    if (innerOwner.wlanList == null || innerOwner.wlanList.length() == 0) {
                        throw new IOException("No WLAN was read");
                    }
                } catch (Exception e) {
                    this.result = null;
                    e.printStackTrace();
                }

                // True only when result is non-null; the cast does not change the comparison.
                return (JSONObject) result != null;

            case 2: {
                BaseFragment frag = (LiveFragment) owner;
                // params[0] must be the IntercomDevice to refresh; it is also kept in result.
                IntercomDevice dev = (IntercomDevice) params[0];
                this.result = dev;

                IntercomRegistry registry = IntercomRegistry.getInstance();
                IntercomInfo existing = registry.getDeviceFor(dev);
                try {
                    DoorcomClient client = DoorcomClient.instance;
                    // Cloud recording is requested when the registry has no entry for the device
                    // yet or the existing entry allows it.
                    IntercomInfo info = client.fetchUser(((IntercomDevice) this.result).deviceId, ((IntercomDevice) this.result).password, existing, null == existing || existing.isCloudRecordingAllowed(), false, frag.context);
                    // A null reply leaves the registry untouched but still reports success below.
                    if (info != null) {
                        IntercomRegistry.getInstance().addDevice(frag.getAppContext(), info);
                    }
                } catch (ConnectException e) {
                    // Only ConnectException reports failure; every other exception is swallowed
                    // and still returns Option(true, null).
                    return new Option(false, e);
                } catch (Exception exp) {
                }

                return new Option(true, null);
            }

            case 3: // getFirmwareVersion
                Context context = (Context) owner;
                DoorcomClient client = DoorcomClient.instance;
                try {
                    // The timeout comes from app settings; the request uses a fixed path on the
                    // registry's server path and no device credentials.
                    int timeout = AppUtils.getConnectTimeout(context);
                    HttpURLConnection connection = client.openConnectionWithTimeout(null, null,
                            "/intercom/getblefirmware", timeout, context, IntercomRegistry.getInstance().getServerPath(), 5, true);
                    int response = connection.getResponseCode();
                    // A non-200 reply or a body that is not JSON returns null, which onPostExecute
                    // reports as a failed firmware check.
                    if ( response == 200) {
                        String responseBody = DoorcomClient.readBody(connection);
                        return new JSONObject(responseBody);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                return null;
            case 4: // ADD keypad code
                // Starts as DEVICE_ERROR so an IOException returns that value.
                CodeAddResult addResult = CodeAddResult.DEVICE_ERROR;
                KeypadCodeCreateFragment fragment1 = (KeypadCodeCreateFragment) owner;
                try {
                    DoorcomClient client1 = DoorcomClient.instance;

                    // Request parameters: action "add" and c set to the code of the Keycode filled
                    // in onPreExecute.
                    ArrayList list = new ArrayList();
                    list.add(new NameValuePair("action", "add"));
                    list.add(new NameValuePair("c",((Keycode)this.result).code));

                    addResult = client1.sendKeypadRequest(
                            fragment1.controller.device,
                            fragment1.controller.info,
                            fragment1.getActivity(),
                            (Keycode)this.result,
                            list);
                    // On a demo account an OK answer is turned into DEVICE_ERROR, so the UI never
                    // treats the code as saved.
                    if ((CodeAddResult.OK == addResult) && fragment1.controller.info.isDemoAccount()) {
                        addResult = CodeAddResult.DEVICE_ERROR;
                    }
                } catch (IOException e) {}
                return addResult;

            case 5: // ADD Transponder

                // 500 is the failure default; onPostExecute treats 200 as success, 507 as a
                // reached limit and anything else as a retry error.
                int code = 500;
                TransponderCreateFragment fragment2 = (TransponderCreateFragment) owner;
                try {
                    DoorcomClient doorcomClient = fragment2.model;
                    CredentialType credentialType = fragment2.credentialType;
                    Transponder transponder = (Transponder)this.result;
                    int useraddcode = doorcomClient.addKeypadUser(credentialType, transponder, fragment2.controller.device, fragment2.controller.info, fragment2.getActivity());
                    code = useraddcode;
                    // A demo account turns a 200 into 500, so nothing is saved locally.
                    if (useraddcode == 200 && fragment2.controller.info.isDemoAccount()) {
                        code = 500;
                    }
                } catch (IOException e2) {
                    code = 500;
                    e2.printStackTrace();
                }
                return code;

            // Handles type 6 and any type not listed above; as for adds, a demo account turns
            // success into failure.
            default: // EDIT Transponder
                boolean editResult = false;
                TransponderEditFragment fragment3 = (TransponderEditFragment) owner;
                try {
                    DoorcomClient client4 = fragment3.model;
                    CredentialType credentialType2 =  fragment3.credentialType;
                    Transponder transponder2 = (Transponder)this.result;
                    boolean edituserresult = client4.editKeypadUser(credentialType2, transponder2, fragment3.controller.device, fragment3.controller.info, fragment3.getActivity());
                    editResult = edituserresult;
                    if (edituserresult && fragment3.controller.info.isDemoAccount()) {
                        editResult = false;
                    }
                } catch (IOException e3) {
                    editResult = false;
                }
                return editResult;
        }
        // Reached only from type 0 when the check returned no Boolean.
        return null;
    }

    @Override
    public final void onPostExecute(Object o) {
        switch (taskType) {
            case 0:
                // May be null when the background check failed.
                Boolean internetcheckresult = (Boolean) o;

                // A cancelled task changes nothing on screen.
                if (!isCancelled()) {
                    DeviceSettingsFragment mFragment = (DeviceSettingsFragment) owner;
                    if (internetcheckresult != null) {
                        if (internetcheckresult.booleanValue()) {

                            // An unparsable or missing paid-until value gives a null date.
                            Long paidUntil = Logger.parseTimestamp((String) this.result, null);
                            mFragment.account.internetAboUntil = paidUntil != null ? new Date(paidUntil.longValue()) : null;
                            // The updated account is written back to the registry before the
                            // notification views are refreshed from it.
                            IntercomRegistry.getInstance().addDevice(mFragment.context, mFragment.account);
                            mFragment.refreshNotificationViews();
                            if (mFragment.account.internetAboUntil != null) {
                                // Pattern gives day, month and four-digit year joined by dots.
                                SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                                String formatTime = String.format(mFragment.getResources().getString(R.string.cfg_field_until), new Object[]{format.format(mFragment.account.internetAboUntil)});
                                mFragment.internetCheckDescription.setText(formatTime);
                            }
                            SimpleDateFormat format2 = new SimpleDateFormat("dd.MM.yyyy");
                            DialogUtils.showOkDialog(mFragment.context, String.format(mFragment.context.getString(R.string.inet_func_validuntil), new Object[]{format2.format(mFragment.account.internetAboUntil)}));
                            return;
                        }
                       // The default denial message is replaced by the first brand check that
                       // matches, tested in this order.
                       int msgResId = R.string.err_inetdenied_dob;
                        if (AppUtils.isMyIntercomBrand()) {
                            msgResId = R.string.err_inetdenied_myi;
                        } else if (AppUtils.isIndoorStationBrand()) {
                            msgResId = R.string.err_inetdenied_ids;
                        } else if (AppUtils.isTcBehnkeBrand()) {
                            msgResId = R.string.err_inetdenied_tcb;
                        }
                        DialogUtils.showOkDialogRes(msgResId, mFragment.context);
                        return;
                    }
                    // Null result: the request failed, timed out or answered with a code other
                    // than 200.
                    DialogUtils.showOkDialogRes(R.string.inet_error_check_please, mFragment.context);
                    return;
                }
                return;

            case 1:
                // Type 1's background branch always returns a Boolean, so unboxing cannot meet
                // null.
                boolean wlanfetched = (Boolean)o;
                // Removes the spinner shown in onPreExecute whether the scan worked or not.
                HudManager.dismissHud();

                WlanListActivity wlanListActivity = (WlanListActivity)owner;

                if (wlanfetched) {
                    // The scan result is copied into the activity before parsing, and the adapter
                    // is refreshed after parsing.
                    wlanListActivity.wlanList = (JSONObject) result;
                    wlanListActivity.parseWlanList();
                    wlanListActivity.adapter.notifyDataSetChanged();
                } else {
                    HudManager.showErrorHud(wlanListActivity.context, (wlanListActivity.context.getResources().getString(R.string.config_wifisetupfail)));
                }
                break;
            case 2:
                Option opt = (Option) o;
                // The success flag is read but no UI change follows for type 2.
                if (!isCancelled()) {
                    boolean success = opt.enabled;
                }
                break;

            case 3:
                JSONObject response = (JSONObject) o;
                // Handler from the type-3 constructor; if it is null nothing happens.
                MultiCallbackHandler pd = (MultiCallbackHandler)result;
                if ( pd!= null ) {
                    BleFobDetailFragment fragment = ((BleFobDetailFragment) pd.target);
                    if ( response!=null) {

                        Version serverVersion = null;
                        try {
                            // A missing BLEFob object or version leaves serverVersion null, and it
                            // is passed on as is.
                            serverVersion = Version.parse( response.getJSONObject("BLEFob").getString("version"));
                        } catch ( Exception e){
                            e.printStackTrace();
                        }
                        // When the fob's version is unknown (null or Version.EMPTY), the fob is
                        // connected first and FirmwareCallback receives the server version and
                        // full response to continue.
                        if ( fragment.fob.connection == null || fragment.fob.connection.equals(Version.EMPTY) ) {
                            // Fob firmware version unknown yet: connect to the fob first
                            fragment.firmwareUpdater.connect( fragment.fob, false, false, false, new FobBondCallback(fragment.firmwareUpdater, fragment.fob, false, new FirmwareCallback(fragment, serverVersion, response, 6)), null);
                        }
                        else {
                            String url = null;
                            try {
                                // A missing url leaves it null; showFirmwareUpdate still receives
                                // the server version.
                                url = response.getJSONObject("BLEFob").getString("url");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            fragment.showFirmwareUpdate(serverVersion, url);
                        }
                    }
                    else {
                        // Null response: the firmware request failed or returned invalid JSON.
                        HudManager.showErrorHud(fragment.context, fragment.getString(R.string.admin_configure_doorcom_ble_fob_firmware_update_failed));
                    }
                }
                break;
            case 4: // keypad user add

                CodeAddResult addResult = (CodeAddResult) o;
                // On success: dismiss the spinner, store the keycode if the access item is one,
                // update the controller's list, clear the change flag, then continue the save
                // flow.
                if (addResult == CodeAddResult.OK){
                    HudManager.dismissHud();
                    if ( ((KeypadCodeCreateFragment)owner).accessItem instanceof Keycode ) {
                        ((KeypadCodeCreateFragment) owner).saveKeycode((Keycode) ((KeypadCodeCreateFragment) owner).accessItem);
                    }
                    ((KeypadCodeCreateFragment) owner).controller.updateAccessItem(
                            ((KeypadCodeCreateFragment) owner).module,
                            null,
                            ((KeypadCodeCreateFragment) owner).accessItem,
                            ((KeypadCodeCreateFragment) owner).accessItems);
                    ((KeypadCodeCreateFragment) owner).setChanges(false);
                    KeypadCodeCreateFragment.continueSave((KeypadCodeCreateFragment) owner);
                }
                else if (addResult == CodeAddResult.MAX_REACHED_RING) {
                    HudManager.showErrorHud(((KeypadCodeCreateFragment) owner).getActivity(), FenbevikUtils.getAppString(R.string.admin_configure_doorcom_keypadsettings_status_reached_maxringcodes));
                } else if (addResult == CodeAddResult.MAX_REACHED_CODES) {
                    HudManager.showErrorHud(((KeypadCodeCreateFragment) owner).getActivity(), FenbevikUtils.getAppString(R.string.admin_configure_doorcom_keypadsettings_status_reached_maxcodes));
                } else if (addResult == CodeAddResult.CODE_NOT_UNIQUE) {
                    HudManager.showErrorHud(((KeypadCodeCreateFragment) owner).getActivity(), FenbevikUtils.getAppString(R.string.admin_configure_doorcom_keypadsettings_code_uniqueness));
                } else {
                    HudManager.showErrorHud(((KeypadCodeCreateFragment) owner).getActivity(), FenbevikUtils.getAppString(R.string.admin_configure_doorcom_keypadsettings_status_servererror));
                }
                break;

            case 5: // Add transponder

                int edituserreturnCode = (Integer) o;
                // Success: the transponder is validated and handed to the controller before the
                // change flag is cleared and the screen finishes.
                if (edituserreturnCode == 200) {
                    HudManager.dismissHud();
                    ((TransponderCreateFragment) owner).validateAndFill(((TransponderCreateFragment) owner).transponder);
                    ((TransponderCreateFragment) owner).controller.onTransponderAdded(((TransponderCreateFragment) owner).credentialType, ((TransponderCreateFragment) owner).transponder);
                    ((TransponderCreateFragment) owner).setChanges(false);
                    TransponderCreateFragment.finishAfterSave((TransponderCreateFragment) owner);
                } else if (edituserreturnCode == 507) {
                    HudManager.showErrorHud(((TransponderCreateFragment) owner).getActivity(), ((TransponderCreateFragment) owner).getString(R.string.common_maximum_reached, new Object[]{((TransponderCreateFragment) owner).getString(R.string.common_transponder)}));
                } else {
                    HudManager.showErrorHud(((TransponderCreateFragment) owner).getActivity(), FenbevikUtils.getAppString(R.string.err_save_retry));
                }

                break;

            default:  // Edit transponder

                boolean edituserreturn = (Boolean) o;
                // False covers both device failure and demo accounts.
                if (edituserreturn == false) {

                    HudManager.showErrorHud(((TransponderEditFragment) owner).getActivity(), FenbevikUtils.getAppString(R.string.err_save_retry));

                } else {
                    ((TransponderEditFragment) owner).setChanges(false);
                    HudManager.dismissHud();
                    ((TransponderEditFragment) owner).validateAndFill(((TransponderEditFragment) owner).transponder);
                    ((TransponderEditFragment) owner).controller.onTransponderUpdated(((TransponderEditFragment) owner).credentialType, ((TransponderEditFragment) owner).transponder);
                    TransponderEditFragment.finishAfterSave((TransponderEditFragment) owner);

                }
                break;

        }
    }


    @Override
    public void onPreExecute() {
        // Only types 1, 4, 5 and 6 show a spinner; onPostExecute dismisses it for type 1 always
        // and for 4 to 6 only on success, otherwise showing an error HUD.
        switch (taskType) {
            case 1:
                WlanListActivity activity = (WlanListActivity)owner;
                HudManager.showSpinnerHud(activity.context, activity.getString(R.string.common_process_load_pending));
                break;
            case 3:
                super.onPreExecute();
                  break;
            case 4: // keypad user add pre
                KeypadCodeCreateFragment fragment = (KeypadCodeCreateFragment)owner;
                HudManager.showSpinnerHud(fragment.getActivity(), FenbevikUtils.getAppString(R.string.common_process_save_pending));
                // The form is copied into a new Keycode here on the UI thread, so doInBackground
                // reads the code from result and not from the views.
                this.result = new Keycode();
                fragment.saveKeycode((Keycode)this.result);
                break;

            case 5: // Add transponder pre

                HudManager.showSpinnerHud(((TransponderCreateFragment)this.owner).getActivity(), FenbevikUtils.getAppString(R.string.common_process_save_pending));
                break;

            case 6: // Edit transponder pre

                HudManager.showSpinnerHud(((TransponderEditFragment)this.owner).getActivity(), FenbevikUtils.getAppString(R.string.common_process_save_pending));
                break;

            default:
                super.onPreExecute();
                break;
        }
    }
}
