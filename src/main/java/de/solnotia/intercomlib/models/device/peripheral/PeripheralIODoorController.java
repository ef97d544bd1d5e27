/*
 * Adds door relays and inputs to a user/password peripheral. parseJson builds them from the
 * station's "relays" and "inputs" objects, fills in three default relays and at least two inputs
 * when no relays came back, and tags each with the short user name. Preferences store relay and
 * input settings under per-peripheral keys. toSettingsMap turns them into output and input keys
 * for the station, and getParams adds the relay to act on. When a timetable exists, it shares the
 * relay list by reference as its door outputs.
 */
package de.solnotia.intercomlib.models.device.peripheral;

import android.content.SharedPreferences;

import de.solnotia.intercomlib.models.admin.InputOutput;
import de.solnotia.intercomlib.models.admin.Input;
import de.solnotia.intercomlib.models.admin.RelayModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.util.AppUtils;

public class PeripheralIODoorController extends PeripheralUserPwd {

	/**
	 * copyFrom refills this list in place, so a timetable holding the same list sees the copies.
	 */
	public List<RelayModel> relays;
	public List<Input> inputs;
	/**
	 * Updated only when a reply contains "relays": true when that parse returned a non-empty list.
	 */
	public boolean hasRelays;

	public PeripheralIODoorController() {
		useDefaultRingtone = true;
		registeredPush = false;
		active = true;
		relays = new ArrayList<>();
		inputs = new ArrayList<>();
		excludedTypes = Arrays.asList(new Integer[] { 8 });
		hasRelays = false;
	}

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);

		try {
			if (json.has("relays")) {
				relays = RelayModel.newFromHeaderData(AppUtils.toMap(json.getJSONObject("relays")), relays);

				// Without an inputs object, fall back to a default of two inputs
				if (!json.has("inputs") || !(json.get("inputs") instanceof JSONObject)) {
					// Changes the caller's JSON in place, so the inputs parse below runs with
					// {"inputs":"2"}.
					JSONObject childJson = new JSONObject();
					childJson.put("inputs", "2");
					json.put("inputs", childJson);
				}

				hasRelays = relays != null && relays.size() > 0;
			}

			// If "inputs" is not an object and "relays" is absent, getJSONObject throws and the
			// catch skips everything below, including the tagging.
			if (json.has("inputs"))
				inputs = Input.newFromHeaderData(AppUtils.toMap(json.getJSONObject("inputs")));

			// With no relays reported, three relays numbered 1 to 3 replace the list, and inputs
			// are padded up to two. With one parsed input, for example, a single Input numbered 2
			// is added.
			if (!hasRelays) {
				relays = new ArrayList<>();
				for (int i = 0; i < 3; i++)
					relays.add(new RelayModel(i + 1));

				if (inputs == null)
					inputs = new ArrayList<>();

				for (int i = inputs.size(); i < 2; i++)
					inputs.add(new Input(i + 1, null, false, getShortUser()));
			}

			// getShortUser() is null when user has fewer than 6 characters, and that null is what
			// the relays then receive.
			for (RelayModel relay : relays)
				relay.setPeripheral(getShortUser());

			if (inputs != null)
				for (Input in : inputs)
					in.setPeripheral(getShortUser());

			if (timetable != null)
				timetable.doorOutputs = relays;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void saveToPreferences(SharedPreferences.Editor prefs, String key, int id) {
		super.saveToPreferences(prefs, key, id);

		key = Peripheral.keyPrefix(id, key);
		prefs.putString(key + "passwords", RelayModel.getPasswords(relays));
		prefs.putString(key + "securityenabled", RelayModel.getSecurityEnabled(relays));
		prefs.putString(key + "usebiometrics", RelayModel.getUseBiometrics(relays));
		prefs.putString(key + "peripherals", InputOutput.getPeripherals(relays));
		prefs.putString(key + "inputsperipherals", InputOutput.getPeripherals(inputs));
	}

	@Override
	public void loadFromPreferences(SharedPreferences prefs, String key, int id) {
		super.loadFromPreferences(prefs, key, id);

		key = Peripheral.keyPrefix(id, key);
		HashMap<String, String> map = new HashMap<>();
		// The map uses the same keys that RelayModel.newFromHeaderData reads from a station reply.
		map.put("relays", prefs.getString(key + "relays", null));
		map.put("outputtriggertimes", prefs.getString(key + "outputtriggertimes", null));
		map.put("outputdefaultstates", prefs.getString(key + "outputdefaultstates", null));
		map.put("outputtoggle-modes", prefs.getString(key + "outputtoggle-modes", null));
		map.put("outputnames", prefs.getString(key + "outputnames", null));
		map.put("passwords", prefs.getString(key + "passwords", null));
		map.put("securityenabled", prefs.getString(key + "securityenabled", null));
		map.put("usebiometrics", prefs.getString(key + "usebiometrics", null));
		map.put("peripherals", prefs.getString(key + "peripherals", null));
		relays = RelayModel.newFromHeaderData(map, null);
		HashMap<String, String> inputMap = new HashMap<>();
		map.put("inputs", prefs.getString(key + "inputs", null));
		inputMap.put("inputnames", prefs.getString(key + "inputnames", null));
		// Input peripheral tags are saved under "inputsperipherals" but handed over as
		// "peripherals".
		inputMap.put("peripherals", prefs.getString(key + "inputsperipherals", null));
		inputs = Input.newFromHeaderData(inputMap);
	}

	@Override
	public void copyFrom(Peripheral from) {
		super.copyFrom(from);

		// Throws ClassCastException for other types. relays and inputs must be non-null on both
		// sides, since they are cleared and refilled with copy-constructed items.
		PeripheralIODoorController o = (PeripheralIODoorController) from;

		relays.clear();
		for (RelayModel rel : o.relays)
			relays.add(new RelayModel(rel));
		hasRelays = o.hasRelays;

		inputs.clear();
		for (Input i : o.inputs)
			inputs.add(new Input(i));
	}

	@Override
	public HashMap<String, String> toSettingsMap() {
		HashMap<String, String> result = super.toSettingsMap();

		if (relays != null) {
			result.put("outputtriggertimes", RelayModel.getTriggerTimes(relays));
			result.put("outputdefaultstates", RelayModel.getTriggerDirections(relays));
			result.put("outputtoggle-modes", RelayModel.getToggleModes(relays));
			// Names are sent only when the first relay has a real name; the same rule applies to
			// inputs below.
			if (relays != null && relays.size() > 0 && relays.get(0).getRealName() != null)
				result.put("outputnames", RelayModel.getNames(relays));
		}
		if (inputs != null && inputs.size() > 0 && inputs.get(0).getRealName() != null)
			result.put("inputnames", Input.getNames(inputs));

		return result;
	}

	@Override
	public final HashMap<String, String> getParams(String relay) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.putAll(toSettingsMap());
		// Put after the settings, so "relay" overrides any setting of the same name.
		params.put("relay", relay);
		return params;
	}

	@Override
	public boolean hasConfigs() {
		return hasRelays;
	}
}
