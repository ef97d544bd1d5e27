/*
 * Keeps an in-memory registry of intercom records and their per-user device entries, and saves
 * them to SharedPreferences under keys of the form "intercom.<deviceId>.<setting>", with a
 * comma-separated "intercom.ids" list. A lazily created singleton holds a TreeMap keyed by
 * six-character short id, a list of intercom records, a list of device entries, and the active
 * intercom and device. loadState fills these from storage, and addDevice and removePeripheral
 * change them and then write everything back through saveDevices. The same untyped fields are read
 * as other types by buildEvent, which assembles a transport event, and by fillMessageBundle, which
 * fills a messaging request that sendPushMessage then sends. Which reading is valid depends on
 * what the caller stored, so one instance can serve only one of these roles.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import cache.CacheCleaner;
import com.jakewharton.disklrucache.DiskLruCache;
import app.callbacks.Callback;
import com.google.firebase.platforminfo.UserAgentPublisher;
import app.fenbevik.core.DiskBitmapCache;
import app.fenbevik.core.GeofenceManager;
import app.device.DemoAccountManager;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.RelayOption;
import com.google.firebase.FirebaseApp;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import app.transport.IntArrays;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.installations.InstallationTokenResult;
import app.intercom.model.IntercomEntry;
import messaging.Throttle;
import app.device2.ModulePort;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import app.ui.DeviceManager;
import app.ui.MultiCallbackHandler;
import app.util.AppUtils;

import com.fenbevik.fenbevik.R;
import com.google.android.gms.cloudmessaging.Rpc;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.admin.EnumHelpers;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;
import de.solnotia.intercomlib.models.smartlocks.CustomSmartlock;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;

public final class IntercomRegistry {
    /**
     * Singleton slot filled by getInstance on first use; it is public, so callers can also read or
     * replace it directly.
     */
    public static IntercomRegistry instance;
    // The fields are untyped because the same holder also backs event building and message metadata.
    public Object activeDevice;
    /**
     * In the registry role this is the active IntercomDevice. buildEvent reads it as the
     * EncodedPayload and fillMessageBundle reads it as the Throttle that caches version data.
     */
    public Object activePeripheral;
    /**
     * In the registry role this is the pending requested id prefix as a String. buildEvent reads
     * it as the transport name and sendPushMessage reads it as the Rpc that sends the bundle.
     */
    public Object requestedId;
    /**
     * In the registry role this is a TreeMap from six-character short id to IntercomInfo, and it
     * is also the lock for activeDevice. Elsewhere it is read as the event time Long or as a
     * Provider of the user agent publisher.
     */
    public Object devicesById;
    /**
     * In the registry role this is an ArrayList of IntercomInfo that is created lazily. buildEvent
     * reads it as the uptime Long and fillMessageBundle reads it as a Provider of heartbeat info.
     */
    public Object deviceList;
    /**
     * In the registry role this is an ArrayList of IntercomDevice and the lock for
     * activePeripheral. Event building reads it as the metadata Map, and fillMessageBundle reads
     * it as the installations API.
     */
    public Object peripheralList;

    /**
     * Keys are built from shortId, not a full device id, so every device entry of one intercom
     * shares these five HTTP settings. loadHttpSettings reads the same keys. commit writes
     * synchronously, so the values are stored when the method returns.
     */
    public static void saveHttpSettings(Context context, IntercomInfo intercomInfo) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".IntercomPrefs", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("intercom." + intercomInfo.shortId + ".httpenabled", intercomInfo.axisEnabled);
        editor.putString("intercom." + intercomInfo.shortId + ".httpmac", intercomInfo.axisMac);
        editor.putString("intercom." + intercomInfo.shortId + ".httpuser", intercomInfo.axisUser);
        editor.putString("intercom." + intercomInfo.shortId + ".httppass", intercomInfo.axisPassword);
        editor.putString("intercom." + intercomInfo.shortId + ".httpurl", intercomInfo.axisUrl);
        editor.commit();
    }

    /**
     * Chooses the preferences file that holds the saved list. It tries the package-named file
     * first, then a legacy file named after this class, and falls back to the package-named file
     * when neither has an "intercom.ids" value of at least four characters. For example, if the
     * package file has "" and the legacy file has "ABC1230001,", the legacy file is returned.
     */
    public static SharedPreferences getSettingsPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".IntercomPrefs", Context.MODE_MULTI_PROCESS);
        String ids = prefs.getString("intercom.ids", "");
        if (ids == null || ids.length() < 4) {
            prefs = context.getSharedPreferences(IntercomRegistry.class.getName(), Context.MODE_MULTI_PROCESS);
            ids = prefs.getString("intercom.ids", "");
            if (ids == null || ids.length() < 4) {
                prefs = context.getSharedPreferences(context.getPackageName() + ".IntercomPrefs", Context.MODE_MULTI_PROCESS);
                ids = prefs.getString("intercom.ids", "");
            }
        }
        return prefs;
    }

    /**
     * Builds a new map from the saved ids and leaves registry state untouched. Unlike loadState,
     * it keys entries by the full id rather than the six-character prefix and does not skip the
     * demo id. Pieces of five or fewer characters are skipped, including the single empty piece
     * that splitting "" produces.
     */
    public static TreeMap loadDevices(Context context) {
        SharedPreferences prefs = getSettingsPreferences(context);
        String ids = prefs.getString("intercom.ids", "");
        TreeMap intercomMap = new TreeMap();
        for (String id : ids.split(",")) {
            if (id.length() > 5) {
                IntercomInfo intercomInfo = IntercomInfo.loadFromPreferences(context, prefs, id);
                // A record is kept only if it has a device for this id whose id is longer than six
                // characters, whose password is non-null, and which IntercomDevice.isSpecialId
                // does not flag.
                if (intercomInfo.findDevice(id) != null && intercomInfo.findDevice(id).deviceId.length() > 6 && intercomInfo.findDevice(id).password != null && !IntercomDevice.isSpecialId(intercomInfo.findDevice(id).deviceId)) {
                    // Keys here are full ids, so a duplicate occurs only when the same id appears
                    // twice in the saved list. In that case the new record and the stored one are
                    // passed to IntercomInfo.mergeDevices and the map keeps the stored one.
                    if (intercomMap.containsKey(id)) {
                        IntercomInfo.mergeDevices(intercomInfo, (IntercomInfo) intercomMap.get(id));
                    } else {
                        intercomMap.put(id, intercomInfo);
                    }
                }
            }
        }
        return intercomMap;
    }

    /**
     * Builds the singleton on first call with an empty TreeMap and an empty device-entry list.
     * deviceList stays null until getDeviceList, addDevice or loadState creates it.
     */
    public static IntercomRegistry getInstance() {
        if (instance == null) {
            IntercomRegistry intercomRegistry = new IntercomRegistry();
            instance = intercomRegistry;
            intercomRegistry.requestedId = null;
            instance.devicesById = new TreeMap();
            instance.peripheralList = new ArrayList();
        }
        return instance;
    }

    /**
     * Asks DeviceManager for the API host that belongs to the active intercom's secret.
     * getActiveDevice(true) may choose the first listed intercom as active. Any exception, a
     * missing intercom or a null host falls back to the live server path string resource.
     */
    public static String getServerPath() {
        String serverPath = null;
        try {
            IntercomInfo device = getInstance().getActiveDevice(true);
            if (device != null) {
                serverPath = DeviceManager.instance.getApiHost(device.getDeviceSecret());
            }
        } catch (Exception e) {
        }
        return serverPath == null ? IntercomApp.appContext.getString(R.string.live_intercom_server_path) : serverPath;
    }

    /**
     * The id is kept in memory and also saved under "requested", so loadState can make the
     * matching device active on the next load. A null id is saved as an empty string.
     */
    public void setRequestedId(Context context, String id) {
        this.requestedId = id;
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".IntercomPrefs", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        String requested = (String) this.requestedId;
        if (requested == null) {
            requested = "";
        }
        editor.putString("requested", requested);
        editor.commit();
    }

    /**
     * Fills the bundle through fillMessageBundle and sends it through the Rpc held in requestedId.
     * If a wait inside the fill is interrupted or fails, an already-failed Task is returned and
     * nothing is sent.
     */
    public Task sendPushMessage(String sender, String scope, Bundle bundle) {
        try {
            fillMessageBundle(sender, scope, bundle);
        } catch (InterruptedException | ExecutionException e) {
            return Tasks.forException(e);
        }
        return ((Rpc) this.requestedId).send(bundle);
    }

    /**
     * Missing keys default to false or "". This always reads the package-named file, even when
     * getSettingsPreferences would pick the legacy file.
     */
    public static void loadHttpSettings(Context context, IntercomInfo intercomInfo) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".IntercomPrefs", Context.MODE_MULTI_PROCESS);
        intercomInfo.axisEnabled = prefs.getBoolean("intercom." + intercomInfo.shortId + ".httpenabled", false);
        intercomInfo.axisMac = prefs.getString("intercom." + intercomInfo.shortId + ".httpmac", "");
        intercomInfo.axisUser = prefs.getString("intercom." + intercomInfo.shortId + ".httpuser", "");
        intercomInfo.axisPassword = prefs.getString("intercom." + intercomInfo.shortId + ".httppass", "");
        intercomInfo.axisUrl = prefs.getString("intercom." + intercomInfo.shortId + ".httpurl", "");
    }

    /**
     * Resolves a pending requested id. If the active intercom's short id starts with it, nothing
     * is selected. Otherwise the first device entry whose id starts with it becomes active,
     * searching intercoms in short-id order and entries in list order. If nothing matches, the
     * method falls through to update the saved "requested" key and clear the in-memory id.
     */
    public void clearRequestedId(Context context) {
        // The test is whether shortId starts with the requested value. A requested "ABC123"
        // matches shortId "ABC123", but a full id such as "ABC1230001" is longer than the
        // six-character short id and never matches here.
        if (this.requestedId != null && getActiveDevice(true) != null && getActiveDevice(true).shortId.startsWith((String) this.requestedId)) {
            this.requestedId = null;
        }
        if (this.requestedId != null) {
            Iterator<IntercomInfo> it = ((TreeMap<String, IntercomInfo>) this.devicesById).values().iterator();
            while (it.hasNext()) {
                Iterator<IntercomDevice> iterator = it.next().devices.iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        IntercomDevice deviceInfo = iterator.next();
                        if (deviceInfo.deviceId.startsWith((String) this.requestedId)) {
                            selectPeripheral(deviceInfo);
                            this.requestedId = null;
                            // This early return skips the preferences update below, so the saved
                            // "requested" value stays as it was.
                            return;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".IntercomPrefs", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        String requested = (String) this.requestedId;
        if (requested == null) {
            requested = "";
        }
        editor.putString("requested", requested);
        editor.remove("requested");
        editor.commit();
        this.requestedId = null;
    }

    /**
     * Rewrites the saved state from the given intercoms in one commit. It first clears the legacy
     * class-named file. Then, for each device entry with an id longer than six characters, it
     * writes the entry's own settings plus a copy of its intercom's shared settings under
     * "intercom.<deviceId>.", and appends the id to "intercom.ids". Keys of devices that are no
     * longer present are not deleted; they only drop out of the id list.
     */
    public void saveDevices(Context context, Collection<IntercomInfo> deviceList) {
        // Clearing the legacy file means getSettingsPreferences falls back to the package-named
        // file from now on.
        SharedPreferences oldPrefs = context.getSharedPreferences(IntercomRegistry.class.getName(), Context.MODE_MULTI_PROCESS);
        if (oldPrefs != null) {
            String ids = oldPrefs.getString("intercom.ids", "");
            if (ids != null || ids.length() > 1) {
                SharedPreferences.Editor oldEditor = oldPrefs.edit();
                oldEditor.clear();
                oldEditor.commit();
            }
        }

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".IntercomPrefs", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        StringBuilder ids = new StringBuilder();

        // Locks the collection that was passed in. addDevice and removePeripheral pass the
        // TreeMap's values view.
        synchronized (deviceList) {
            if (!deviceList.isEmpty()) {
                for (IntercomInfo intercom : deviceList) {
                    for (IntercomDevice peripheral : intercom.devices) {
                        // Entries with ids of six or fewer characters are neither written nor
                        // listed. This matches loadState, which also requires more than six
                        // characters.
                        if (peripheral.getDeviceId().length() > 6) {
                            String deviceId = peripheral.getDeviceId();
                            // The key named mac holds the intercom's device secret, so every entry
                            // of one intercom stores the same value.
                            editor.putString("intercom." + deviceId + ".mac", intercom.getDeviceSecret());
                            editor.putString("intercom." + deviceId + ".name", peripheral.localName);
                            editor.putInt("intercom." + deviceId + ".vol", peripheral.getVolume());
                            // The user key repeats the device id itself.
                            editor.putString("intercom." + deviceId + ".user", peripheral.getDeviceId());
                            editor.putString("intercom." + deviceId + ".pass", peripheral.password);
                            // The key named udpDecryptionPassword stores the entry's owner field.
                            editor.putString("intercom." + deviceId + ".udpDecryptionPassword", peripheral.owner);
                            editor.putString("intercom." + deviceId + ".rights", peripheral.getPermissionCode());
                            editor.putString("intercom." + deviceId + ".class", intercom.intercomClass);
                            editor.putInt(
                                    "intercom." + deviceId + ".typeid", intercom.intercomTypeId
                            );
                            // The contact state is stored as its name from EnumHelpers, not as a
                            // number.
                            editor.putString("intercom." + deviceId + ".nfr", EnumHelpers.contactStateName(intercom.nfr));
                            editor.putBoolean("intercom." + deviceId + ".push", peripheral.enabledPush);
                            editor.putBoolean("intercom." + deviceId + ".motionpush", peripheral.enabledMotionPush);
                            editor.putBoolean("intercom." + deviceId + ".manipulationpush", peripheral.enabledManipulationPush);
                            editor.putBoolean("intercom." + deviceId + ".vandalismsupport", intercom.vandalismSupport);
                            editor.putString("intercom." + deviceId + ".ringtone", peripheral.ringtone);
                            editor.putString("intercom." + deviceId + ".ringtonemotion", peripheral.ringtoneMotion);
                            editor.putString("intercom." + deviceId + ".ringtonemanipulation", peripheral.ringtoneManipulation);
                            // The doorbell value is computed by the device entry at save time from
                            // the intercom's SIP registration, SIP activity, account, phone
                            // numbers, doorbell presence and SIP user.
                            editor.putString(
                                    "intercom." + deviceId + ".doorbell",
                                    peripheral.resolveDoorbell(
                                            intercom.isSipRegistrable(),
                                            intercom.isSipActive(),
                                            intercom.hasNoSipAccount(),
                                            intercom.getPhoneNumberList(),
                                            intercom.isDoorbellPresent(),
                                            intercom.getSipUser()
                                    )
                            );
                            editor.putInt("intercom." + deviceId + ".numdoorbells", intercom.numDoorbells);
                            editor.putBoolean("intercom." + deviceId + ".acapsupport", intercom.hasAcapSupport);
                            editor.putInt("intercom." + deviceId + ".relais", intercom.relais);
                            editor.putBoolean("intercom." + deviceId + ".light", intercom.light);
                            // The firmware version and the time zone id are written only when
                            // present. When they are null, any previously saved value stays in the
                            // file.
                            if (intercom.getFirmwareVersion() != null) {
                                editor.putString("intercom." + deviceId + ".firmware-version", intercom.getFirmwareVersion().toString());
                            }
                            editor.putString("intercom." + deviceId + ".minappversion", intercom.minAppVersion);
                            editor.putBoolean("intercom." + deviceId + ".timezonesupport", intercom.timezoneSupport);
                            if (intercom.timeZone != null) {
                                editor.putString("intercom." + deviceId + ".systemTimeZone", intercom.timeZone.zoneId);
                            }
                            editor.putBoolean("intercom." + deviceId + ".audiosupport", intercom.isAudioSupported());
                            editor.putBoolean("intercom." + deviceId + ".video-support", intercom.isVideoSupported());
                            editor.putBoolean("intercom." + deviceId + ".light-sensor-support", intercom.lightSensorSupport);
                            editor.putInt("intercom." + deviceId + ".irledmode", intercom.irLedMode);
                            editor.putBoolean("intercom." + deviceId + ".issip", intercom.isSipActive());
                            editor.putString("intercom." + deviceId + ".sipuser", intercom.getSipUser());
                            editor.putString("intercom." + deviceId + ".sippass", intercom.sipPass);
                            editor.putString("intercom." + deviceId + ".sipdomain", intercom.sipDomain);
                            editor.putString("intercom." + deviceId + ".sipport", intercom.getSipPort());
                            editor.putString("intercom." + deviceId + ".savedcaller", intercom.savedCaller);
                            editor.putString("intercom." + deviceId + ".phonenumbers", intercom.getPhoneNumbers());
                            editor.putBoolean("intercom." + deviceId + ".usingsip", intercom.isSipRegistrable());
                            editor.putInt("intercom." + deviceId + ".protocol-type", intercom.getProtocolType());
                            // The internet subscription end time is stored as epoch milliseconds
                            // and, like the firmware version, is left unchanged when null.
                            if (intercom.internetAboUntil != null) {
                                editor.putLong("intercom." + deviceId + ".internetabo", intercom.internetAboUntil.getTime());
                            }

                            // For the indoor station brand this per-device key is written
                            // alongside the shortId-based key used by saveHttpSettings; the two
                            // keys are separate.
                            if (AppUtils.isIndoorStationBrand()) {
                                editor.putBoolean("intercom." + deviceId + ".httpenabled", intercom.axisEnabled);
                            }
                            editor.putBoolean("intercom." + deviceId + ".fisheye", intercom.fishEye);

                            editor.putBoolean("intercom." + deviceId + ".confirmaction", peripheral.confirmAction);
                            editor.putFloat("intercom." + deviceId + ".imagecrop", intercom.getImageCrop());
                            editor.putBoolean("intercom." + deviceId + ".sipbackground", intercom.sipBackground);
                            editor.putString("intercom." + deviceId + ".tokenhash", intercom.tokenHash);
                            // Unlike the subscription time, a null cloud recording date removes
                            // the key, so the stored value always reflects the current state.
                            if (intercom.cloudRecordingPayedUntil != null) {
                                editor.putLong("intercom." + deviceId + ".cloudrecording", intercom.cloudRecordingPayedUntil.getTime());
                            } else {
                                editor.remove("intercom." + deviceId + ".cloudrecording");
                            }
                            editor.putFloat("intercom." + deviceId + ".imagecropleft", intercom.imageCropLeft);
                            editor.putFloat("intercom." + deviceId + ".imagecroptop", intercom.imageCropTop);
                            editor.putFloat("intercom." + deviceId + ".imagecropright", intercom.imageCropRight);
                            editor.putFloat("intercom." + deviceId + ".imagecropbottom", intercom.imageCropBottom);
                            editor.putInt("intercom." + deviceId + ".gain", peripheral.gain);
                            editor.putInt("intercom." + deviceId + ".output1triggertime", intercom.output1TriggerTime);
                            editor.putBoolean("intercom." + deviceId + ".accessdenied", intercom.accessDenied);
                            editor.putInt("intercom." + deviceId + ".pirrelaxationtime", intercom.pirRelaxationTime);
                            String smartlockPrefix = "intercom." + deviceId + ".smartlock.";

                            // Drop previously stored smartlock entries before writing the current ones
                            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                                // Stale keys are found in the stored preferences, because
                                // uncommitted edits are not visible there. The editor applies
                                // removals before puts on commit, so smartlock keys written again
                                // below survive and only the ones no longer present are deleted.
                                if (entry.getKey().startsWith(smartlockPrefix)) {
                                    editor.remove(entry.getKey());
                                }
                            }

                            List<IntercomEntry> smartlocks;
                            // A null smartlock list writes nothing, so every smartlock key of this
                            // device ends up removed.
                            if ((smartlocks = peripheral.smartlocks) != null) {
                                for (IntercomEntry entry : smartlocks) {
                                    // Each smartlock stores an enabled flag under its name.
                                    // API-backed locks add their token, lock id and sync fields,
                                    // and custom locks add their label and URL under the same
                                    // name.
                                    editor.putBoolean(smartlockPrefix + entry.getName(), entry.enabled);
                                    if (entry instanceof ApiSmartlock) {
                                        ApiSmartlock apiSmartlock = (ApiSmartlock) entry;
                                        editor.putString(smartlockPrefix + entry.getName() + ".accesstoken", apiSmartlock.accessToken);
                                        editor.putString(smartlockPrefix + entry.getName() + ".refreshtoken", apiSmartlock.refreshToken);
                                        editor.putString(smartlockPrefix + entry.getName() + ".lockid", apiSmartlock.lockId);
                                        editor.putString(smartlockPrefix + entry.getName() + ".syncPwd", apiSmartlock.syncPassword);
                                    } else if (entry instanceof CustomSmartlock) {
                                        CustomSmartlock customSmartlock = (CustomSmartlock) entry;
                                        editor.putString(smartlockPrefix + customSmartlock.getName() + ".name", customSmartlock.label);
                                        editor.putString(smartlockPrefix + customSmartlock.getName() + ".url", customSmartlock.url);
                                    }
                                }
                            }

                            editor.putBoolean("intercom." + deviceId + ".rtsp-support", intercom.isRtspAvailable());
                            // The rtsp-enabled key stores the entry's visibleInList flag.
                            editor.putBoolean("intercom." + deviceId + ".rtsp-enabled", peripheral.visibleInList);
                            editor.putString("intercom." + deviceId + ".ble-address", intercom.bleAddress);

                            // Peripheral.savePeripherals receives both the stored preferences and
                            // this editor for the same device id.
                            Peripheral.savePeripherals(prefs, editor, intercom.peripherals, deviceId);

                            editor.putBoolean("intercom." + deviceId + ".force-tcp-monitoring", intercom.forceTcpMonitoring);

                            // Geofence
                            editor.putBoolean("intercom." + deviceId + ".geofencepush", peripheral.isTriggerEnabled(intercom.getFirmwareVersion()));
                            // The ringtonegeofence key stores the entry's sensorType value.
                            editor.putString("intercom." + deviceId + ".ringtonegeofence", peripheral.sensorType);
                            // Latitude and longitude are saved as text through String.valueOf; the
                            // radius is saved as a float.
                            editor.putString("intercom." + deviceId + ".geofenceLatitude", String.valueOf(peripheral.latitude));
                            editor.putString("intercom." + deviceId + ".geofenceLongitude", String.valueOf(peripheral.longitude));
                            editor.putFloat("intercom." + deviceId + ".geofenceRadius", peripheral.geofenceRadius);
                            // Encodes the auto-trigger relay. It is "<addressKey>@<relayId>" when
                            // the relay belongs to a peripheral and the bare relay id otherwise.
                            // ":" plus the action name is appended when the state is neither 0 nor
                            // 1. For example, peripheral key "P1", relay 2 and state 0 give
                            // "P1@2". The key is removed when there is no status cache or no
                            // relay.
                            if (peripheral.getStatusCache() != null && peripheral.getStatusCache().getRelay() != null) {
                                RelayOption relayOption = peripheral.getStatusCache();
                                String geofenceAutoRiggerRelay;
                                if (relayOption.peripheral != null) {
                                    geofenceAutoRiggerRelay = relayOption.peripheral.getAddressKey() + "@" + relayOption.getRelay().getId();
                                } else {
                                    geofenceAutoRiggerRelay = String.valueOf(relayOption.getRelay().getId());
                                }
                                if (!(relayOption.getState() == 0 || relayOption.getState() == 1)) {
                                    geofenceAutoRiggerRelay = geofenceAutoRiggerRelay + ":" + EnumHelpers.relayActionName(relayOption.getState());
                                }
                                editor.putString("intercom." + deviceId + ".geofenceAutoriggerRelay", geofenceAutoRiggerRelay);
                            } else {
                                editor.remove("intercom." + deviceId + ".geofenceAutoriggerRelay");
                            }
                            // Motion settings
                            if (intercom.extraSettings != null) {
                                // Motion and extra settings are written under this device's
                                // prefix. When extraSettings is null nothing is written, so older
                                // values remain.
                                intercom.extraSettings.saveToPreferences(editor, "intercom." + deviceId + ".", intercom.hasExtraSettings);
                            }
                            editor.putBoolean("intercom." + deviceId + ".external-intercom-support", intercom.welveVelSupport);
                            editor.putString("intercom." + deviceId + ".external-intercom-manufacturer", intercom.welveVelManufacturer);
                            editor.putString("intercom." + deviceId + ".external-intercom-model", intercom.welveVelModel);
                            editor.putBoolean("intercom." + deviceId + ".storeycall-support", intercom.storeyCallSupport);
                            editor.putBoolean("intercom." + deviceId + ".storeycallpush", peripheral.enabledCall);
                            editor.putString("intercom." + deviceId + ".ringtonestoreycall", peripheral.defaultRingtone);
                            // The keypad key takes hasDisplayModule and the multitenant key takes
                            // hasDoorControl.
                            editor.putBoolean("intercom." + deviceId + ".keypad", intercom.hasDisplayModule());
                            editor.putBoolean("intercom." + deviceId + ".multitenant", intercom.hasDoorControl());
                            // Module port labels are keyed by the module name of each port's
                            // revision. Two ports with the same name overwrite each other, and
                            // labels of ports no longer listed are kept.
                            String modulePortPrefix = "intercom." + deviceId + ".moduleport.";
                            if (intercom.modulePorts != null) {
                                for (ModulePort modulePort : intercom.modulePorts) {
                                    editor.putString(modulePortPrefix + EnumHelpers.moduleName(modulePort.revision), modulePort.label);
                                }
                            }
                            editor.putString("intercom." + deviceId + ".staticaddress", intercom.staticAddress);
                            editor.putInt("intercom." + deviceId + ".watchalwaystime", intercom.watchAlwaysTime);
                            editor.putBoolean("intercom." + deviceId + ".watchalwayspermanentdisabled", intercom.watchAlwaysPermanentDisabled);
                            editor.putLong("intercom." + deviceId + ".maxvideostreamingtime", intercom.maxVideoStreamingTime);
                            // The last push ids are saved as JSON array text, or as an empty
                            // string when the intercom has none.
                            String pushIds = "";
                            if (intercom.lastPushIds != null) {
                                pushIds = new JSONArray(intercom.lastPushIds).toString();
                            }
                            editor.putString("intercom." + deviceId + ".lastknownpushids", pushIds);
                            // The license end date is stored as epoch milliseconds and the key is
                            // removed when there is no date.
                            String appLicensedUntil = "intercom." + peripheral.getDeviceId() + ".app-licensed-until";
                            if (intercom.appLicensedUntil != null) {
                                editor.putLong(appLicensedUntil, intercom.appLicensedUntil.getTime());
                            } else {
                                editor.remove(appLicensedUntil);
                            }
                            // The default relay uses the same encoding as the geofence relay. An
                            // option without a relay becomes "none", and no option removes the
                            // key. The state suffix rule also applies to "none": a state other
                            // than 0 or 1 gives "none:" plus the action name.
                            RelayOption autoRelay = peripheral.state;
                            String autoRelayStr = null;
                            if (autoRelay != null) {
                                if (autoRelay.getRelay() == null) {
                                    autoRelayStr = "none";
                                } else if (autoRelay.peripheral != null) {
                                    autoRelayStr = autoRelay.peripheral.getAddressKey() + "@" + autoRelay.getRelay().getId();
                                } else {
                                    autoRelayStr = String.valueOf(autoRelay.getRelay().getId());
                                }
                            }
                            if (autoRelayStr != null && autoRelayStr.length() > 0) {
                                if (!(autoRelay == null || autoRelay.getState() == 0 || autoRelay.getState() == 1)) {
                                    autoRelayStr = autoRelayStr + ":" + EnumHelpers.relayActionName(autoRelay.getState());
                                }
                                editor.putString("intercom." + deviceId + ".defaultRelay", autoRelayStr);
                            } else {
                                editor.remove("intercom." + deviceId + ".defaultRelay");
                            }

                            // The relay lists are turned into strings by RelayModel and stored
                            // under the ".relays." prefix. Names are written only for a non-empty
                            // list, so older names stay otherwise.
                            HashMap<String, String> relayMap = new HashMap<>();

                            String relayPrefix = "intercom." + deviceId + ".relays.";

                            List<RelayModel> relayElements = intercom.relayElements;
                            relayMap.put("outputtriggertimes", RelayModel.getTriggerTimes(relayElements));
                            relayMap.put("outputdefaultstates", RelayModel.getTriggerDirections(relayElements));
                            relayMap.put("outputtoggle-modes", RelayModel.getToggleModes(relayElements));
                            relayMap.put("passwords", RelayModel.getPasswords(relayElements));
                            relayMap.put("usebiometrics", RelayModel.getUseBiometrics(relayElements));
                            relayMap.put("securityenabled", RelayModel.getSecurityEnabled(relayElements));
                            relayMap.put("outputlatching-supports", RelayModel.getTypes(relayElements));
                            if (relayElements != null && !relayElements.isEmpty()) {
                                relayMap.put("outputnames", RelayModel.getNames(relayElements));
                            }
                            Set<Map.Entry<String, String>> entries = relayMap.entrySet();
                            Iterator<Map.Entry<String, String>> iterator = entries.iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, String> entry2 = iterator.next();
                                editor.putString(relayPrefix + entry2.getKey(), entry2.getValue());
                            }

                            // The permission strings for this entry come from the device entry,
                            // and the global ones come from the intercom record.
                            editor.putString("intercom." + deviceId + ".forbiddenrelays", peripheral.getInputParams(true));
                            editor.putString("intercom." + deviceId + ".forbiddeninputs", peripheral.getRelayParams(true));
                            editor.putString("intercom." + deviceId + ".globalforbiddeninputs", intercom.getInputPermissionString());
                            editor.putString("intercom." + deviceId + ".globalforbiddenrelays", intercom.getOutputPermissionString());

                            editor.putBoolean("intercom." + deviceId + ".globalrelaypermissions", intercom.isGlobalRelayAllowed());
                            editor.putBoolean("intercom." + deviceId + ".globalinputpermissions", intercom.isGlobalInputAllowed());
                            // The mock-up flag goes into the same editor and is committed with
                            // everything else.
                            putMockupMode(editor, deviceId, intercom);
                            // The trailing comma adds no extra piece when loading, because
                            // String.split drops trailing empty strings.
                            ids.append(deviceId).append(',');
                        }
                    }
                }
            }
        }

        // When no entry qualifies, the list is saved as "", which the loaders treat as empty.
        editor.putString("intercom.ids", ids.toString());
        // getActivePeripheral may make the first listed entry active as a side effect before its
        // id is saved under "active".
        editor.putString("active", this.getActivePeripheral() == null ? "" : this.getActivePeripheral().getDeviceId());
        editor.commit();
    }

    /**
     * Registers the intercom under its short id, replacing any record with that key, and adds it
     * to deviceList unless an equal record is already there. Each of its device entries replaces
     * an equal entry in peripheralList at the same position or is appended. All intercoms in the
     * map are then saved.
     */
    public void addDevice(Context context, IntercomInfo intercomInfo) {
        String shortID = intercomInfo.shortId;
        ((TreeMap<String, IntercomInfo>) this.devicesById).put(shortID, intercomInfo);
        if (this.deviceList == null) {
            this.deviceList = new ArrayList<IntercomInfo>();
        }
        ArrayList<IntercomInfo> devices = (ArrayList<IntercomInfo>) this.deviceList;
        if (!devices.contains(intercomInfo)) {
            devices.add(intercomInfo);
        }

        if (this.peripheralList == null) {
            this.peripheralList = new ArrayList<IntercomDevice>();
        }
        ArrayList<IntercomDevice> peripherals = (ArrayList<IntercomDevice>) this.peripheralList;
        for (IntercomDevice deviceInfo : intercomInfo.devices) {
            // Find if there's an existing peripheral in peripheralList with the same ID
            int idx = peripherals.indexOf(deviceInfo);
            if (idx >= 0) {
                // If found, we replace the old peripheral with the new one
                peripherals.set(idx, deviceInfo);
            } else {
                // If not found, we simply add the new peripheral
                peripherals.add(deviceInfo);
            }
        }

        saveDevices(context, ((TreeMap<String, IntercomInfo>) this.devicesById).values());
    }

    /**
     * Only puts the mock-up flag; the caller's commit applies it.
     */
    public static void putMockupMode(SharedPreferences.Editor editor, String deviceID, IntercomInfo info) {
        editor.putBoolean("intercom." + deviceID + ".mockupmode", info.mockUpMode);
    }

    // Adds an entry to the event metadata map; the map must have been set before.
    public void setAutoMetadata(String key, String value) {
        // In this role peripheralList must hold a Map. On an instance used as the registry it
        // holds an ArrayList and the cast fails.
        Map map = (Map) this.peripheralList;
        if (map == null) {
            throw new IllegalStateException("Property \"autoMetadata\" has not been set");
        }
        map.put(key, value);
    }

    // Builds the transport event, failing if a required property is missing.
    public EventInternal buildEvent() {
        // Each missing property adds its name with a leading space, so one exception lists them
        // all. For example, with requestedId and deviceList null the message is "Missing required
        // properties: transportName uptimeMillis". The event code in activeDevice is not checked.
        String missing = this.requestedId == null ? " transportName" : "";
        if (this.activePeripheral == null) {
            missing = missing + " encodedPayload";
        }
        if (this.devicesById == null) {
            missing = missing + " eventMillis";
        }
        if (this.deviceList == null) {
            missing = missing + " uptimeMillis";
        }
        if (this.peripheralList == null) {
            missing = missing + " autoMetadata";
        }
        if (missing.isEmpty()) {
            // The metadata entries are copied one by one into the builder after the fixed fields
            // are set.
            EventInternal.Builder builder = EventInternal.builder()
                    .setTransportName((String) this.requestedId)
                    .setCode((Integer) this.activeDevice)
                    .setEncodedPayload((EncodedPayload) this.activePeripheral)
                    .setEventMillis((Long) this.devicesById)
                    .setUptimeMillis((Long) this.deviceList);
            for (Map.Entry<String, String> e : ((Map<String, String>) this.peripheralList).entrySet()) {
                builder.addMetadata(e.getKey(), e.getValue());
            }
            return builder.build();
        }
        throw new IllegalStateException("Missing required properties:" + missing);
    }

    /**
     * The Runnable::run executor runs the continuation on whichever thread completes the task. The
     * continuation's result comes from a MultiCallbackHandler built around this registry.
     */
    public Task withFallback(Task task) {
        return task
                .continueWith(Runnable::run, new MultiCallbackHandler(this, 11));
    }

    /** The active user (peripheral), as getActivePeripheral. */
    public IntercomDevice getCurrentDevice() {
        return this.getActivePeripheral();
    }

    /**
     * Works under the lock on devicesById. It returns the stored active intercom. If none is
     * stored and checkDevices is true, it picks the first element of a copy of deviceList (in
     * insertion order, not map order) and keeps it; an empty map gives null. With checkDevices
     * false and nothing stored, it returns null without choosing.
     */
    public IntercomInfo getActiveDevice(boolean checkDevices) {
        synchronized (this.devicesById) {
            if (this.activeDevice != null || !checkDevices) {
                return (IntercomInfo) this.activeDevice;
            }
            this.activeDevice = ((TreeMap<String, IntercomInfo>) this.devicesById).isEmpty() ? null : (this.getDeviceList(true)).get(0);
            return (IntercomInfo) this.activeDevice;
        }
    }

    /**
     * When nothing is active, the first entry of peripheralList is chosen and remembered. With an
     * empty list the result stays null.
     */
    public IntercomDevice getActivePeripheral() {
        ArrayList<IntercomDevice> peripherals = (ArrayList<IntercomDevice>) this.peripheralList;
        if (this.activePeripheral == null && !peripherals.isEmpty()) {
            this.activePeripheral = peripherals.get(0);
        }
        return (IntercomDevice) this.activePeripheral;
    }

    /**
     * The key is the first six characters of the id, so ids shorter than six characters make
     * substring throw.
     */
    public IntercomInfo getDeviceByPrefix(String id) {
        return ((TreeMap<String, IntercomInfo>) this.devicesById).get(id.substring(0, 6));
    }

    /**
     * Counts intercom records in deviceList, not device entries.
     */
    public int getDeviceCount() {
        List<IntercomInfo> list = this.getDeviceList(true);
        return list == null ? 0 : list.size();
    }

    /**
     * Does a linear scan of deviceList rather than a map lookup, comparing each shortId with the
     * first six characters of the entry's id. It returns null for a null entry or when nothing
     * matches.
     */
    public IntercomInfo getDeviceFor(IntercomDevice deviceInfo) {
        if (deviceInfo != null) {
            for (IntercomInfo intercomInfo : this.getDeviceList(false)) {
                if (intercomInfo.shortId.equals(deviceInfo.deviceId.substring(0, 6))) {
                    return intercomInfo;
                }
            }
        }
        return null;
    }

    /**
     * With copy true the caller gets a snapshot it may change freely. With copy false it gets the
     * live list, and any changes affect the registry.
     */
    public List<IntercomInfo> getDeviceList(boolean copy) {
        if (this.deviceList == null) {
            this.deviceList = new ArrayList<IntercomInfo>();
        }
        ArrayList<IntercomInfo> devices = (ArrayList<IntercomInfo>) this.deviceList;
        return copy ? new ArrayList<>(devices) : devices;
    }

    /**
     * Returns a snapshot of the map's values in ascending short-id order.
     */
    public ArrayList<IntercomInfo> getDevicesCopy() {
        return new ArrayList<>(((TreeMap<String, IntercomInfo>) this.devicesById).values());
    }

    /**
     * Returns the first entry whose id equals the argument exactly, or null.
     */
    public IntercomDevice findPeripheral(String deviceId) {
        for (IntercomDevice deviceInfo : (ArrayList<IntercomDevice>) this.peripheralList) {
            if (deviceInfo.deviceId.equals(deviceId)) {
                return deviceInfo;
            }
        }
        return null;
    }

    /**
     * Synchronized on this, the same lock removePeripheral takes when reading the list. It appends
     * the entries of every known intercom that are not listed yet, then sorts the live list in
     * place with ItemComparator(0) and returns that list itself.
     */
    public synchronized List<IntercomDevice> getPeripherals() {
        ArrayList<IntercomDevice> peripherals = (ArrayList<IntercomDevice>) this.peripheralList;
        // Add the devices of all known intercoms that are not listed yet
        if (this.deviceList != null) {
            for (IntercomInfo intercomInfo : (ArrayList<IntercomInfo>) this.deviceList) {
                for (IntercomDevice deviceInfo : intercomInfo.devices) {
                    if (!peripherals.contains(deviceInfo)) {
                        peripherals.add(deviceInfo);
                    }
                }
            }
        }

        Collections.sort(peripherals, new ItemComparator(0));
        return peripherals;
    }

    /**
     * Each listed entry is mapped to its intercom through the six-character prefix. Entries are
     * returned when that intercom's secret equals the target, in list order.
     */
    public ArrayList<IntercomDevice> getPeripheralsFor(String targetDeviceSecret) {
        ArrayList<IntercomDevice> list = new ArrayList<>();
        for (IntercomDevice deviceInfo : (ArrayList<IntercomDevice>) this.peripheralList) {
            IntercomInfo deviceInfoFor = this.getDeviceFor(deviceInfo);
            if (deviceInfoFor.getDeviceSecret().equals(targetDeviceSecret)) {
                list.add(deviceInfo);
            }
        }
        return list;
    }

    /**
     * Rebuilds the map and the intercom list from storage, using the same filter as loadDevices
     * but also skipping the demo account id. peripheralList and any earlier active selection are
     * not reset here.
     */
    public void loadState(Context context) {
        SharedPreferences prefs = getSettingsPreferences(context);
        String ids = prefs.getString("intercom.ids", "");
        TreeMap<String, IntercomInfo> devices = (TreeMap<String, IntercomInfo>) this.devicesById;
        devices.clear();
        if (this.deviceList != null) {
            ((ArrayList<IntercomInfo>) this.deviceList).clear();
        }
        String active = prefs.getString("active", "");
        String requested = prefs.getString("requested", "");
        for (String id : ids.split(",")) {
            if (id.length() > 5) {
                IntercomInfo deviceInfo = IntercomInfo.loadFromPreferences(context, prefs, id);
                if (deviceInfo.findDevice(id) != null && deviceInfo.findDevice(id).deviceId.length() > 6 && deviceInfo.findDevice(id).password != null && !IntercomDevice.isSpecialId(deviceInfo.findDevice(id).deviceId) && !DemoAccountManager.demoId.equals(deviceInfo.findDevice(id).deviceId)) {
                    // Records are keyed by the six-character prefix, so several users of one
                    // intercom share one key. For example, ids "ABC1230001" and "ABC1230002" both
                    // map to "ABC123", and the second record is merged with the first through
                    // mergeDevices.
                    if (devices.containsKey(id.substring(0, 6))) {
                        IntercomInfo.mergeDevices(deviceInfo, devices.get(id.substring(0, 6)));
                    } else {
                        devices.put(id.substring(0, 6), deviceInfo);
                    }
                    if (this.deviceList == null) {
                        this.deviceList = new ArrayList<IntercomInfo>();
                    }
                    if (!((ArrayList<IntercomInfo>) this.deviceList).contains(deviceInfo)) {
                        ((ArrayList<IntercomInfo>) this.deviceList).add(deviceInfo);
                    }
                    // Every match calls setActive, so the last matching call wins. When "active"
                    // and "requested" name different entries, the one later in the id list is the
                    // one left active; when they name the same entry, requested is applied second.
                    if (deviceInfo.findDevice(id).deviceId.equals(active)) {
                        setActive(deviceInfo.findDevice(id), deviceInfo);
                    }
                    if (deviceInfo.findDevice(id).deviceId.equals(requested)) {
                        setActive(deviceInfo.findDevice(id), deviceInfo);
                    }
                }
            }
        }
    }

    /**
     * Acts only when the entry's intercom is registered. It removes the entry from that intercom,
     * clears the active selection, saves, drops the entry's geofence and deletes its image cache,
     * logging and ignoring failures in those last two steps. Finally the entry is removed from
     * peripheralList even when its intercom was not found.
     */
    public void removePeripheral(Context context, IntercomDevice device) {
        IntercomInfo info = getDeviceFor(device);
        TreeMap<String, IntercomInfo> devices = (TreeMap<String, IntercomInfo>) this.devicesById;
        if (devices != null && info != null && devices.containsKey(info.shortId)) {
            info.devices.remove(device);
            setActive(null, null);
            // Saving after the entry is removed drops its id from the saved list. Dropping the
            // intercom further down only changes memory.
            saveDevices(context, ((TreeMap<String, IntercomInfo>) this.devicesById).values());
            try {
                GeofenceManager geofenceManager = GeofenceManager.getInstance();
                // The geofence manager is given the application context before the removal call.
                geofenceManager.context = context.getApplicationContext();
                geofenceManager.removeGeofence(device.deviceId, new Callback(2));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The cache for this device id is closed before its directory is deleted.
                DiskBitmapCache cacheManager = new DiskBitmapCache(context, device.deviceId, Bitmap.CompressFormat.JPEG);

                try {
                    DiskLruCache diskCache = (DiskLruCache) cacheManager.store;
                    diskCache.close();
                    CacheCleaner.deleteDirectory(diskCache.getDirectory());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Count the listed devices that belong to the same intercom
            int deviceCount = 0;
            if (device != null) {
                ArrayList<IntercomDevice> peripherals;
                // Takes the same lock as getPeripherals to read the list reference.
                synchronized (this) {
                    peripherals = (ArrayList<IntercomDevice>) this.peripheralList;
                }
                for (IntercomDevice peripheral : peripherals) {
                    if (device.getSerialPrefix().equals(peripheral.getSerialPrefix())) {
                        deviceCount++;
                    }
                }
            }

            // The removed entry is still in peripheralList at this point, so a count of 1 means it
            // was the last one for its serial prefix. For example, with "ABC1230001" and
            // "ABC1230002" listed, removing either gives 2 and the intercom stays; removing the
            // remaining one later gives 1 and the intercom is dropped.
            if (deviceCount == 1) {
                ((ArrayList<IntercomInfo>) this.deviceList).remove(info);
                devices.remove(info.shortId);
            }
        }

        ((ArrayList<IntercomDevice>) this.peripheralList).remove(device);
    }

    /**
     * The intercom is found by the entry's six-character prefix. If it is not registered, the
     * active intercom becomes null.
     */
    public void selectPeripheral(IntercomDevice newActive) {
        this.setActive(newActive, this.getDeviceFor(newActive));
    }

    /**
     * Each field is set under the lock of the structure it relates to, matching getActiveDevice's
     * lock on devicesById. The two assignments happen under separate locks.
     */
    public void setActive(IntercomDevice newActive, IntercomInfo device) {
        synchronized (this.devicesById) {
            this.activeDevice = device;
        }

        synchronized (this.peripheralList) {
            this.activePeripheral = newActive;
        }
    }

    /**
     * Fills the request bundle with sender, scope, app, version and client metadata.
     *
     * @param to     The sender id.
     * @param msgId  The scope of the request.
     * @param data   The bundle to fill.
     * @throws ExecutionException   If an execution exception occurs.
     * @throws InterruptedException If the operation is interrupted.
     */
    public void fillMessageBundle(String to, String msgId, Bundle data) throws InterruptedException, ExecutionException {
        // Adding scope and sender to the bundle
        data.putString("scope", msgId);
        // The sender id is also copied into subtype.
        data.putString("sender", to);
        data.putString("subtype", to);

        // Retrieving application ID and adding it to the bundle
        FirebaseApp app = (FirebaseApp) this.activeDevice;
        // Here activeDevice holds the Firebase app.
        data.putString("gmp_app_id", app.getOptions().getApplicationId());

        // Retrieving GMS version code and adding it to the bundle
        Throttle deviceInfo = (Throttle) this.activePeripheral;
        // The Play services version code is cached on the Throttle under its own lock, and 0 means
        // not read yet. If the package is missing, the code stays 0, "gmsv" is sent as "0", and
        // the lookup runs again on the next call.
        synchronized (deviceInfo) {
            if (deviceInfo.cachedVersionCode == 0) {
                PackageInfo packageInfo = null;
                try {
                    packageInfo = deviceInfo.context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (packageInfo != null) {
                    deviceInfo.cachedVersionCode = packageInfo.versionCode;
                }
            }
            int versionCode = deviceInfo.cachedVersionCode;
            data.putString("gmsv", Integer.toString(versionCode));
        }

        // Retrieving OS version and adding it to the bundle
        data.putString("osv", Integer.toString(Build.VERSION.SDK_INT));

        // Adding app version and app version name to the bundle
        data.putString("app_ver", ((Throttle) this.activePeripheral).getAppVersion());
        data.putString("app_ver_name", ((Throttle) this.activePeripheral).getAppVersionName());

        // Retrieving Firebase application name hash and adding it to the bundle
        String nameHash = "[HASH-ERROR]";
        // Sends a SHA-1 digest of the app name, Base64-encoded. "[HASH-ERROR]" is sent instead if
        // SHA-1 is not available.
        FirebaseApp appState = (FirebaseApp) this.activeDevice;
        String name = appState.getName();
        MessageDigest sha1;
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] digest = sha1.digest(name.getBytes());
            nameHash = Base64.encodeToString(digest, 11);
        } catch (NoSuchAlgorithmException e) {
        }
        data.putString("firebase-app-name-hash", nameHash);

        // Retrieving Firebase installation auth token and adding it to the bundle
        try {
            // getToken(false) may return a cached token. Tasks.await blocks and throws if called
            // on the main thread, so this method must run on a background thread. A failed wait
            // just leaves out the auth header.
            String token = ((InstallationTokenResult) Tasks.await(
                    ((FirebaseInstallationsApi) this.peripheralList).getToken(false)
            )).getToken();
            if (!TextUtils.isEmpty(token)) {
                data.putString("Goog-Firebase-Installations-Auth", token);
            }
        } catch (InterruptedException | ExecutionException e) {
        }

        // Retrieving installation ID and adding it to the bundle
        String installationId = (String) Tasks.await(((FirebaseInstallationsApi) this.peripheralList).getId());
        // Unlike the token, a failure while waiting for the installation id propagates out of this
        // method; sendPushMessage turns it into a failed Task.
        data.putString("appid", installationId);

        // Adding client version to the bundle
        data.putString("cliv", "fcm-24.1.0");

        // Adding client log type and client info when both are available
        HeartBeatInfo heartbeatProvider = (HeartBeatInfo) ((Provider) this.deviceList).get();
        UserAgentPublisher clientInfo = (UserAgentPublisher) ((Provider) this.devicesById).get();
        if (heartbeatProvider != null && clientInfo != null) {
            HeartBeatInfo.HeartBeat code = heartbeatProvider.getHeartBeatCode("fire-iid");
            // No heartbeat sends no log-type or client headers.
            if (code != HeartBeatInfo.HeartBeat.NONE) {
                // The heartbeat code is sent as its decimal number, together with the user agent
                // string.
                data.putString("Firebase-Client-Log-Type", Integer.toString(code.getCode()));
                data.putString("Firebase-Client", clientInfo.getUserAgent());
            }
        }
    }
}
