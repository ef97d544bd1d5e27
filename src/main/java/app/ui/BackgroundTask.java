/*
 * Runs one numbered admin-settings job off the UI thread, picked by taskType, and hands the
 * outcome back to the AdminSettingsFragment it was built with. doInBackground talks to the device
 * through the shared DoorcomClient instance and stores what it gets in fields of the screen, its
 * currentStation or its currentDoor. It returns a Boolean, except the relay-pin job, which returns
 * a list or null. onPostExecute then casts that value back and reports it: onLoadTaskFinished for
 * most loads, onTaskSaved for the two save jobs, and a separate path for the main config load.
 * Because AsyncTask runs onPostExecute after doInBackground finishes, the screen fields written in
 * the background are already set when the UI-thread code reads them.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.fenbevik.fenbevik.R;

import app.admin.BaseFragment;
import app.admin2.CloudRecordingProFragment;
import app.device.DeviceSettings;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NameValuePair;
import app.dialog.HudManager;
import app.fenbevik.core.TimetableEditor;
import app.messaging.Logger;
import app.model.DoorcomClient;
import app.device2.DisplayModule;
import app.session.CloudRecordingSession;
import app.util.AppUtils;
import app.util.DeviceSetupTask;
import app.util.FenbevikUtils;
import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.admin.DeviceModel;
import de.solnotia.intercomlib.models.admin.EventInput;
import de.solnotia.intercomlib.models.admin.Manufacturer;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import intercom.config.DeviceConfigSync;
import intercom.config.JsonCallback;
import intercom.config.ScheduleRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads and saves the admin settings of a device in the background.
 */
public final class BackgroundTask extends AsyncTask {

    /**
     * The single target for all branches. doInBackground writes its fields on the worker thread,
     * and onPreExecute and onPostExecute read or change them on the UI thread.
     */
    public final AdminSettingsFragment screen;

    /**
     * taskType is fixed for the life of the task and chooses the branch in all three callbacks.
     * Values 0 to 11 each have their own branch, and any other value takes the final fallback
     * path.
     */
    public BackgroundTask(AdminSettingsFragment screen, int taskType) {
        this.taskType = taskType;
        this.screen = screen;
    }
    public final int taskType;

    /**
     * Each branch catches its own exceptions and turns them into a return value, so the task never
     * fails outright. Most branches return false on an exception, but some return true, so callers
     * have to read the result per type.
     */
    @Override
    public final Object doInBackground(Object[] x) {
        AdminSettingsFragment screen = this.screen;
        // An IOException here still returns true, with cloudRecordingFailed set on info, so the
        // screen must check that flag rather than the result to see whether the fetch worked.
        if (taskType == 0) {
            try {
                DoorcomClient.instance.fetchCloudRecording(screen.context, screen.info, screen.device);
                return true;
            } catch (IOException ee) {
                screen.info.cloudRecordingFailed = true;
                ee.printStackTrace();
                return true;
            }
        } else if (taskType == 1) {
            try {
                boolean result = true;
                // The privacy list is fetched only while privacyUsers is null. On a later run it
                // is kept, no request is made and the result stays true. A null fetch result gives
                // false.
                if (screen.privacyUsers == null) {
                    screen.privacyUsers = DoorcomClient.instance.fetchArchivePrivacy(screen.context, screen.info, screen.device);
                    result = screen.privacyUsers != null;
                }
                if (!AppUtils.isFenbevikBrand() && !AppUtils.isIndoorStationBrand()) {
                    DoorcomClient client = DoorcomClient.instance;
                    // When autolight is configured, lightOnRing copies autolightEnabled. Otherwise
                    // it is true only if the stored config value for that event action is exactly
                    // "light=on". For the two brands excluded above, lightOnRing is left as it
                    // was.
                    screen.lightOnRing = screen.info.autolightConfigured ? screen.info.autolightEnabled
                            : "light=on".equals((String) client.config.get("Event.E0.Actions.A0.CustomParams"));
                }
                return result;
            } catch (Exception e) {

            }
            return false;
        } else if (taskType == 2) {
            try {
                // If the fetch throws, ownerEmail keeps its previous value and the branch still
                // returns true.
                screen.ownerEmail = DoorcomClient.instance.fetchOwnerEmail(screen.context, screen.info, screen.device);
                return true;
            } catch (Exception e) {

            }
            return true;
        } else if (taskType == 3) {
            try {
                boolean result = true;
                long t1 = System.currentTimeMillis();
                if (AppUtils.isFenbevikBrand()) {
                    // Only the Fenbevik brand fetches controller settings; other brands report
                    // true without touching deviceSetupTask.
                    result = DoorcomClient.instance.fetchDoorControllerSettings(screen.context, screen.info, screen.device);
                    IntercomInfo info = screen.info;
                    // A new DeviceSetupTask holding copies of the five controller values replaces
                    // any earlier screen.deviceSetupTask.
                    DeviceSetupTask setupTask = new DeviceSetupTask();
                    setupTask.firstControllerValue = info.firstControllerValue;
                    setupTask.fifthControllerValue = info.fifthControllerValue;
                    setupTask.fourthControllerValue = info.fourthControllerValue;
                    setupTask.secondControllerValue = info.secondControllerValue;
                    setupTask.thirdControllerValue = info.thirdControllerValue;
                    screen.deviceSetupTask = setupTask;
                }
                long t2 = System.currentTimeMillis();
                Logger.isLoggable(Log.VERBOSE);
                return result;
            } catch (Exception e) {

            }
            return true;
        } else if (taskType == 4) {
            try {
                DoorcomClient client = DoorcomClient.instance;
                List<Manufacturer> manufacturers = null;
                try {
                    // The 5000 passed in is the fetch's timeout argument. A null response, an
                    // exception or a JSON parse error all leave manufacturers null, so this branch
                    // returns false and clears any earlier list on the screen.
                    String response = client.fetchText("/local/Doorcom/welvevel.cgi", screen.device, screen.info, 5000, screen.context);
                    if (response != null) {
                        manufacturers = Manufacturer.parseList(new JSONObject(response.trim()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                screen.manufacturers = manufacturers;
                return manufacturers != null;
            } catch (Exception e) {

            }
            return false;
        } else if (taskType == 5) {
            long t1 = System.currentTimeMillis();
            try {
                // plainFormat is a static field, so the value set here holds for every AccessItem
                // in the process, not just this device's.
                AccessItem.plainFormat = screen.info.plainFormat;
                // Each run builds a fresh DeviceConfigSync. It replaces the one on the screen
                // before the config is loaded into configSource.
                screen.configSync = new DeviceConfigSync(screen.device, screen.info);
                // The firewall rules and forwarded devices are loaded with the config.
                screen.configSource.device = screen.device;
                screen.configSource.settings = screen.info;
                screen.configSync.loadConfig(screen.configSource);
                // The settings instance is looked up by deviceId only after loadConfig returns.
                // loadSucceeded becomes true only when every step before it finished without an
                // exception.
                screen.settings = DeviceSettings.getInstance(screen.device.deviceId);
                long t2 = System.currentTimeMillis();
                Logger.isLoggable(Log.VERBOSE);
                screen.loadSucceeded = true;
                return true;
            } catch (Exception e) {
                Logger.isLoggable(Log.VERBOSE);
            }
            return false;
        } else if (taskType == 6) {
            try {
                // The result is false when the device returns no JSON, when info has no display
                // module, or when parseSettings rejects the JSON. An IOException also gives false.
                JSONObject keypadJSON = DoorcomClient.instance.fetchKeypadSettings(screen.context, screen.info, screen.device);
                boolean result = false;
                if (keypadJSON != null) {
                    DisplayModule displayModule = screen.info.getDisplayModule();
                    if (displayModule != null) {
                        result = displayModule.parseSettings(keypadJSON);
                    }
                }
                return result;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        } else if (taskType == 7) {
            // This job works on the currentStation holder instead of the screen. Its store must be
            // an IntercomInfo and its context an IntercomDevice, or the casts throw outside the
            // try.
            DeviceManager pairingState = screen.currentStation;
            IntercomInfo info = (IntercomInfo) pairingState.store;
            try {
                JSONObject jsonObject = DoorcomClient.instance
                        .fetchFavorites(IntercomApp.appContext,
                                info,
                                (IntercomDevice) pairingState.context);
                // The map is replaced before the response is checked. A null response leaves an
                // empty map and returns false, and a parse error partway through leaves a partly
                // filled map.
                pairingState.value = new HashMap<String, List<EventInput>>();
                if (jsonObject != null) {
                    // Two levels of objects are expected: group key, then entry key, then an
                    // object with "value" and "title". For example,
                    // {"http":{"a":{"value":"v","title":"T"}}} gives http mapped to
                    // [EventInput("a","T","v","http")]. A missing field throws JSONException,
                    // which is caught below.
                    for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        List<EventInput> list = new ArrayList<EventInput>();
                        JSONObject jsonObject1 = jsonObject.getJSONObject(key);
                        for (Iterator<String> iterator1 = jsonObject1.keys(); iterator1.hasNext(); ) {
                            String key1 = iterator1.next();
                            JSONObject jsonObject2 = jsonObject1.getJSONObject(key1);
                            String value = jsonObject2.getString("value");
                            String title = jsonObject2.getString("title");
                            EventInput eventInput = new EventInput(key1, title, value, key);
                            list.add(eventInput);
                        }
                        ((HashMap) pairingState.value).put(key, list);
                        if (((HashMap) pairingState.value).get(key) == null) {
                            ((HashMap) pairingState.value).put(key, new ArrayList<EventInput>());
                        }
                        // The list is sorted by EventInput's natural ordering, so each group's
                        // entries come out in that order whatever order the JSON keys had.
                        Collections.sort((List) ((HashMap) pairingState.value).get(key));
                    }
                    // Lookups for "http", and for "sip" on SIP devices, always find a list
                    // afterwards, even when the device sent no such group.
                    if (!((HashMap) pairingState.value).containsKey("http")) {
                        ((HashMap) pairingState.value).put("http", new ArrayList<EventInput>());
                    }
                    if (info.isSip) {
                        if (!((HashMap) pairingState.value).containsKey("sip")) {
                            ((HashMap) pairingState.value).put("sip", new ArrayList<EventInput>());
                        }
                    }
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        } else if (taskType == 8) {// load timetable
            // The timetable job reads its device, config and optional peripheral from currentDoor,
            // not from the screen, and uses the application context.
            TimetableEditor editor = screen.currentDoor;
            DoorcomClient client = DoorcomClient.instance;
            Context context = IntercomApp.appContext;
            IntercomDevice device = editor.device;
            IntercomInfo info = editor.config;
            Peripheral peripheral = editor.peripheral;
            JSONArray timetable = null;
            try {
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                String path = "/local/Doorcom/timetable.cgi";
                // peripherals are addressed through the receiver path of the device
                if (peripheral != null && peripheral.name != null) {
                    path = DoorcomClient.peripheralPath(device.deviceId);
                    params.add(new NameValuePair("receiver", "timetable"));
                    params.addAll(DoorcomClient.toNameValuePairs(peripheral.toSettingsMap()));
                }
                // Only a 200 response is parsed. Any other code, a non-array body or an exception
                // leaves timetable null.
                HttpURLConnection connection = client.openSimpleConnection(1, context, device.deviceId, device.password, DoorcomClient.buildUrl(path, params), info.isCloudRecordingAllowed());
                if (connection.getResponseCode() == 200) {
                    timetable = new JSONArray(DoorcomClient.readResponse(connection).trim());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // entries is always assigned, so a failed load replaces any earlier timetable with
            // null.
            editor.entries = timetable;
            return timetable != null;
        } else if (taskType == 9) {// fetch relay pins
            try {
                // The two relay pins come from response headers named "1" and "2", not from the
                // body, and either may be null. The result is a two-element list on 200, or null
                // otherwise or on an exception.
                String url = "/local/Doorcom/getRelaisPin.cgi?r=all";
                HttpURLConnection mConn = DoorcomClient.instance.openSimpleConnection(1, screen.context, screen.device.deviceId, screen.device.password, url, screen.info.isCloudRecordingAllowed());
                if (mConn.getResponseCode() == 200) {
                    ArrayList<String> list = new ArrayList<String>();
                    String one = mConn.getHeaderField("1");
                    String two = mConn.getHeaderField("2");
                    list.add(one);
                    list.add(two);
                    mConn.getHeaderFields().toString();
                    return list;
                }
            } catch (Exception e) {

            }
            return null;
        } else if (taskType == 10) {// save schedule
            try {
                // Each change pair is uploaded in turn. A pair with both name and value uploads
                // the entry that findEntry matches, and any other pair uploads workingConfig. For
                // changes A, B and C, if B returns 500 then C is not uploaded and the result is
                // false.
                Iterator<NameValuePair> iterator = screen.settingsChanges.iterator();
                boolean result = true;
                while (iterator.hasNext()) {
                    NameValuePair pair = iterator.next();
                    // uploads stop after the first failure
                    if (result) {
                        TimetableEditor editor = screen.currentDoor;
                        String name = pair.name;
                        String value = pair.value;
                        int statusCode = editor.upload(name != null && value != null ? editor.findEntry(name, value) : editor.workingConfig);
                        result = statusCode == 200;
                    }
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else if (taskType == 11) {// save settings
            try {
                // Saving is delegated to the screen's static saveSettings, and its boolean becomes
                // the task result. An exception gives false.
                boolean result = AdminSettingsFragment.saveSettings(screen);
                return result;
            } catch (Exception e) {

            }
            return false;
        }


        // This fallback returns fetchCloudRecording's own boolean and false on an IOException.
        // Type 0 makes the same call but reports true even on failure.
        try {
            boolean result = DoorcomClient.instance.fetchCloudRecording(screen.context, screen.info, screen.device);
            return result;
        } catch (IOException e) {

        }
        return false;


    }

    // can use UI thread here
    @Override
    public void onPreExecute() {
        // Only the type 5 config load shows the loading spinner, and any exception from showing it
        // is ignored. Types 5 and 11 return without calling super, and every other type calls it.
        if (taskType == 5) {
            try {
                BaseFragment screen = this.screen;
                HudManager.showSpinnerHud(screen.context, FenbevikUtils.getAppString(R.string.common_process_load_pending));
            } catch (Exception e) {

            }
            return;
        }
        if (taskType != 11) {
            super.onPreExecute();
        }
    }

    /**
     * The UI-thread step turns the background result into screen updates. The casts depend on
     * doInBackground's return type for the same taskType: Boolean everywhere except type 9.
     */
    @Override
    public final void onPostExecute(Object x) {
        AdminSettingsFragment screen = this.screen;
        if (taskType == 9) {// relay pins
            // The list from doInBackground always holds exactly two entries, so get(0) and get(1)
            // stay in range. A null header keeps the relay value the screen already had, and a
            // null list reports false.
            ArrayList<String> pins = (ArrayList<String>) x;
            boolean result = true;
            if (screen.sipRelay1 != null) {
                String pinTwo = screen.sipRelay2;
            }
            if (pins != null) {
                if (pins.get(0) != null) {
                    screen.sipRelay1 = pins.get(0);
                }
                if (pins.get(1) != null) {
                    screen.sipRelay2 = pins.get(1);
                }
                if (screen.sipRelay1 != null && screen.sipRelay2 != null && screen.sipRelay1.equalsIgnoreCase(pins.get(0))) {
                    screen.sipRelay2.equalsIgnoreCase(pins.get(1));
                }
            } else {
                result = false;
            }
            screen.onLoadTaskFinished(this, result);
        } else if (taskType == 8) {
            // Types 8, 7, 6, 3, 2, 1 and 0 only unbox the Boolean and pass it to
            // onLoadTaskFinished. Any data they loaded is already in the screen's or holder's
            // fields.
            boolean result = (Boolean) x;
            screen.onLoadTaskFinished(this, result);
        } else if (taskType == 7) {
            boolean result = (Boolean) x;
            screen.onLoadTaskFinished(this, result);
        } else if (taskType == 6) {
            boolean result = (Boolean) x;
            screen.onLoadTaskFinished(this, result);
        } else if (taskType == 4) {
            // Matches the device's stored external manufacturer and model ids exactly against the
            // fetched list; no match leaves the selection null.
            boolean result = (Boolean) x;
            if (result) {
                List<Manufacturer> ms = screen.manufacturers;
                String name = screen.info.welveVelManufacturer;
                Manufacturer m = null;
                if (ms != null && name != null) {
                    for (Manufacturer mm : ms) {
                        if (mm.manufacturerId.equals(name)) {
                            m = mm;
                            break;
                        }
                    }
                }
                screen.manufacturer = m;

                // The manufacturer is looked up again because the model is selected only when the
                // manufacturer id and the model id are both set.
                ms = screen.manufacturers;
                name = screen.info.welveVelManufacturer;
                String model_name = screen.info.welveVelModel;
                m = null;
                DeviceModel model = null;
                if (ms != null && name != null && model_name != null) {
                    for (Manufacturer mm : ms) {
                        if (mm.manufacturerId.equals(name)) {
                            m = mm;
                            break;
                        }
                    }
                    if (m != null) {
                        for (DeviceModel mmm : m.models) {
                            // The comparison is called on model_name, so a model with a null
                            // modelId is skipped rather than throwing.
                            if (model_name.equals(mmm.modelId)) {
                                model = mmm;
                                break;
                            }
                        }
                    }
                }
                screen.deviceModel = model;
            }
            screen.onLoadTaskFinished(this, result);
        } else if (taskType == 5) {

            // A failed config load hides the save button if it exists and shows an error HUD, and
            // does not call onLoadTaskFinished. On success, sharedDevice and settings are
            // refreshed before startLoading and startAccessTasks run, in that order.
            if (!(Boolean) x) {
                View btn = (Button) screen.findViewById2(R.id.saveButton);
                if (btn != null) {
                    btn.setVisibility(View.GONE);
                }
                HudManager.showErrorHud(screen.context, "Error");
            } else {
                AdminSettingsFragment.sharedDevice = screen.device;
                screen.settings = DeviceSettings.getInstance(screen.device.deviceId);
                screen.startLoading();
                screen.startAccessTasks();
            }
        } else if (taskType == 3) {
            boolean result = (Boolean) x;
            screen.onLoadTaskFinished(this, result);
        } else if (taskType == 2) {
            boolean result = (Boolean) x;
            screen.onLoadTaskFinished(this, result);
        } else if (taskType == 1) {
            boolean result = (Boolean) x;
            screen.onLoadTaskFinished(this, result);
        } else if (taskType == 0) {
            boolean result = (Boolean) x;
            screen.onLoadTaskFinished(this, result);
        } else if (taskType == 11) {
            // Both save types report through onTaskSaved instead of onLoadTaskFinished.
            boolean result = (Boolean) x;
            screen.onTaskSaved(this, result);
        } else if (taskType == 10) {
            boolean result = (Boolean) x;
            screen.onTaskSaved(this, result);
        } else {

            Boolean result = (Boolean) x;
            // Views are bound before cloudRecordingLoaded is set, and the flag is set to true
            // whatever the fetch returned. The LinkedHashMap keeps the request parameters in
            // insertion order.
            screen.bindViews();

            screen.cloudRecordingLoaded = true;
            CloudRecordingSession scheduleService = screen.cloudSession;
            LinkedHashMap<String, String> request = new LinkedHashMap<String, String>();
            request.put("action", "list");
            // The callback is tagged 1 and the request as LIST_SCHEDULES, and the callback
            // receives the response through the schedule service, which exists only when the
            // screen was loaded with cloud recording.
            if (scheduleService != null) {
                scheduleService.sendRequest(request, new JsonCallback(scheduleService, 1), ScheduleRequest.LIST_SCHEDULES);
            }

            /*
              for pro
             */
            CloudRecordingProFragment proFragment = screen.cloudRecordingFragment;
            // The pro fragment's valid-until display is refreshed only when the screen holds that
            // fragment.
            if (proFragment != null) {
                proFragment.refreshValidUntil();
            }
        }
    }

    private void release() {

    }
}
