/*
 * One task class runs three jobs, chosen by the mode given to the constructor. Mode 0 fetches a
 * model description for the selected manufacturer and model, turns its pages into slider pages and
 * opens a WelveVelSliderFragment. Mode 1 saves the WelveVel selection, reloads the user list and
 * refreshes an AdminSettingsFragment. Any other mode triggers a relay for a geofence event and
 * reports the outcome as a notification. The untyped fields model, target and manufacturer are
 * cast to different types in each mode, so the caller must fill them with the matching objects
 * before execute.
 */
package app.enroll;

import app.ui.BaseDeviceFragment;
import app.ui.AdminSettingsFragment;
import app.ui.DialogClickListener3;
import welvevel.WelveVelSliderFragment;
import app.util.DialogUtils;
import app.util.FenbevikUtils;
import app.util.StringUtils;
import app.dialog.HudManager;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NameValuePair;
import app.device.RelayOption;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import app.result.ResultCode;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.C2DMLibReceiver;
import de.solnotia.intercomlib.models.admin.DeviceModel;
import de.solnotia.intercomlib.models.admin.SliderPage;
import de.solnotia.intercomlib.models.admin.Manufacturer;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/******* ASYNC TASK TO LOAD EXTERNAL INTERCOM DETAILS FROM SERVER ****************/
public final class ConfigTask extends AsyncTask<Void, Void, Object> {
    /**
     * 0 loads model info, 1 saves the selection, and any other value triggers a relay; the value
     * is fixed at construction.
     */
    public final int mode;
    /**
     * Holds a DeviceModel in modes 0 and 1 and a RelayModel in the relay mode; it is cast without
     * any type check.
     */
    public Object model;
    /**
     * A BaseDeviceFragment in mode 0, an AdminSettingsFragment in mode 1 (onPostExecute casts it
     * that way) and an IntercomRegistry in the relay mode.
     */
    public Object target;
    /**
     * A Manufacturer in modes 0 and 1. In the relay mode it is a Peripheral or null, and null
     * selects the openDoor path.
     */
    public Object manufacturer;

    /**
     * context, device and settings are public and never set by the constructor; mode 0 reads
     * settings on the background thread, so all three must be assigned before execute.
     */
    public Context context;
    public IntercomDevice device;
    public IntercomInfo settings;

    /**
     * Handed from loadUsers on the background thread to onPostExecute in mode 1; only one of this
     * list and fetchError ends up set.
     */
    private ArrayList fetchedUsers;
    /**
     * Keeps a failure from the user fetch so that it can be rethrown on the UI thread, where the
     * configuration-failed dialog is shown.
     */
    private Exception fetchError;

    public ConfigTask(int mode) {
        this.mode = mode;
    }

    // pre execute
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void onPreExecute() {
        // Only modes 0 and 1 show a spinner; the relay mode starts without any UI.
        switch (mode) {
            case 0:
                // show loading indicator
                String infoMessage = FenbevikUtils.getAppString(R.string.common_process_load_pending);
                HudManager.showSpinnerHud(context, infoMessage);
                break;
            case 1:
                try {
                    // The save message is looked up by key. If that lookup throws, the error is
                    // printed and no spinner appears, but the task still runs.
                    String message = StringUtils.getStringByKey(context, "admin_external_intercom_save");
                    HudManager.showSpinnerHud(context, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                super.onPreExecute();
                break;
        }
    }

    // background thead
    // -----------------------------------------------------------------------------------------------------------------


    @Override
    public final Object doInBackground(Void[] voids) {
        switch (mode) {
            case 0: {
                JSONObject result = null;

                // The language code of the default locale, for example "de", is sent as the lang
                // parameter.
                String lang = Locale.getDefault().getLanguage();
                // deviceId and password stay null, so both host requests go out without device
                // credentials.
                String deviceId = null;
                String password = null;

                final DoorcomClient doorcomClient = DoorcomClient.instance;
                final Context appContext = context;
                final Manufacturer initSelectedManufacturer = (Manufacturer) manufacturer;
                final DeviceModel initSelectedModel = (DeviceModel) model;
                final IntercomInfo deviceInfo = settings;

                String path = "/web-interface/d3x/";
                final String queryVal = lang;
                final String macVal = deviceInfo.getMacAddress();
                final String macKey = "mac";
                final String typeKey = "intercom_type";

                // build query parameters
                List<NameValuePair> queryList = new ArrayList<NameValuePair>();
                // The query carries the action, the manufacturer and model ids and the language,
                // plus the intercom's MAC, short id, class and type id; appendQuery then adds
                // these pairs to the path.
                queryList.add(new NameValuePair("action", "get_model_info"));
                queryList.add(new NameValuePair("manufacturer_id", initSelectedManufacturer.manufacturerId));
                queryList.add(new NameValuePair("model_id", initSelectedModel.modelId));
                queryList.add(new NameValuePair("lang", queryVal));

                queryList.add(new NameValuePair(macKey, macVal));
                queryList.add(new NameValuePair("intercom_id", deviceInfo.shortId));
                queryList.add(new NameValuePair(typeKey, deviceInfo.intercomClass));
                queryList.add(new NameValuePair("intercom_type_id", String.valueOf(deviceInfo.intercomTypeId)));

                // append query parameters
                path = DoorcomClient.appendQuery(path, queryList);

                // open connection
                HttpURLConnection connection = null;

                // open a connection to load the model info
                try {
                    // If this call throws, the error is printed and connection stays null. The
                    // response check and the fallback are then both skipped, and the method
                    // returns null.
                    connection = doorcomClient.connectWithHost(deviceId, password, path, 10 * 1000, 10 * 1000, appContext, "www.primary-host.example", 5, false, null);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (connection != null) {
                        // Only HTTP 200 is parsed. Any other status from the primary host leads to
                        // exactly one retry, with the same path and settings, against the fallback
                        // host.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            final String jsonString = DoorcomClient.readBody(connection);
                            // The body is trimmed before parsing; a malformed body throws into the
                            // catch below and leaves result null.
                            result = new JSONObject(jsonString.trim());
                        } else {
                            // retry on the fallback host
                            final String path1 = path;
                            connection = doorcomClient.connectWithHost(deviceId, password, path1, 10 * 1000, 10 * 1000, appContext, "www.fallback-host.example", 5, false, null);
                            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                final String jsonString = DoorcomClient.readBody(connection);
                                result = new JSONObject(jsonString);
                            }
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }

                // A null result makes onPostExecute show the URL error dialog.
                return result;
            }

            case 1: {
                try {
                    final DoorcomClient requestClient = DoorcomClient.instance;
                    final Context appContext = context;
                    final IntercomDevice communicatorDevice = device;
                    final IntercomInfo deviceInfo = settings;
                    final Manufacturer manufacturer = (Manufacturer) this.manufacturer;
                    final DeviceModel model = (DeviceModel) this.model;

                    // The save result is checked with Boolean.TRUE.equals, so a null or false
                    // answer skips the user reload. The reload happens here, on the background
                    // thread, and only when target is an AdminSettingsFragment.
                    final Boolean success = requestClient.saveWelveVel(appContext, communicatorDevice, deviceInfo, manufacturer, model);
                    if (Boolean.TRUE.equals(success) && target instanceof AdminSettingsFragment) {
                        loadUsers((AdminSettingsFragment) target);
                    }
                    return success;

                } catch (final Exception e) {
                    e.printStackTrace();
                    // Any exception in the save becomes false. loadUsers catches its own errors,
                    // so a failed user fetch never turns a successful save into false.
                    return false;
                }
            }
            default: {
                // In this mode manufacturer holds a Peripheral, or null, and target holds the
                // IntercomRegistry that supplies the active device.
                final Peripheral peripheral = (Peripheral) manufacturer;
                final IntercomRegistry requestRegistry = (IntercomRegistry) target;

                boolean success = false;

                // Without a peripheral, the door is opened through the active peripheral's
                // openDoor with the relay id, output1TriggerTime and the relay options, tagged
                // with the event "geofencing". Only an HTTP 200 answer counts as success.
                if (peripheral == null) {
                    // wifibell open door call
                    final IntercomInfo deviceInfo = requestRegistry.getActiveDevice(true);
                    final IntercomDevice communicatorDevice = requestRegistry.getActivePeripheral();
                    final Context appContext = context;
                    final RelayModel relay = (RelayModel) model;
                    final IntercomDevice device1 = device;

                    final int relayId = relay.getId();
                    final int triggerTime = deviceInfo.output1TriggerTime;
                    final List<RelayOption> relayOptions = deviceInfo.relayElements;
                    final RelayOption statusResult = device1.statusCache;
                    final String event = "geofencing";

                    final int result = communicatorDevice.openDoor(appContext, relayId, triggerTime, relayOptions, event, deviceInfo.isCloudRecordingAllowed());

                    if (result == HttpURLConnection.HTTP_OK) {
                        success = true;
                    }
                } else {
                    // doorcom open relay call
                    try {
                        final List<NameValuePair> relayArgs = new ArrayList<NameValuePair>();
                        relayArgs.add(new NameValuePair("source", "geofencing"));

                        // With a peripheral, DoorcomClient triggers the relay using the active
                        // peripheral's id and password, the relay id as a string and a
                        // source=geofencing argument. Only ResultCode.OK counts as success, and an
                        // IOException leaves success false.
                        final ResultCode responseCode = DoorcomClient.instance.triggerRelay(context, requestRegistry.getActivePeripheral().deviceId,
                                requestRegistry.getActivePeripheral().password, (Peripheral) manufacturer, String.valueOf(((RelayModel) model).getId()),
                                relayArgs, requestRegistry.getActiveDevice(true).isCloudRecordingAllowed());

                        if (responseCode == ResultCode.OK) {
                            success = true;
                        }
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }

                return success;
            }
        }
    }


    /**
     * Runs on the background thread, in mode 1 only, after a successful save. It stores the
     * devices list from fetchUsers, or keeps the exception instead of throwing, so the save result
     * is still returned.
     */
    private void loadUsers(AdminSettingsFragment fragment) {
        try {
            fetchedUsers = DoorcomClient.instance.fetchUsers(fragment.context, StringUtils.normalizeId(fragment.device.deviceId), fragment.device.password, fragment.info.isCloudRecordingAllowed()).devices;
        } catch (final Exception e) {
            fetchError = e;
        }
    }

    // post execute
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public final void onPostExecute(Object object) {
        switch (mode) {
            case 0: {
                // hide loading indicator
                JSONObject result = (JSONObject) object;
                // The spinner from onPreExecute is dismissed first, whatever the outcome.
                HudManager.dismissHud();
                // The external intercom title is inserted into the connection-failed title; every
                // dialog in this mode reuses it.
                String title = String.format(FenbevikUtils.getAppString(R.string.data_connection_failed_title), FenbevikUtils.getAppString(R.string.admin_external_intercom_title));
                String message = FenbevikUtils.getAppString(R.string.admin_external_intercom_error_getting_urls);
                SliderPage[] requestPages = null;

                // A status_code of 429 in the body selects the forbidden message. has() guards the
                // check and optInt falls back to 200, so a missing or non-numeric code never
                // matches.
                if (result != null && result.has("status_code") && 429 == result.optInt("status_code", 200)) {
                    // show forbidden message
                    message = FenbevikUtils.getAppString(R.string.admin_external_intercom_error_getting_urls_forbidden);
                    DialogUtils.showConfirmDialog(context, message, title, null, null);

                } else {
                    try {
                        if (result != null) {
                            // A missing "pages" array throws, and so does any page without a
                            // "url". Optional keys fall back to needs_request false, timeout -1,
                            // api_action and request_msg null, and take_photo and skippable false.
                            final JSONArray pages = result.getJSONArray("pages");
                            requestPages = new SliderPage[pages.length()];

                            for (int i = 0; i < pages.length(); i++) {
                                final String url = ((JSONObject) pages.get(i)).getString("url");
                                final boolean needsRequest = ((JSONObject) pages.get(i)).optBoolean("needs_request", false);
                                final int timeout = ((JSONObject) pages.get(i)).optInt("timeout", -1);
                                final String apiAction = ((JSONObject) pages.get(i)).optString("api_action", null);
                                final String requestMsg = ((JSONObject) pages.get(i)).optString("request_msg", null);
                                final boolean takePhoto = ((JSONObject) pages.get(i)).optBoolean("take_photo", false);
                                final boolean skippable = ((JSONObject) pages.get(i)).optBoolean("skippable", false);

                                requestPages[i] = new SliderPage(url, needsRequest, timeout, apiAction, requestMsg, takePhoto, skippable);
                            }
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        // One bad page throws away every page built so far, so the error dialog
                        // shows instead of a partial slider.
                        requestPages = null;
                    }

                    // An empty pages array, length 0, is treated like a failure and shows the URL
                    // error dialog.
                    if (requestPages != null && requestPages.length > 0) {
                        // set selected model
                        final WelveVelSliderFragment adminWelveVel = new WelveVelSliderFragment();
                        // The slider gets the pages, their count, the device, the settings and the
                        // target as controller; selectedModel receives the Manufacturer and
                        // selectedType the DeviceModel. target then shows the slider through
                        // connectPeripheral.
                        adminWelveVel.intercomModels = requestPages;
                        adminWelveVel.pageCount = requestPages.length;
                        adminWelveVel.adminSettings = device;
                        adminWelveVel.deviceInfo = settings;
                        adminWelveVel.controller = (BaseDeviceFragment) target;

                        adminWelveVel.selectedModel = (Manufacturer) manufacturer;
                        adminWelveVel.selectedType = (DeviceModel) model;
                        ((BaseDeviceFragment) target).connectPeripheral(adminWelveVel, null);

                    } else {
                        // show error message
                        DialogUtils.showConfirmDialog(context, message, title, null, null);
                    }
                }
                break;
            }

            case 1: {
                // set proper ids
                final boolean success = (boolean) object;

                if (success) {
                    if (((BaseDeviceFragment) target) instanceof AdminSettingsFragment) {
                        ((AdminSettingsFragment) target).manufacturer = (Manufacturer) manufacturer;
                        ((AdminSettingsFragment) target).deviceModel = (DeviceModel) model;
                    }

                    // The chosen manufacturer and model ids are written into settings so that they
                    // match the selection stored on the fragment.
                    settings.welveVelManufacturer = ((Manufacturer) manufacturer).manufacturerId;
                    settings.welveVelModel = ((DeviceModel) model).modelId;

                    // update the labels
                    ((AdminSettingsFragment) target).updateWelveVelLabels();

                    // reload the device data
                    if (((BaseDeviceFragment) target) instanceof AdminSettingsFragment) {
                        // refreshTitleBar is called three times in a row.
                        for (int i = 0; i < 3; i++) {
                            ((BaseDeviceFragment) target).refreshTitleBar();
                        }

                        // A loading spinner is shown on the fragment's context while the user list
                        // is applied and loading restarts.
                        HudManager.showSpinnerHud(((AdminSettingsFragment) target).context, ((AdminSettingsFragment) target).getString(R.string.common_process_load_pending));

                        try {
                            AdminSettingsFragment fragment = (AdminSettingsFragment) target;
                            // The password is captured before device is replaced by the fetched
                            // entry, then copied back onto it if it was not null.
                            String password = fragment.device.password;
                            // The users were fetched on the background thread.
                            if (fetchError != null) {
                                // Rethrowing the stored background failure jumps to the catch
                                // below, which shows the configuration-failed dialog.
                                throw fetchError;
                            }
                            // The first fetched entry becomes the fragment's device; an empty list
                            // makes get(0) throw, which also ends in the failure dialog.
                            ArrayList devices = fetchedUsers;
                            fragment.users = devices;
                            if (devices != null) {
                                fragment.device = (IntercomDevice) devices.get(0);
                            }
                            if (password != null) {
                                fragment.device.password = password;
                            }

                            // Starts the fragment's reload using the fetched users and the
                            // restored password.
                            fragment.startLoading();
                        } catch (final Exception e) {
                            // On any failure in the reload, the spinner is dismissed and a confirm
                            // dialog names the manufacturer and model, with a DialogClickListener3
                            // bound to the fragment.
                            HudManager.dismissHud();
                            final String infoMessage = ((BaseDeviceFragment) target).getString(R.string.admin_external_intercom_configuration_failed, ((AdminSettingsFragment) target).manufacturer.title,
                                    ((AdminSettingsFragment) target).deviceModel.title);
                            DialogUtils.showConfirmDialog(((BaseDeviceFragment) target).context, infoMessage, null, new DialogClickListener3((AdminSettingsFragment) target, 5), null);
                        }
                    }
                } else {
                    // A failed save dismisses the spinner and shows an OK dialog naming the
                    // selected manufacturer and model.
                    HudManager.dismissHud();
                    String message = ((BaseDeviceFragment) target).getString(R.string.admin_external_intercom_configuration_failed, ((Manufacturer) manufacturer).title,
                            ((DeviceModel) model).title);
                    DialogUtils.showOkDialog(context, message);
                }
                break;
            }
            default: {
                // Picks the triggered or failed text and fills in the relay's name.
                final boolean result = (boolean) object;
                String message = null;

                if (result) {
                    message = String.format(context.getString(R.string.relay_triggered), ((RelayModel) model).getName());
                } else {
                    message = String.format(context.getString(R.string.relay_trigger_failed), ((RelayModel) model).getName());
                }

                // The outcome is reported only through the geofence notification, together with
                // device and settings; this mode shows no dialog.
                C2DMLibReceiver.notifyGeofence(context, device, settings, null, message, null);

                break;
            }
        }

    }
}
