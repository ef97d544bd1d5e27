/*
 * Holds a device's SIP configuration parsed from a JSON object of string values. For each optional
 * key, the JSON constructor records in a final has* flag whether the key was present, and if so it
 * converts the value. For switches, "1" gives true; for registration fields, "none" gives an empty
 * string; numbers are parsed from their strings. Numbered relais keys are collected into a list in
 * order. The copy constructor duplicates an instance with its own relay list, and equals compares
 * values, presence flags and that list.
 */
package de.solnotia.intercomlib.models.admin;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SipSettings {

    /**
     * Each has* flag records whether the matching key was present, so a missing key can be told
     * apart from an explicit false, 0 or empty value.
     */
    public final boolean hasAnc;
    public final boolean hasCallTimeLimit;
    public final boolean hasDtmf;
    public final boolean hasDtmfSchedule;
    public final boolean hasEnable;
    public final boolean hasHangupOnButtonPress;
    public final boolean hasIncomingCallEnable;
    public final boolean hasIncomingCallUser;
    public final boolean hasLastErrorCode;
    public final boolean hasMicVolume;
    public final boolean hasRegisterAuthId;
    public final boolean hasRegisterDisplayName;
    public final boolean hasRegisterPassword;
    public final boolean hasRegisterUrl;
    public final boolean hasRegisterUser;
    public final boolean hasRingTimeLimit;
    public final boolean hasSpkVolume;
    public final boolean hasStunServer;
    /**
     * True for every instance built from JSON; a copy takes the value of its source.
     */
    public final boolean loaded;
    /**
     * Strings from the relais:N keys, in N order.
     */
    public final List relays;
    public boolean ancEnabled;
    /**
     * Parsed from the string value of CALL_TIME_LIMIT; 0 when the key is absent.
     */
    public int callTimeLimit2;
    public boolean enabled;
    public boolean hangupOnButtonPress;
    /**
     * The JSON constructor leaves this null; only the copy constructor or a direct assignment sets
     * it.
     */
    public String autocallDoorbell;
    public boolean incomingCallEnabled;
    /**
     * Held without any "sip:" text, which the JSON constructor removes.
     */
    public String incomingCallUser;
    public String lightPasscode;
    public int lastErrorCode;
    public int ringTimeLimit2;
    public String registerAuthId;
    public String registerDisplayName;
    public String registerPassword;
    public String registerUrl;
    public String registerUser;
    public String stunServer;
    public boolean dtmfEnabled;
    /**
     * True only when LIGHT_PASSCODE is present and DTMF_SCHEDULE_SUPPORT is not "1".
     */
    public final boolean lightPasscodeEnabled;
    public int micVolume;
    public int speakerVolume;
    public List extraHeaders;
    /**
     * Opposite of hasDtmfSchedule: the JSON constructor sets both from the same value, and the
     * copy constructor copies both.
     */
    public final boolean dtmfScheduleUnsupported;
    public boolean extraOption;
    public final boolean autocallDoorbellVisible;

    
    /**
     * Copies each field. The relay list is a new ArrayList holding the same strings, so adding to
     * or removing from one instance's list leaves the other list as it was.
     */
    public SipSettings(SipSettings pConfig) {
        enabled = pConfig.enabled;
        registerUrl = pConfig.registerUrl;
        registerUser = pConfig.registerUser;
        registerPassword = pConfig.registerPassword;
        registerAuthId = pConfig.registerAuthId;
        registerDisplayName = pConfig.registerDisplayName;
        stunServer = pConfig.stunServer;
        loaded = pConfig.loaded;
        autocallDoorbell = pConfig.autocallDoorbell;
        dtmfEnabled = pConfig.dtmfEnabled;
        lightPasscode = pConfig.lightPasscode;
        ancEnabled = pConfig.ancEnabled;
        incomingCallEnabled = pConfig.incomingCallEnabled;
        incomingCallUser = pConfig.incomingCallUser;
        hangupOnButtonPress = pConfig.hangupOnButtonPress;
        ringTimeLimit2 = pConfig.ringTimeLimit2;
        callTimeLimit2 = pConfig.callTimeLimit2;
        micVolume = pConfig.micVolume;
        speakerVolume = pConfig.speakerVolume;
        lastErrorCode = pConfig.lastErrorCode;
        relays = new ArrayList(pConfig.relays);
        hasEnable = pConfig.hasEnable;
        hasRegisterUrl = pConfig.hasRegisterUrl;
        hasRegisterUser = pConfig.hasRegisterUser;
        hasRegisterPassword = pConfig.hasRegisterPassword;
        hasRegisterAuthId = pConfig.hasRegisterAuthId;
        hasRegisterDisplayName = pConfig.hasRegisterDisplayName;
        hasStunServer = pConfig.hasStunServer;
        extraOption = pConfig.extraOption;
        autocallDoorbellVisible = pConfig.autocallDoorbellVisible;
        hasDtmf = pConfig.hasDtmf;
        lightPasscodeEnabled = pConfig.lightPasscodeEnabled;
        dtmfScheduleUnsupported = pConfig.dtmfScheduleUnsupported;
        hasAnc = pConfig.hasAnc;
        hasIncomingCallEnable = pConfig.hasIncomingCallEnable;
        hasIncomingCallUser = pConfig.hasIncomingCallUser;
        hasHangupOnButtonPress = pConfig.hasHangupOnButtonPress;
        hasRingTimeLimit = pConfig.hasRingTimeLimit;
        hasCallTimeLimit = pConfig.hasCallTimeLimit;
        hasMicVolume = pConfig.hasMicVolume;
        hasSpkVolume = pConfig.hasSpkVolume;
        hasLastErrorCode = pConfig.hasLastErrorCode;
        hasDtmfSchedule = pConfig.hasDtmfSchedule;
    }

    /**
     * Values are read as strings, for example "ENABLE":"1". A missing key leaves its value field
     * at the default and its has* flag false. A non-numeric string in any numeric key throws
     * NumberFormatException, which also ends construction.
     */
    public SipSettings(JSONObject pJSONObject) throws JSONException {
        loaded = true;
        
        // Collect "relais:1", "relais:2", ... until the first missing key
        List relays = new ArrayList();
        String label = null;
        int i = 1;
        do {
            // Keys are numbered from 1 with no gaps: given relais:1 and relais:3, only the first
            // is collected.
            label = (new StringBuilder("relais:")).append(i).toString();
            if (pJSONObject.has(label)) {
                label = pJSONObject.getString(label);
                relays.add(label);
            } else {
                // label holds both the key name and the value just read, so this null is what
                // stops the loop.
                label = null;
            }
            i++;
        } while (label != null);
        
        // ENABLE, DTMF, ANC, INCOMING_CALL_ENABLE and HANGUP_ON_BUTTON_PRESS each take their flag
        // from presence and their value from an exact "1".
        hasEnable = pJSONObject.has("ENABLE");
        if (hasEnable) {
            String value = pJSONObject.getString("ENABLE");
            int flags = StringUtils.flags;
            
            // Only the exact string "1" enables; "0", "true" or any other text gives false.
            if ("1".equals(value)) {
                enabled = true;
            } else {
                enabled = false;
            }
        }
        
        hasRegisterUrl = pJSONObject.has("REGISTER_URL");
        if (hasRegisterUrl) {
            String value = pJSONObject.getString("REGISTER_URL");
            // The device's "none" is held as an empty string, so REGISTER_URL "none" gives
            // registerUrl "". The other registration strings and STUN_SRV follow the same rule.
            if ("none".equals(value)) {
                value = "";
            }
            registerUrl = value;
        }
        
        hasRegisterUser = pJSONObject.has("REGISTER_USER");
        if (hasRegisterUser) {
            String value = pJSONObject.getString("REGISTER_USER");
            if ("none".equals(value)) {
                value = "";
            }
            registerUser = value;
        }
        
        hasRegisterPassword = pJSONObject.has("REGISTER_PASSWORD");
        if (hasRegisterPassword) {
            String value = pJSONObject.getString("REGISTER_PASSWORD");
            if ("none".equals(value)) {
                value = "";
            }
            registerPassword = value;
        }
        
        hasRegisterAuthId = pJSONObject.has("REGISTER_AUTH_ID");
        if (hasRegisterAuthId) {
            String value = pJSONObject.getString("REGISTER_AUTH_ID");
            if ("none".equals(value)) {
                value = "";
            }
            registerAuthId = value;
        }
        
        hasRegisterDisplayName = pJSONObject.has("REGISTER_DISPLAY_NAME");
        if (hasRegisterDisplayName) {
            String value = pJSONObject.getString("REGISTER_DISPLAY_NAME");
            if ("none".equals(value)) {
                value = "";
            }
            registerDisplayName = value;
        }
        
        hasStunServer = pJSONObject.has("STUN_SRV");
        if (hasStunServer) {
            String value = pJSONObject.getString("STUN_SRV");
            if ("none".equals(value)) {
                value = "";
            }
            stunServer = value;
        }

        // The autocall doorbell is not read from JSON, so its row stays hidden after parsing.
        autocallDoorbellVisible = false;

        hasDtmf = pJSONObject.has("DTMF");
        if (hasDtmf) {
            String value = pJSONObject.getString("DTMF");
            int flags = StringUtils.flags;
            
            if ("1".equals(value)) {
                dtmfEnabled = true;
            } else {
                dtmfEnabled = false;
            }
        }

        hasAnc = pJSONObject.has("ANC");
        if (hasAnc) {
            String value = pJSONObject.getString("ANC");
            int flags = StringUtils.flags;
            
            if ("1".equals(value)) {
                ancEnabled = true;
            } else {
                ancEnabled = false;
            }
        }

        hasIncomingCallEnable = pJSONObject.has("INCOMING_CALL_ENABLE");
        if (hasIncomingCallEnable) {
            String value = pJSONObject.getString("INCOMING_CALL_ENABLE");
            int flags = StringUtils.flags;
            
            if ("1".equals(value)) {
                incomingCallEnabled = true;
            } else {
                incomingCallEnabled = false;
            }
        }
        
        hasIncomingCallUser = pJSONObject.has("INCOMING_CALL_USER");
        if (hasIncomingCallUser) {
            String value = pJSONObject.getString("INCOMING_CALL_USER");
            // Removes every "sip:" occurrence: "sip:100@host" becomes "100@host".
            incomingCallUser = value.replace("sip:", "");
        }

        hasHangupOnButtonPress = pJSONObject.has("HANGUP_ON_BUTTON_PRESS");
        if (hasHangupOnButtonPress) {
            String value = pJSONObject.getString("HANGUP_ON_BUTTON_PRESS");
            int flags = StringUtils.flags;
            
            if ("1".equals(value)) {
                hangupOnButtonPress = true;
            } else {
                hangupOnButtonPress = false;
            }
        }

        hasRingTimeLimit = pJSONObject.has("RING_TIME_LIMIT");
        if (hasRingTimeLimit) {
            // The value is a numeric string: "30" gives 30. Non-numeric text throws
            // NumberFormatException out of the constructor.
            ringTimeLimit2 = Integer.parseInt(pJSONObject.getString("RING_TIME_LIMIT"));
        }

        hasCallTimeLimit = pJSONObject.has("CALL_TIME_LIMIT");
        if (hasCallTimeLimit) {
            callTimeLimit2 = Integer.parseInt(pJSONObject.getString("CALL_TIME_LIMIT"));
        }

        hasMicVolume = pJSONObject.has("MIC_VOLUME");
        if (hasMicVolume) {
            micVolume = Integer.parseInt(pJSONObject.getString("MIC_VOLUME"));
        }

        hasSpkVolume = pJSONObject.has("SPK_VOLUME");
        if (hasSpkVolume) {
            speakerVolume = Integer.parseInt(pJSONObject.getString("SPK_VOLUME"));
        }
        
       
        // A missing key is read as "0", so the schedule counts as unsupported unless the device
        // sends "1".
        boolean dtmfScheduleSupported = pJSONObject.optString("DTMF_SCHEDULE_SUPPORT", "0").equals("1");
        hasDtmfSchedule = dtmfScheduleSupported;
        dtmfScheduleUnsupported = !dtmfScheduleSupported;

        // The light passcode is only used when the DTMF schedule is not supported
        boolean lightPasscodePresent = pJSONObject.has("LIGHT_PASSCODE");
        // With LIGHT_PASSCODE present and DTMF_SCHEDULE_SUPPORT "1", the result is false and
        // lightPasscode stays null; with DTMF_SCHEDULE_SUPPORT missing or "0", the passcode is
        // read.
        if (lightPasscodePresent && !dtmfScheduleSupported) {
            lightPasscodePresent = true;
        } else {
            lightPasscodePresent = false;
        }
        lightPasscodeEnabled = lightPasscodePresent;
        if (lightPasscodePresent) {
            lightPasscode = pJSONObject.getString("LIGHT_PASSCODE");
        }

        hasLastErrorCode = pJSONObject.has("LASTERRORCODE");
        // Parsed like the other numbers; when the key is absent, lastErrorCode stays 0.
        if (pJSONObject.has("LASTERRORCODE")) {
            lastErrorCode = Integer.parseInt(pJSONObject.getString("LASTERRORCODE"));
        }

        // The field is final, so the list is built in a local first and assigned once here.
        this.relays = relays;
    }

    @Override
    public final boolean equals(Object pObj) {
        boolean result = true;
        boolean same = false;
        if (this != pObj) {
            if (pObj == null || ((Object) (this)).getClass() != pObj.getClass()) {
                return false;
            }
            SipSettings sipSettings = (SipSettings) pObj;
            
            if (enabled != sipSettings.enabled) {
                return false;
            }
            if (loaded != sipSettings.loaded) {
                return false;
            }
            if (dtmfEnabled != sipSettings.dtmfEnabled) {
                return false;
            }
            if (ancEnabled != sipSettings.ancEnabled) {
                return false;
            }
            if (incomingCallEnabled != sipSettings.incomingCallEnabled) {
                return false;
            }
            if (hangupOnButtonPress != sipSettings.hangupOnButtonPress) {
                return false;
            }
            if (ringTimeLimit2 != sipSettings.ringTimeLimit2) {
                return false;
            }
            if (callTimeLimit2 != sipSettings.callTimeLimit2) {
                return false;
            }
            if (lastErrorCode != sipSettings.lastErrorCode) {
                return false;
            }
            if (micVolume != sipSettings.micVolume) {
                return false;
            }
            if (speakerVolume != sipSettings.speakerVolume) {
                return false;
            }
            if (hasEnable != sipSettings.hasEnable) {
                return false;
            }
            if (hasRegisterUrl != sipSettings.hasRegisterUrl) {
                return false;
            }
            if (hasRegisterUser != sipSettings.hasRegisterUser) {
                return false;
            }
            if (hasRegisterPassword != sipSettings.hasRegisterPassword) {
                return false;
            }
            if (hasRegisterAuthId != sipSettings.hasRegisterAuthId) {
                return false;
            }
            if (hasRegisterDisplayName != sipSettings.hasRegisterDisplayName) {
                return false;
            }
            if (hasStunServer != sipSettings.hasStunServer) {
                return false;
            }
            if (extraOption != sipSettings.extraOption) {
                return false;
            }
            if (autocallDoorbellVisible != sipSettings.autocallDoorbellVisible) {
                return false;
            }
            if (hasDtmf != sipSettings.hasDtmf) {
                return false;
            }
            if (lightPasscodeEnabled != sipSettings.lightPasscodeEnabled) {
                return false;
            }
            if (hasAnc != sipSettings.hasAnc) {
                return false;
            }
            if (hasIncomingCallEnable != sipSettings.hasIncomingCallEnable) {
                return false;
            }
            if (hasIncomingCallUser != sipSettings.hasIncomingCallUser) {
                return false;
            }
            if (hasHangupOnButtonPress != sipSettings.hasHangupOnButtonPress) {
                return false;
            }
            if (hasRingTimeLimit != sipSettings.hasRingTimeLimit) {
                return false;
            }
            if (hasCallTimeLimit != sipSettings.hasCallTimeLimit) {
                return false;
            }
            if (hasMicVolume != sipSettings.hasMicVolume) {
                return false;
            }
            if (hasSpkVolume != sipSettings.hasSpkVolume) {
                return false;
            }
            if (hasLastErrorCode != sipSettings.hasLastErrorCode) {
                return false;
            }
            // Strings use a null-safe test: equal text, or both null.
            if (registerUrl != null) {
                same = registerUrl.equals(sipSettings.registerUrl);
            } else {
                same = sipSettings.registerUrl == null;
            }
            if (!same) {
                return false;
            }
            if (registerUser != null) {
                same = registerUser.equals(sipSettings.registerUser);
            } else {
                same = sipSettings.registerUser == null;
            }
            if (!same) {
                return false;
            }
            if (registerPassword != null) {
                same = registerPassword.equals(sipSettings.registerPassword);
            } else {
                same = sipSettings.registerPassword == null;
            }
            if (!same) {
                return false;
            }
            if (registerAuthId != null) {
                same = registerAuthId.equals(sipSettings.registerAuthId);
            } else {
                same = sipSettings.registerAuthId == null;
            }
            if (!same) {
                return false;
            }
            if (registerDisplayName != null) {
                same = registerDisplayName.equals(sipSettings.registerDisplayName);
            } else {
                same = sipSettings.registerDisplayName == null;
            }
            if (!same) {
                return false;
            }
            if (stunServer != null) {
                same = stunServer.equals(sipSettings.stunServer);
            } else {
                same = sipSettings.stunServer == null;
            }
            if (!same) {
                return false;
            }
            if (autocallDoorbell != null) {
                same = autocallDoorbell.equals(sipSettings.autocallDoorbell);
            } else {
                same = sipSettings.autocallDoorbell == null;
            }
            if (!same) {
                return false;
            }
            if (lightPasscode != null) {
                same = lightPasscode.equals(sipSettings.lightPasscode);
            } else {
                same = sipSettings.lightPasscode == null;
            }
            if (!same) {
                return false;
            }
            if (incomingCallUser != null) {
                same = incomingCallUser.equals(sipSettings.incomingCallUser);
            } else {
                same = sipSettings.incomingCallUser == null;
            }
            if (!same) {
                return false;
            }
            // Lists are compared with List.equals, so the same relay strings in a different order
            // count as different.
            if (relays != null) {
                same = relays.equals(sipSettings.relays);
            } else {
                same = sipSettings.relays == null;
            }
            if (!same) {
                return false;
            }
        }
        return result;
    }

}
