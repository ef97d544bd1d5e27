/*
 * Models one linked intercom: its id, password, names, permission flags, push switches, audio
 * settings and relay and input lists. Permissions travel as a letter code, which getPermissionCode
 * writes and parsePermissions reads, or arrive as JSON through fromJson. fromJson fills either a
 * fresh object or the one IntercomRegistry already holds for the id. The object also acts as a
 * list row through DeviceItem and LinkListItem. URL builders combine the stored fields with phone
 * identifiers, and toggleLight and openDoor send commands through the shared DoorcomClient with
 * this device's id and password; equality and hashing use deviceId alone.
 */
package app.device;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.adapter.DeviceItem;
import app.adapter.LinkListItem;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import app.support.InstallationId;
import app.util.AppUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.Input;
import de.solnotia.intercomlib.models.admin.InputOutput;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import net.digest.Encoding;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An intercom device with its permissions and settings.
 */
public final class IntercomDevice implements DeviceItem, LinkListItem {

    /** The device id. */
    public String deviceId;

    /**
     * The password.
     */
    public String password = "";

    /** The short id. */
    public String shortId;

    /** The admin name. */
    public String adminName = "";

    /** The local name. */
    public String localName = "";

    /** The custom name. */
    public String customName = null;

    /** Can we view the history. */
    public volatile boolean allowArchive = true;

    /** Can we ring this device. */
    public volatile boolean allowRing = true;

    /** Can we watch this device at any time. */
    public volatile boolean allowWatch = false;

    /** The timestamp of the last incoming call. */
    public Date lastRing = new Date(0);

    /** The timestamp of the last storey call. */
    public Date lastStoreyCallRing = new Date(0);

    /** The default ringtone. */
    public String defaultRingtone = "Ding Dong 1";

    /** Should the ring confirmation be shown */
    public boolean confirmAction = false;

    /** Should the device be visible. */
    public boolean visibleInList = true;

    /** Enabled regular push. */
    public boolean enabledPush = true;
    /** Enabled motion push. */
    public boolean enabledMotionPush = false;
    /** Enabled input event push. */
    public boolean enabledInput = false;
    /** Enabled device manipulation push. */
    public boolean enabledManipulationPush = false;

    /**
     * Call push switch: buildInfoUrl counts it when deciding storeDevice, and resetPeripherals
     * clears it with the other push switches.
     */
    public boolean enabledCall = true;

    /** Can we delete this device. */
    public boolean allowDelete = false;
    /** Can we receive motion alarms. */
    public boolean allowMotion = true;
    /** Operator permission. */
    public boolean allowOperator = false;
    /** Can we receive geofencing notifications. */
    public boolean allowGeofencing = true;
    /** Can we receive vandalism alarms. */
    public boolean allowVandalism = false;

    /**
     * Create a string representation of granted permissions.
     *
     * @return permission string
     */
    public String getPermissionCode() {
        // An empty result is possible: with every flag false and an ordinary id, the method
        // returns "".
        StringBuilder permString = new StringBuilder();

        // Special ids short-circuit to "A", which parsePermissions reads back as every flag
        // granted, whatever the flags currently hold.
        if (isSpecialId(deviceId)) {
            return "A";
        }
        // Letters are appended in the fixed order r, w, a, d, m, g, o, v. With only ring, archive
        // and motion allowed the result is "ram"; parsePermissions searches each letter anywhere,
        // so order does not matter when reading back.
        if (allowRing) {
            permString.append('r');
        }
        if (allowWatch) {
            permString.append('w');
        }
        if (allowArchive) {
            permString.append('a');
        }
        if (allowDelete) {
            permString.append('d');
        }
        if (allowMotion) {
            permString.append('m');
        }
        if (allowGeofencing) {
            permString.append('g');
        }
        if (allowOperator) {
            permString.append('o');
        }
        if (allowVandalism) {
            permString.append('v');
        }
        return permString.toString();
    }

    /**
     * The relays and inputs of this device.
     */
    public List relays = new ArrayList();
    /**
     * Raw lists whose items are cast to InputOutput in setForbidden; inputs collects the open
     * items from setForbidden and fromJson, and getRelayParams and getInputParams format it after
     * relays when short output is asked.
     */
    public List inputs = new ArrayList();
    /** The audio recording gain (microphone sensitivity). */
    public int gain = 50;
    /** The playback volume. */
    public int volume = 100;
    /** The ringtone. */
    public String ringtone = "\t";
    /** The ringtone used for motion alarms. */
    public String ringtoneMotion = "Alarm 1";

    /**
     * Returned by getRingtone when the indoor-station brand check holds and the first brand check
     * does not.
     */
    public String ringtoneManipulation = "Alarm 1";

    public String sensorType = "Sensor";

    public double latitude = 0;
    public double longitude = 0;
    public float geofenceRadius = 0;
    public List smartlocks;
    public String owner;
    public RelayOption state;
    /**
     * Kept as a string with default "0"; fromJson sets it from the "doorbell" key, buildAccountUrl
     * sends it, and resolveDoorbell falls back to it.
     */
    public String doorbell = "0";

    /** The cached status info. */
    public RelayOption statusCache = null;

    /** The locked state. */
    public boolean locked;

    /**
     * The device offers the automatic door for this user: its doorbell can be switched between
     * locked and open through userconfig.cgi. No answer parsed in the tree sets it yet, so the
     * automatic door row stays hidden until it is set.
     */
    public boolean pinned;

    /**
     * The SIP ring targets of this user, '@'-separated: with three parts only the first is a
     * target, with more the parts from the fourth on are. Null makes the monitor ring on the
     * doorbells from resolveDoorbell; no answer parsed in the tree sets it yet.
     */
    public String ringConfig;

    public boolean hasStableState;

    public boolean supported;
    public Drawable icon;
    public int rank;
    public int pendingCount;

    /**
     * Always null, so getItems also yields null and a device row has no child items.
     */
    public List getSubItems() {
        return null;
    }

    /**
     * Instantiates a new intercom device.
     *
     * @param id the id
     */
    public IntercomDevice(String id) {
        // deviceId must be assigned before updateSupportFlag runs, because the flag is derived
        // from it.
        deviceId = id;
        // The default ringtone depends on the brand check; the field initializer value is always
        // overwritten here.
        ringtone = AppUtils.isFenbevikBrand() ? "FenbeVik" : "Ding Dong";
        AppUtils.isFenbevikBrand();
        ringtoneMotion = "Alarm 1";
        updateSupportFlag();
    }

    /**
     * Update the flag that determines if we treat this as a "supported device".
     */
    public void updateSupportFlag() {
        // Looks only at the first ten characters: for "ABCDEFsupp1234" the prefix "ABCDEFsupp"
        // ends in "supp", so supported is true; ids shorter than ten give false. A later change to
        // deviceId needs another call to refresh the flag.
        supported = deviceId != null && deviceId.length() >= 10 && deviceId.substring(0, 10).endsWith("supp");
    }

    /**
     * Checks whether the id marks a device that is granted all permissions.
     */
    public static boolean isSpecialId(String id) {
        // Unlike updateSupportFlag, this tests the whole id: "0000" anywhere or "supp" at the very
        // end. "ABCDEFsupp1234" is therefore supported but not special.
        return id != null && (id.contains("0000") || id.endsWith("supp"));
    }

    /**
     * Gets the short id, typically the first 10 symbols.
     */
    public String getShortId() {
        // Cached on first use, so a later deviceId change is not reflected; an id shorter than ten
        // characters makes substring throw StringIndexOutOfBoundsException.
        if (shortId == null) {
            shortId = deviceId.substring(0, 10);
        }
        return shortId;
    }

    /**
     * Gets the custom name, or the local name if there is none.
     */
    public String getDisplayName() {
        // Any non-null custom name wins, even an empty one; only null falls back to localName.
        if (customName != null) {
            return customName;
        }
        return localName;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    /**
     * Gets the full device id.
     *
     * @return the device id
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Gets the serial number prefix for this device.
     */
    public String getSerialPrefix() {
        // The first six characters of the id; shorter ids make substring throw.
        return deviceId.substring(0, 6);
    }

    /**
     * Sets the admin name.
     *
     * @param adminName the new admin name
     */
    public void setAdminName(String adminName) {
        // Null becomes empty, and anything longer than 30 characters keeps only its first 30, so a
        // 35-character comment from fromJson loses its last five.
        if (adminName == null) {
            adminName = "";
        } else if (adminName.length() > 30) {
            adminName = adminName.substring(0, 30);
        }
        this.adminName = adminName;
    }

    /**
     * Gets the ringtone.
     *
     * @return the ringtone.
     */
    public String getRingtone() {
        // The first brand check takes precedence; the plain ringtone field is returned only when
        // neither check holds. buildInfoUrl reads the field directly rather than this getter.
        return AppUtils.isFenbevikBrand() ? ringtoneMotion : AppUtils.isIndoorStationBrand() ? ringtoneManipulation : ringtone;
    }

    /**
     * Returns the volume, capped at 255.
     *
     * @return the volume.
     */
    public int getVolume() {
        // The clamp writes back into the field, so a stored value above 255 is lowered for good on
        // first read; there is no lower bound.
        if (volume > 255) {
            volume = 255;
        }
        return volume;
    }

    /**
     * Set a list of relays or input configurations that are associated with this device.
     */
    public void setRelays(List relays, boolean input) {
        // A null list leaves relays untouched. With input true, each item not already present (by
        // equals) is merged in; with false, the list reference replaces relays, so the caller's
        // list is shared afterwards.
        if (relays != null) {
            if (input) {
                for (Object relay : relays) {
                    if (!this.relays.contains(relay)) {

                        this.relays.add(relay);
                    }
                }
            } else {
                this.relays = relays;
            }
        }
    }

    /**
     * Takes stored permissions (parseInputsOutputs): open items ("|1") go to the allowed list, the others to
     * the forbidden one as setRelays puts them.
     */
    public void setForbidden(List items, boolean input) {
        // Every item must be an InputOutput or the cast throws; open items go to inputs once each,
        // the rest are collected here.
        List forbidden = new ArrayList();
        for (Object item : items) {
            if (!((InputOutput) item).isStatusOpen()) {
                forbidden.add(item);
            } else if (!inputs.contains(item)) {
                inputs.add(item);
            }
        }
        // With input false the forbidden list replaces relays wholesale, even when empty; with
        // true it merges into the existing list.
        setRelays(forbidden, input);
    }

    /**
     * Applies the permissions derived from the given device info.
     */
    public void applyPermissions(IntercomInfo info) {
        // Operator and delete are always cleared and ring and geofencing always granted; vandalism
        // is left as it was.
        allowMotion = !info.accessDenied && !info.isDemoAccount();
        allowOperator = false;
        allowDelete = false;
        allowArchive = !info.historyPermanentlyDisabled;
        allowRing = true;
        allowWatch = !info.watchAlwaysPermanentDisabled;
        allowGeofencing = true;
        // Keeps relays non-null so later contains checks and formatting need no null guard.
        if (relays == null) {
            relays = new ArrayList();
        }
    }

    /**
     * Parse permissions.
     *
     * @param permissionString the permission string
     */
    public void parsePermissions(String permissionString) {
        // 'A' grants every flag; otherwise each flag follows its own letter found anywhere,
        // case-sensitively. "ram" sets archive, ring and motion and clears the rest; a null string
        // throws NullPointerException.
        int allIdx = permissionString.indexOf('A');
        boolean hasAll = (allIdx >= 0);

        allowArchive = (hasAll || permissionString.indexOf('a') >= 0);
        allowRing = (hasAll || permissionString.indexOf('r') >= 0);
        allowWatch = (hasAll || permissionString.indexOf('w') >= 0);
        allowDelete = (hasAll || permissionString.indexOf('d') >= 0);
        allowMotion = (hasAll || permissionString.indexOf('m') >= 0);
        allowOperator = (hasAll || permissionString.indexOf('o') >= 0);
        allowGeofencing = (hasAll || permissionString.indexOf('g') >= 0);
        allowVandalism = (hasAll || permissionString.indexOf('v') >= 0);
    }

    @Override
    public Drawable getBadge() {
        return null;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    public int getRank() {
        return rank;
    }

    public boolean isHeader() {
        return false;
    }

    public void setSmartlocks(ArrayList smartlocks) {
        this.smartlocks = smartlocks;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean isHighlighted() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public String getHeader() {
        // The row header shows the display name, so a custom name overrides the local one.
        return getDisplayName();
    }

    /**
     * The short id, which the settings list extends with the SIP registration state.
     */
    @Override
    public String getLink() {
        return getShortId();
    }

    @Override
    public List getItems() {
        // Delegates to getSubItems, so it is always null here.
        return getSubItems();
    }

    /** 0 keeps the list's default text colour. */
    @Override
    public int getType() {
        return 0;
    }

    /** Device rows are never greyed out. */
    @Override
    public boolean isActive() {
        return false;
    }

    /** Every device row opens its settings, so it shows the link arrow. */
    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * The part of the preference keys after "intercom.", e.g. "intercom." + prefix + ".pass".
     */
    public String getKeyPrefix() {
        // The whole deviceId serves as the prefix, so two objects with the same id share
        // preference keys.
        return deviceId;
    }

    /**
     * Checks if input events are enabled and permitted for the given version.
     */
    public boolean isTriggerEnabled(Version version) {
        // Both the input switch and hasPermission must hold.
        return enabledInput && hasPermission(version);
    }

    public boolean hasPermission(Version version) {
        // Below major version 113 this always allows; from 113 on it depends on allowGeofencing
        // alone.
        return allowGeofencing || !version.isAtLeast(Version.fromMajor(113));
    }

    public boolean isStoreyCallPending() {
        // Pending when a storey call exists but no ring was recorded, or when the storey call is
        // strictly later. Both fields default to Date(0), and equal times give false.
        if (lastRing == null && lastStoreyCallRing != null) {
            return true;
        }
        return lastRing != null && lastStoreyCallRing != null && lastStoreyCallRing.after(lastRing);
    }

    /**
     * Reset all peripherals to unregistered.
     */
    public void resetPeripherals(List peripherals) {
        // All five push switches are cleared before the peripherals, so buildInfoUrl then reports
        // storeDevice=false unless a peripheral stays registered. A non-Peripheral item throws
        // inside the loop; the exception is printed, and the items before it remain cleared.
        enabledPush = false;
        enabledMotionPush = false;
        enabledInput = false;
        enabledManipulationPush = false;
        enabledCall = false;
        try {
            if (peripherals != null) {
                for (Object peripheral : peripherals) {
                    ((Peripheral) peripheral).registeredPush = false;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds the parameter string of the configured relays, followed by the inputs if requested.
     */
    public String getRelayParams(boolean short_) {
        // Special ids, which carry every permission, send no relay parameters.
        if (isSpecialId(deviceId)) {
            return "";
        }
        // Inputs are formatted only for short output and joined after a comma only when non-empty,
        // giving relays alone or relays + "," + inputs.
        String inputPart = short_ ? InputOutput.getStringFormat(inputs, true, short_, Input.class) : "";
        String r = InputOutput.getStringFormat(relays, false, short_, Input.class);
        return r + (inputPart.length() > 0 ? "," + inputPart : "");
    }

    public String getInputParams(boolean short_) {
        if (isSpecialId(deviceId)) {
            return "";
        }
        // Same assembly as getRelayParams, but both lists are formatted with RelayModel.class.
        String inputPart = short_ ? InputOutput.getStringFormat(inputs, true, short_, RelayModel.class) : "";
        String r = InputOutput.getStringFormat(relays, false, short_, RelayModel.class);
        return r + (inputPart.length() > 0 ? "," + inputPart : "");
    }

    /**
     * Parse the peripheral information from the provided JSON object.
     *
     * @param deviceId     the id of this device.
     * @param json         a JSON object with peripheral data.
     * @param createNew    Provide a new {@code IntercomDevice} going forward. Retrieve a {@code IntercomDevice}
     *                     previously stored for the same id otherwise.
     * @param readPassword Whether the password should be taken from the parsed data.
     * @return the peripheral device
     */
    public static IntercomDevice fromJson(String deviceId, JSONObject json, boolean createNew, boolean readPassword) {
        // A fresh object comes from the constructor, with brand-dependent defaults, both when
        // createNew is set and when the registry has no entry.
        IntercomDevice peripheral = null;

        if (createNew) {
            peripheral = new IntercomDevice(deviceId);
        } else {
            peripheral = IntercomRegistry.getInstance().findPeripheral(deviceId);
            if (peripheral == null) {
                peripheral = new IntercomDevice(deviceId);
            }
        }

        try {
            // getJSONObject throws when "permissions" is missing, which skips every permission
            // update; doorbell, comment and password below are still read. Missing individual keys
            // fall back to the given defaults: motion, geofencing and history true, the rest
            // false.
            JSONObject permissions = json.getJSONObject("permissions");
            peripheral.allowWatch = permissions.optBoolean("watchAlways", false);
            peripheral.allowMotion = permissions.optBoolean("motion", true);
            peripheral.allowOperator = permissions.optBoolean("operator", false);
            peripheral.allowGeofencing = permissions.optBoolean("geofencing", true);
            peripheral.allowVandalism = permissions.optBoolean("vandalism", false);
            peripheral.allowArchive = permissions.optBoolean("history", true);

            JSONArray relays = permissions.optJSONArray("relays");
            JSONArray inputs = permissions.optJSONArray("inputs");

            if (relays != null) {
                // The relays array replaces both relays and inputs, so it must run before the
                // inputs array merges into them.
                peripheral.setRelays(InputOutput.parseInputOutput(relays, false, RelayModel.class), false);
                peripheral.inputs = InputOutput.parseInputOutput(relays, true, RelayModel.class);
            }
            if (inputs != null) {
                // The inputs array only merges: new items are added to relays and inputs without
                // removing what the relays array produced.
                peripheral.setRelays(InputOutput.parseInputOutput(inputs, false, Input.class), true);
                List<InputOutput> parsedInputs = InputOutput.parseInputOutput(inputs, true, Input.class);

                for (InputOutput inputStruct : parsedInputs) {
                    if (peripheral.inputs.contains(inputStruct) == false) {
                        peripheral.inputs.add(inputStruct);
                    }
                }

            }

        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        peripheral.doorbell = json.optString("doorbell", "0");

        // The "comment" key becomes adminName through setAdminName's null and 30-character rules.
        peripheral.setAdminName(json.optString("comment", ""));

        if (readPassword) {
            // org.json's optString returns an empty string for a missing key, so with readPassword
            // set an absent password is stored as "".
            String pw = json.optString("password");

            if (pw != null) {
                peripheral.password = pw;
            }
        }

        return peripheral;
    }

    /**
     * Build a query string that identifies this phone.
     *
     * @param context An Android context
     * @return A query string from the Android Settings Secure API and Telephony services
     */
    public static String buildDeviceQuery(Context context) {

        // The result begins with "?", so callers must append it straight after the path and add
        // their own parameters with "&".
        StringBuilder result = new StringBuilder(200);
        ContentResolver resolver = context.getContentResolver();
        String androidId = Settings.Secure.getString(resolver,
                Settings.Secure.ANDROID_ID);

        result.append("?did0=");
        result.append(androidId);
        // Telephony failures are skipped. If getDeviceId throws, "&did1=" has already been
        // appended without a value and did2 is absent.
        try {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            result.append("&did1=");
            result.append(manager.getDeviceId());
            result.append("&did2=");
            result.append(manager.getSimSerialNumber());
        } catch (Exception exception) {
            // Fine. Just go on.
        }

        // Wi-Fi failures are skipped the same way, possibly leaving "&did3=" without a value.
        try {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            result.append("&did3=");
            result.append(wifiInfo.getMacAddress());
        } catch (Exception exception) {
            // Fine. Just go on.
        }

        return result.toString();
    }

    /**
     * Get the proper URL to retrieve the account settings for this device.
     *
     * @param context the context for accessing device data
     * @param devId   the devId
     * @return a URL which returns the account information
     */
    public URL buildAccountUrl(Context context, String devId) {

        StringBuilder urlCmd = new StringBuilder(200);
        urlCmd.append("/intercom/account");
        urlCmd.append(buildDeviceQuery(context));
        String installationId = InstallationId.getInstance().getInstallationId
            (context);
        urlCmd.append("&installation=" + installationId);
        // userId carries this object's id, while devId only selects which intercom's URL AppUtils
        // builds.
        urlCmd.append("&userId=" + deviceId);
        urlCmd.append("&doorbell=" + doorbell);
        return AppUtils.buildIntercomUrl(devId, urlCmd.toString());
    }

    public String resolveDoorbell(boolean mergeDoorbells, boolean allowsCallRouting, boolean mergeDisabled, ArrayList arrayList, boolean keepLongPress, String doorbells) {
        // With merging on and not disabled: a non-empty list gives "1" when keepLongPress is set,
        // else its first element; an empty list gives doorbells. Otherwise call routing gives "1",
        // and without it the stored doorbell is used. Example: list ["3","5"] and keepLongPress
        // false give "3". List elements must be Strings.
        if (mergeDoorbells && !mergeDisabled) {
            if (arrayList.size() > 0) {
                if (keepLongPress) {
                    return "1";
                }
                return (String) arrayList.get(0);
            }
            return doorbells;
        }
        return allowsCallRouting ? "1" : doorbell;
    }

    /**
     * Gets the proper URL to issue a store request for this peripheral device.
     *
     * @param context the context for accessing device data
     * @param devId   the device this peripheral is to be stored in
     * @return a URL which returns a confirmation
     */
    public URL buildInfoUrl(Context context, String devId, boolean mergeDoorbells, boolean allowsCallRouting, boolean mergeDisabled, ArrayList arrayList, boolean keepLongPress, String doorbells, List peripherals) {
        StringBuilder urlCmd = new StringBuilder(200);
        urlCmd.append("/intercom/info");
        urlCmd.append(buildDeviceQuery(context));
        String pushToken = DoorcomClient.instance.pushKey;
        // A push key shorter than 32 characters, or null, is not sent, and the app type switches
        // to "AndroidNoPush".
        boolean includePush = pushToken != null && pushToken.length() >= 32;
        String appType = includePush ? "Android" : "AndroidNoPush";
        pushToken = includePush ? pushToken : null;
        Resources resources = context.getResources();
        // The two ringtone string arrays and the ringtone field go to Encoding.mapLookup, and the
        // result is appended without URL encoding.
        String ringtone = (String) Encoding.mapLookup(resources.getStringArray(R.array.ringtone_names), resources.getStringArray(R.array.ringtone_db), this.ringtone);
        urlCmd.append("&id=" + Encoding.urlEncode(deviceId))
                .append("&password=" + Encoding.urlEncode(password))
                .append("&app=" + appType)
                .append("&ringtone=" + ringtone)
                .append("&installation=" + Encoding.urlEncode(DoorcomClient.installationId))
                .append("&pushkey=" + Encoding.urlEncode(pushToken))
                .append("&appversion=" + AppUtils.getAppVersionName(context))
                .append("&enabledPush=" + enabledPush)
                .append("&doorbell=" + resolveDoorbell(mergeDoorbells, allowsCallRouting, mergeDisabled, arrayList, keepLongPress, doorbells));
        // storeDevice is true as soon as one peripheral has registeredPush; the loop stops at the
        // first one.
        boolean hasRegisteredPeripheral = false;
        if (peripherals != null) {
            Iterator iterator = peripherals.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                Peripheral peripheral = (Peripheral) iterator.next();
                if (peripheral.registeredPush) {
                    hasRegisteredPeripheral = true;
                    break;
                }
            }
        }
        // Without a registered peripheral the push settings decide.
        if (!hasRegisteredPeripheral) {
            hasRegisteredPeripheral = (enabledMotionPush || enabledPush || enabledManipulationPush || enabledCall);
        }
        // encryptiontype is a fixed value sent with every info request.
        urlCmd.append("&storeDevice=").append(hasRegisteredPeripheral).append("&encryptiontype=225");
        return AppUtils.buildIntercomUrl(devId, urlCmd.toString());
    }

    public RelayOption getStatusCache() {
        return statusCache;
    }

    /**
     * Results: 3 for any status other than 200 and 204 or for any exception, 4 for 204, 2 when the
     * body reports IR-STATUS "OFF", and 1 otherwise.
     */
    public int toggleLight(Context context, boolean hashedAuth) {
        try {
            DoorcomClient client = DoorcomClient.instance;
            String url = client.resolvePath("light.cgi?state=toggle");
            HttpURLConnection connection = client.openConnection2(context, deviceId, password, url, hashedAuth);
            int response = connection.getResponseCode();

            if (response != HttpURLConnection.HTTP_OK) {
                if (response == HttpURLConnection.HTTP_NO_CONTENT) {
                    return 4;
                }
                return 3;
            }
            // Check for the new result message data and return state based on that.
            // Silently accept old backends that return nothing, by assuming a simple success.
            try {
                // An empty or unparsable body, or one missing BHA or IR-STATUS, lands in the empty
                // catch and yields 1.
                String msg = DoorcomClient.readBody(connection);
                JSONObject jObj = new JSONObject(msg.trim());
                JSONObject bha = jObj.getJSONObject("BHA");
                if ("OFF".equals(bha.getString("IR-STATUS"))) {
                    return 2;
                }
            } catch (Exception exception) {

            }
            return 1;
        } catch (Exception e) {
            return 3;
        }
    }

    /**
     * Open door by triggering the given relay.
     *
     * @param context    Context to associate with this thread.
     * @return the connection's response code, or 500 on failure.
     */
    public int openDoor(Context context, int timestamp, int duration, List knownRelays, String source, boolean fallback) {
        // The timestamp argument serves as the relay number: it becomes the r parameter and builds
        // the RelayModel used to find the relay in knownRelays by equals.
        String httpCode = null;
        int result = 500;
        try {
            httpCode = "/local/Doorcom/door.cgi?r=" + timestamp;
            if (source != null) {
                httpCode += "&source=" + source;
            }

            RelayModel relay = new RelayModel(timestamp);
            int relayIndex = knownRelays.indexOf(relay);
            boolean isDefinedTriggerTime = (duration == -1 && relayIndex != -1) && ((RelayModel) knownRelays.get(relayIndex)).isDefinedTriggerTime();

            // This assignment decides the check below. Only duration -1 changes the request: it
            // adds "&t=5000" unless the relay is known and has a defined trigger time. Example: -1
            // with relay 2 unknown gives "/local/Doorcom/door.cgi?r=2&t=5000".
            isDefinedTriggerTime = (relayIndex != -1) && ((RelayModel) knownRelays.get(relayIndex)).isDefinedTriggerTime();

            if (duration == -1 && (relayIndex == -1 || !isDefinedTriggerTime)) {
                httpCode += "&t=5000";
            }

            DoorcomClient client = DoorcomClient.instance;
            HttpURLConnection connection = client.openConnection2(context, deviceId, password, httpCode, fallback);
            // Any exception, including a null knownRelays, leaves result at 500.
            result = connection.getResponseCode();
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public boolean equals(Object object) {
        // Equality depends on deviceId alone, so two objects with null ids are equal, and registry
        // and contains lookups match by id.
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        IntercomDevice that = (IntercomDevice) object;
        boolean equal = true;
        if (deviceId != null) {
            equal = deviceId.equals(that.deviceId);
        } else if (that.deviceId != null) {
            equal = false;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal devices hash alike.
        return deviceId != null ? deviceId.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Starts with a separator and leaves out deviceId, so it reads as a fragment meant to
        // follow other text.
        return ", enabledPush=" + enabledPush +
        ", enabledMotionPush=" + enabledMotionPush +
        ", enabledManipulationPush=" + enabledManipulationPush +
        ", doorbell='" + doorbell + '\'' +
        ", allowArchive=" + allowArchive + '\'' +
        ", allowRing=" + allowRing + '\'' +
        ", allowWatch=" + allowWatch + '\'' +
        ", localName='" + localName + '\'' +
        ", adminName='" + adminName + '\'' +
        ", volume=" + volume + '\'' +
        ", smartlocks=" + smartlocks + '\'' +
        ", password='" + password + '\'' +
        ", lastRing=" + lastRing + '\'' +
        ", lastStoreyCallRing=" + lastStoreyCallRing + '\'' +
        ", gain=" + gain + '\'' +
        ", ringtone='" + ringtone + '\'' +
        ", confirmAction=" + confirmAction + '\'' +
        ", ringtoneMotion='" + ringtoneMotion + '\'' +
        ", ringtoneManipulation='" + ringtoneManipulation;
    }

}
