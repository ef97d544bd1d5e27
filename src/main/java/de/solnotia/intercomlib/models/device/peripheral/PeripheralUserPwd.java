/*
 * Adds station credentials to a peripheral: user, password, owner e-mail and a light-on action.
 * They are read from JSON or preferences, sent back through toSettingsMap, and compared in
 * hasChangedConfigs. The first six characters of user form the short user. It serves as the
 * address key, appears in the unique id, and is given to relays and inputs by
 * PeripheralIODoorController.
 */
package de.solnotia.intercomlib.models.device.peripheral;

import android.content.SharedPreferences;

import config.Peripheral2;

import java.util.HashMap;

import org.json.JSONObject;

public class PeripheralUserPwd extends Peripheral {

	public String user;
	public String password;
	public String ownerEmail;
	/**
	 * -1 means unset and keeps the value out of toSettingsMap. loadFromPreferences falls back to 0
	 * instead, so a loaded peripheral always sends it.
	 */
	public int lightOnAction;

	public PeripheralUserPwd() {
		lightOnAction = -1;
	}

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);

		try {
			if (json.has("user"))
				user = json.getString("user");
			if (json.has("password"))
				password = json.getString("password");
			if (json.has("owneremail"))
				ownerEmail = json.getString("owneremail");
			if (json.has("lightonaction"))
				lightOnAction = Integer.valueOf(json.getString("lightonaction"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final boolean isConfigurable() {
		// Needs a user of at least 10 characters and a non-null password, which may be empty.
		return user != null && user.length() >= 10 && password != null;
	}

	public final String getShortUser() {
		// For example, "ABCDEF1234" gives "ABCDEF"; a user shorter than 6 characters gives null.
		if (user == null || user.length() < 6)
			return null;
		return user.substring(0, 6);
	}

	@Override
	public void loadFromPreferences(SharedPreferences prefs, String key, int id) {
		super.loadFromPreferences(prefs, key, id);

		key = Peripheral.keyPrefix(id, key);
		user = prefs.getString(key + "user", null);
		password = prefs.getString(key + "password", null);
		ownerEmail = prefs.getString(key + "owneremail", null);
		try {
			// A missing key uses "0", and an unparsable value also ends up as 0.
			lightOnAction = Integer.valueOf(prefs.getString(key + "lightonaction", "0"));
		} catch (Exception e) {
			lightOnAction = 0;
		}
	}

	@Override
	public HashMap<String, String> toSettingsMap() {
		HashMap<String, String> result = super.toSettingsMap();
		// user is put even when null, unlike the optional keys below.
		result.put("user", user);
		if (password != null)
			result.put("password", password);
		if (ownerEmail != null) {
			result.put("owneremail", ownerEmail);
		}
		if (lightOnAction >= 0) {
			result.put("lightonaction", String.valueOf(lightOnAction));
		}
		return result;
	}

	@Override
	public void copyFrom(Peripheral from) {
		super.copyFrom(from);

		PeripheralUserPwd o = (PeripheralUserPwd) from;
		user = o.user;
		password = o.password;
		ownerEmail = o.ownerEmail;
		lightOnAction = o.lightOnAction;
	}

	@Override
	public HashMap<String, String> getConfigValues(Peripheral2 p) {
		// Ignores p and returns only the user; PeripheralHis adds p's values on top.
		HashMap<String, String> res = new HashMap<>();
		res.put("user", user);
		return res;
	}

	@Override
	public boolean hasChangedConfigs(Peripheral p) {
		boolean hasChanged = super.hasChangedConfigs(p);

		if (!hasChanged) {
			if (p instanceof PeripheralUserPwd) {
				// Fields that are null on this side are not compared, so clearing a value here
				// counts as unchanged.
				if (lightOnAction != ((PeripheralUserPwd) p).lightOnAction)
					hasChanged = true;
				else if (user != null && !user.equals(((PeripheralUserPwd) p).user))
					hasChanged = true;
				else if (password != null && !password.equals(((PeripheralUserPwd) p).password))
					hasChanged = true;
				else if (ownerEmail != null && !ownerEmail.equals(((PeripheralUserPwd) p).ownerEmail))
					hasChanged = true;
			} else {
				hasChanged = true;
			}
		}

		return hasChanged;
	}

	@Override
	public final String getAddressKey() {
		return getShortUser();
	}

	@Override
	public final String getUniqueId() {
		String ret = deviceName;
		if (user != null) {
			ret += " (" + getShortUser() + ")";
		}
		return ret;
	}
}
