/*
 * Holds a device's SIM and mobile-network status as public fields. updateFromJson refreshes the
 * status part from a JSON object, and the copy constructor duplicates an instance field by field.
 */
package de.solnotia.intercomlib.models.admin;

import app.util.StringUtils;

import de.solnotia.intercomlib.app.IntercomApp;

import org.json.JSONObject;

public final class SimInfo {

    /** Mobile data through the SIM is switched on. */
    public boolean enabled;
    public boolean roamingEnabled;
    public String imei;
    public boolean ready;
    public String simSerial;
    public String simStatus;
    public int signalStrength;
    public String accessTechnology;
    public String registrationStatus;
    public String registeredNetwork;
    public String pinStatus;
    public int pinRemainder;
    public int pukRemainder;

    /**
     * The resource name is the prefix followed by the status, looked up in the application-wide
     * context, so IntercomApp.appContext must be set.
     */
    public static String lookupText(String pPrefix, String pStatus) {
        return StringUtils.getLocalizedString(IntercomApp.appContext, pPrefix + pStatus);
    }

    /**
     * True when the PIN status is not "ready", no PIN attempts are left and PUK attempts remain.
     * Remainders of 0 and 10 give true, while 0 and 0 give false.
     */
    public final boolean isPukRequired() {
        return !"ready".equals(pinStatus) && pinRemainder == 0 && pukRemainder > 0;
    }

    /**
     * Missing keys become "" or 0. enabled, roamingEnabled, imei, ready and simSerial are not
     * touched here.
     */
    public final void updateFromJson(JSONObject pJSONObject) {
        simStatus = pJSONObject.optString("simStatus");
        signalStrength = pJSONObject.optInt("signalStrength");
        accessTechnology = pJSONObject.optString("accessTechnology");
        registrationStatus = pJSONObject.optString("registrationStatus");
        registeredNetwork = pJSONObject.optString("registeredNetwork");
        pinStatus = pJSONObject.optString("pinStatus");
        pinRemainder = pJSONObject.optInt("pinRemainder");
        pukRemainder = pJSONObject.optInt("pukRemainder");
    }

    public SimInfo() {
    }

    /**
     * Copies every field one by one, so later assignments to the copy's fields do not change the
     * source.
     */
    public SimInfo(SimInfo pOldInfo) {
        enabled = pOldInfo.enabled;
        roamingEnabled = pOldInfo.roamingEnabled;
        imei = pOldInfo.imei;
        ready = pOldInfo.ready;
        simSerial = pOldInfo.simSerial;
        simStatus = pOldInfo.simStatus;
        signalStrength = pOldInfo.signalStrength;
        accessTechnology = pOldInfo.accessTechnology;
        registrationStatus = pOldInfo.registrationStatus;
        registeredNetwork = pOldInfo.registeredNetwork;
        pinStatus = pOldInfo.pinStatus;
        pinRemainder = pOldInfo.pinRemainder;
        pukRemainder = pOldInfo.pukRemainder;
    }
}
