/*
 * Identifies a peripheral by a uid read from station JSON or from preferences. That uid serves as
 * the address key and appears in the unique id. It is also sent as a "uid" setting when it is
 * non-empty.
 */
package de.solnotia.intercomlib.models.device.peripheral;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PeripheralId extends Peripheral {

	public String uid;

	@Override
	public final void parseJson(JSONObject json) {
		super.parseJson(json);

		try {
			if (json.has("uid"))
				uid = json.getString("uid");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void copyFrom(Peripheral from) {
		super.copyFrom(from);

		PeripheralId o = (PeripheralId) from;
		uid = o.uid;
	}

	@Override
	public final HashMap<String, String> toSettingsMap() {
		HashMap<String, String> result = super.toSettingsMap();

		if (uid != null && uid.length() > 0)
			result.put("uid", uid);

		return result;
	}

	@Override
	public final void loadFromPreferences(SharedPreferences prefs, String key, int id) {
		super.loadFromPreferences(prefs, key, id);

		key = Peripheral.keyPrefix(id, key);
		uid = prefs.getString(key + "uid", null);
	}

	@Override
	public final boolean isConfigurable() {
		// Configurable only when uid is non-null and exactly 8 characters long.
		if (uid == null)
			return false;
		Matcher matcher = Pattern.compile("[a-zA-Z0-9]*").matcher(uid);
		return uid.length() == 8 && matcher.find();
	}

	@Override
	public final String getAddressKey() {
		return uid;
	}

	@Override
	public final String getUniqueId() {
		// For example, deviceName "Gate" with uid "AB12CD34" gives "Gate (AB12CD34)"; with a null
		// uid only the name is returned.
		String ret = deviceName;
		if (uid != null) {
			ret += " (" + uid + ")";
		}
		return ret;
	}
}
