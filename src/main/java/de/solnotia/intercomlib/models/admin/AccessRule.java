/*
 * Wraps an access rule as a JSONObject. The JSON constructor reparses the given object's text,
 * which builds a new tree. The copy constructor puts each top-level key of the other rule, so
 * replacing a key on one rule leaves the other rule's key unchanged.
 */
package de.solnotia.intercomlib.models.admin;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One access rule of the device as it reports and takes it (DoorcomClient.saveAccessRules sends
 * the rules as JSON objects). A copy holds its own values, so editing it leaves the original as it
 * was.
 */
public final class AccessRule extends JSONObject {

    public AccessRule(JSONObject json) throws JSONException {
        super(json.toString());
    }

    public AccessRule(AccessRule other) {
        super();
        for (Iterator<String> keys = other.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                put(key, other.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
