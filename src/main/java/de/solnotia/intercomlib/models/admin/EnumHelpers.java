/*
 * Groups int constants for several small enumerations (module kinds, protocols, relay actions,
 * JSON tokens, contact states) with functions that map them to names, plus small map and
 * preference helpers. The groups reuse the same numbers from 1 upward, so an int such as 1 means
 * DISPLAY_MODULE, HTTP, NONE, BEGIN_ARRAY or TRUE depending on context. The caller must know which
 * group a value belongs to.
 */
package de.solnotia.intercomlib.models.admin;

import android.content.SharedPreferences;

import app.device.IntercomDevice;
import app.transport.IntArrays;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class EnumHelpers {


    /**
     * Indicates the intercom module type
     */
    public static final int DISPLAY_MODULE = 1;
    public static final int KEYPAD_MODULE = 2;
    public static final int MULTITENANT_MODULE = 3;
    public static final int INFO_PANEL_MODULE = 4;
    public static final int FINGERPRINT_MODULE = 5;
    public static final int BLE_MODULE = 6;
    public static final int ACCESS_TOKENS = 7;

    /**
     * An unknown value gives the literal string "null" rather than an exception, unlike
     * protocolName and relayActionName.
     */
    public static String moduleName(int v) {
        switch (v) {
            case DISPLAY_MODULE:            return "DISPLAY_MODULE";
            case KEYPAD_MODULE:             return "KEYPAD_MODULE";
            case MULTITENANT_MODULE:        return "MULTITENANT_MODULE";
            case INFO_PANEL_MODULE:         return "INFO_PANEL_MODULE";
            case FINGERPRINT_MODULE:        return "FINGERPRINT_MODULE";
            case BLE_MODULE:                return "BLE_MODULE";
            case ACCESS_TOKENS:             return "ACCESS_TOKENS";
            default:                        return "null";
        }
    }

    public static int[] _values() { return IntArrays.copyPrefix(7); }


    /**
     * Protocol types
     */
    public static final int HTTP = 1;
    public static final int SIP = 2;

    /**
     * Any value other than HTTP or SIP throws NullPointerException, so callers must pass a valid
     * protocol constant.
     */
    public static String protocolName(int v) {
        switch (v) {
            case HTTP:      return "http";
            case SIP:       return "sip";
            default:
                throw new NullPointerException();
        }
    }



    /**
     * Relay action types
     */
    public static final int NONE = 1;
    public static final int DEFAULT = 2;
    public static final int OPEN = 3;
    public static final int CLOSE = 4;


    public static String relayActionName(int v) {
        switch (v) {
            case NONE:      return "NONE";
            case DEFAULT:   return "DEFAULT";
            case OPEN:      return "OPEN";
            case CLOSE:     return "CLOSE";
            default:
                throw new NullPointerException();
        }
    }
    /**
     * Inverse of relayActionName. Matching is exact and case-sensitive, so "OPEN" gives 3 while
     * "open" is rejected with IllegalArgumentException.
     */
    public static int relayActionFromName(String name) {
        if (name == null) throw new NullPointerException("Name is null");
        if (name.equals("NONE")) return NONE;
        if (name.equals("DEFAULT")) return DEFAULT;
        if (name.equals("OPEN")) return OPEN;
        if (name.equals("CLOSE")) return CLOSE;
        throw new IllegalArgumentException("No enum constant de.solnotia.intercomlib.models.admin.Relay.RelayActionType." + name);
    }


    /**
     * JSON tokenizer tokens.
     */
    public static final int BEGIN_ARRAY = 1;
    public static final int END_ARRAY = 2;
    public static final int BEGIN_OBJECT = 3;
    public static final int END_OBJECT = 4;
    public static final int NAME = 5;
    public static final int STRING = 6;
    public static final int NUMBER = 7;
    public static final int BOOLEAN = 8;
    public static final int NULL = 9;
    public static final int END_DOCUMENT = 10;


    /**
     * Like moduleName, an unknown token value returns the string "null".
     */
    public static String jsonTokenName(int v) {
        switch (v) {
            case BEGIN_ARRAY:           return "BEGIN_ARRAY";
            case END_ARRAY:             return "END_ARRAY";
            case BEGIN_OBJECT:          return "BEGIN_OBJECT";
            case END_OBJECT:            return "END_OBJECT";
            case NAME:                  return "NAME";
            case STRING:                return "STRING";
            case NUMBER:                return "NUMBER";
            case BOOLEAN:               return "BOOLEAN";
            case NULL:                  return "NULL";
            case END_DOCUMENT:          return "END_DOCUMENT";
            default:                    return "null";
        }
    }

    public static final int TRUE = 1;
    public static final int FALSE = 2;
    public static final int HIDDEN = 3;

    /**
     * Throws NullPointerException for anything outside 1 to 3.
     */
    public static String contactStateName(int v) {
        switch (v) {
            case TRUE:      return "TRUE";
            case FALSE:     return "FALSE";
            case HIDDEN:    return "HIDDEN";
            default:
                throw new NullPointerException();
        }
    }

    /**
     * Copies the map before wrapping it, so later changes to provider do not show through the
     * returned view, and the view itself rejects writes.
     */
    public static <K,V> Map<K,V> unmodifiableCopy(HashMap<K,V> provider) {
        return Collections.unmodifiableMap(new HashMap<K,V>(provider));
    }

    /**
     * Returns a mutable map holding just the one class-to-value pair.
     */
    public static HashMap singletonMap(Class k, Object v) {
        HashMap map = new HashMap();
        map.put(k, v);
        return map;
    }

    public static void checkNull(Object o) {
        if(o != null)
            throw new ClassCastException();
    }

    // reads a device-scoped preference: the key is the device prefix followed by the given name
    public static String getPreferenceString(IntercomDevice device, StringBuilder builder, String key, SharedPreferences prefs, String defValue) {
        builder.append(device.getKeyPrefix());
        builder.append(key);
        return prefs.getString(builder.toString(), defValue);
    }

    /**
     * The builder is appended to, not cleared, so it must be empty on entry. A builder already
     * holding "x", with prefix "d1_" and key "name", would look up "xd1_name". The same holds for
     * getPreferenceString.
     */
    public static boolean getPreferenceBoolean(IntercomDevice device, StringBuilder builder, String key, SharedPreferences prefs, boolean defValue) {
        builder.append(device.getKeyPrefix());
        builder.append(key);
        return prefs.getBoolean(builder.toString(), defValue);
    }
}
