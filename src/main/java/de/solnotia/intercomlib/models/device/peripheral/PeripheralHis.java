/*
 * Holds the station-side settings of one peripheral on top of the relays and inputs it inherits:
 * time and unit format, language, location, storey-call and SIP-call sounds, LED colours and
 * repeats, chime volume, lock password and SIP settings. parseJson fills them from a station JSON
 * reply, loadFromPreferences from SharedPreferences, and toSettingsMap flattens them into string
 * key/value pairs. copyFrom makes an independent copy, and hasChangedConfigs compares two
 * instances field by field. Storey-call settings live in three parallel two-slot arrays, and slot
 * 1 uses keys prefixed with "second-".
 */
package de.solnotia.intercomlib.models.device.peripheral;

import android.content.SharedPreferences;

import config.Peripheral2;

import de.solnotia.intercomlib.models.admin.SipSettings;

import app.device.TimeZoneData;

import app.transport.IntArrays;

import app.fenbevik.FenbevikStation;
import app.fenbevik.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PeripheralHis extends PeripheralIODoorController {

	/**
	 * Built from the "sipSettings" JSON object. It is null when the last parse lacked that object,
	 * and always null after loadFromPreferences.
	 */
	public SipSettings sipSettings;

	/**
	 * Both hold an entry of IntArrays.copyPrefix(2), picked by the number that was received.
	 */
	public int units;
	public int timeFormat;
	public String displayLang; // ISO Code
	/**
	 * Read from the nested "localConfig" object, not from the top level of the reply.
	 */
	public String lockPwd;
	public boolean lockPwdVisible;
	public TimeZoneData timeZone;

	/**
	 * Replaced on every parseJson; valid stays false when the coordinates are missing or cannot be
	 * parsed.
	 */
	public GeoPoint location; // {lat, lng}

	/**
	 * The three storey-call arrays run in parallel and are indexed by slot. Loops take their
	 * length from storeyCallSounds, so all three must keep the same size.
	 */
	public String[] storeyCallSounds;
	/**
	 * Held as signed ARGB ints, so 0xFF00FF00 is negative here and travels as the text
	 * "4278255360".
	 */
	public int[] storeyCallColors;
	public int[] storeyCallRepeats;
	public String sipCallSound;
	public int sipCallColor; // ARGB
	public int sipCallRepeat;
	public int chimeVolume;

	public boolean videoOnRing;
	public boolean keepNotificationLed;
	public boolean lanOnly;

	/**
	 * Set once a "configs" array has been parsed. parseJson never sets it back to false, and
	 * hasConfigs needs it together with hasRelays.
	 */
	public boolean configsLoaded;

	/** Smartlock support the station reports (key "smartlock"); null when it reports none. */
	public Boolean smartlockEnabled;

	/**
	 * Runs after the parent constructor, so the values set here replace its useDefaultRingtone and
	 * excludedTypes.
	 */
	public PeripheralHis() {
		useDefaultRingtone = false;
		disabled = true;

		timeFormat = 2;
		units = 1;
		displayLang = "en";

		GeoPoint tmp = new GeoPoint();
		tmp.latitude = 0;
		tmp.longitude = 0;
		tmp.valid = false;
		location = tmp;

		// Remap "dingdong8times" to "8dingdong"
		String firstSound = Peripheral2.localize("Ding Dong 1");
		String secondSound = Peripheral2.localize("Ding Dong 12");
		// A localized name that is null stays null instead of throwing on replace.
		storeyCallSounds = new String[] {
				firstSound != null ? firstSound.replace("dingdong8times",
						"8dingdong") : null,
				secondSound != null ? secondSound.replace("dingdong8times",
						"8dingdong") : null };
		storeyCallColors = new int[] { 0xFF00FF00, 0xFFFF00FF };
		storeyCallRepeats = new int[] { 1, 1 };

		String melody = Peripheral2.localize("Melody 4");
		sipCallSound = melody != null ? melody.replace("dingdong8times",
				"8dingdong") : null;
		sipCallColor = 0xFFFFFF00;
		sipCallRepeat = 1;

		chimeVolume = 100;

		videoOnRing = true;
		keepNotificationLed = false;

		lockPwd = "";
		lockPwdVisible = false;

		lanOnly = false;

		// Replaces the parent's excluded list of {8}.
		excludedTypes = Arrays.asList(new Integer[] { 9, 29, 39 });

		timeZone = new TimeZoneData();
	}

	@Override
	public final String getConfigLabel(Peripheral2 p) {
		return p.getLabel().toString();
	}

	@Override
	public final HashMap<String, String> getConfigValues(Peripheral2 p) {
		// The inherited map holds only "user". Entries from p.getValues() are added after it, so a
		// "user" value in p wins.
		HashMap<String, String> res = super.getConfigValues(p);
		res.putAll(p.getValues());
		return res;
	}

	@Override
	public final void parseJson(JSONObject json) {
		// Parent fields are parsed first. Everything below runs in one try, so the first exception
		// (for example a non-numeric "units") is logged, and every key after it keeps its old
		// value.
		super.parseJson(json);

		try {
			if (json.has("lan-only"))
				lanOnly = "1".equals(json.getString("lan-only"));

			if (json.has("smartlock"))
				smartlockEnabled = "1".equals(json.getString("smartlock"));

			if (json.has("time-format"))
				timeFormat = IntArrays.copyPrefix(2)[Integer.parseInt(json
						.getString("time-format"))];

			if (json.has("supportedTimezones"))
				timeZone.names = TimeZoneData.parseNames(json
						.getJSONArray("supportedTimezones"));

			if (json.has("systemTimeZone"))
				timeZone.zoneId = json.getString("systemTimeZone");

			if (json.has("units"))
				units = IntArrays.copyPrefix(2)[Integer.parseInt(json
						.getString("units"))];

			if (json.has("display-lang"))
				displayLang = json.getString("display-lang");

			// Slot 0 reads keys such as "storeycall-sound"; slot 1 reads
			// "second-storeycall-sound".
			for (int i = 0; i < storeyCallSounds.length; i++) {
				String prefix;
				if (i == 0)
					prefix = "";
				else
					prefix = "second-";

				if (json.has(prefix + "storeycall-sound"))
					storeyCallSounds[i] = json.getString(prefix
							+ "storeycall-sound");
				if (json.has(prefix + "storeycall-led-color"))
					storeyCallColors[i] = (int) Long.parseLong(json
							.getString(prefix + "storeycall-led-color"));
				if (json.has(prefix + "storeycall-repeat-sound"))
					storeyCallRepeats[i] = Integer.parseInt(json
							.getString(prefix + "storeycall-repeat-sound"));
			}

			if (json.has("sipcall-sound"))
				sipCallSound = json.getString("sipcall-sound");
			if (json.has("sipcall-led-color"))
				sipCallColor = (int) Long.parseLong(json
						.getString("sipcall-led-color"));
			if (json.has("sipcall-repeat-sound"))
				sipCallRepeat = Integer.parseInt(json
						.getString("sipcall-repeat-sound"));

			if (json.has("chime-volume"))
				chimeVolume = Integer.parseInt(json.getString("chime-volume"));

			if (json.has("video-on-ring"))
				videoOnRing = "1".equals(json.getString("video-on-ring"));

			if (json.has("keep-notification-led-on"))
				keepNotificationLed = "1".equals(json
						.getString("keep-notification-led-on"));

			if (json.has("localConfig")) {
				JSONObject localConfig = json.getJSONObject("localConfig");

				if (localConfig.has("lockPwd"))
					lockPwd = localConfig.getString("lockPwd");
				if (localConfig.has("lockPwdVisible"))
					lockPwdVisible = localConfig.getBoolean("lockPwdVisible");
			}

			// Rebuilt on every parse. A missing key throws inside the inner try, so location turns
			// invalid instead of keeping the previous point. For example, "52.5,13.4" gives
			// latitude 52.5 and longitude 13.4.
			GeoPoint tmp = new GeoPoint();
			try {
				String[] split = json.getString("location-coordinates").split(
						",");

				tmp.latitude = Float.parseFloat(split[0]);
				tmp.longitude = Float.parseFloat(split[1]);
				tmp.valid = true;
			} catch (Exception e) {
				tmp.valid = false;
			}
			location = tmp;

			// Reset to null when the reply carries no SIP settings.
			if (json.has("sipSettings"))
				sipSettings = new SipSettings(json.getJSONObject("sipSettings"));
			else
				sipSettings = null;

			// Earlier stations are dropped even when the reply has no "configs" key. Each entry
			// becomes a FenbevikStation loaded from its own object.
			configs.clear();
			if (json.has("configs")) {
				JSONArray jsonConfigs = json.getJSONArray("configs");

				for (int i = 0; i < jsonConfigs.length(); i++) {
					FenbevikStation station = new FenbevikStation();
					station.loadFrom(jsonConfigs.getJSONObject(i));
					configs.add(station);
				}
				configsLoaded = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final boolean hasConfigs() {
		// Needs relays from the station and a parsed "configs" array.
		return hasRelays && configsLoaded;
	}

	@Override
	public final HashMap<String, String> toSettingsMap() {
		HashMap<String, String> result = super.toSettingsMap();

		result.put("lan-only", lanOnly ? "1" : "0");
		result.put("time-format", String.valueOf(IntArrays.minusOne(timeFormat)));
		result.put("display-lang", displayLang);

		// Written whenever a location object exists, including one marked invalid.
		if (location != null)
			result.put("location-coordinates", location.toString());

		result.put("units", String.valueOf(IntArrays.minusOne(units)));

		for (int i = 0; i < storeyCallSounds.length; i++) {
			String prefix;
			if (i == 0)
				prefix = "";
			else
				prefix = "second-";

			result.put(prefix + "storeycall-sound", storeyCallSounds[i]);
			// Masking with 0xFFFFFFFFL writes the colour unsigned, so 0xFF00FF00 becomes
			// "4278255360", the form parseJson reads.
			result.put(prefix + "storeycall-led-color",
					Long.toString(0xFFFFFFFFL & storeyCallColors[i]));
			result.put(prefix + "storeycall-repeat-sound",
					String.valueOf(storeyCallRepeats[i]));

		}

		result.put("sipcall-sound", sipCallSound);
		result.put("sipcall-led-color",
				Long.toString(0xFFFFFFFFL & sipCallColor));
		result.put("sipcall-repeat-sound", String.valueOf(sipCallRepeat));

		result.put("chime-volume", String.valueOf(chimeVolume));

		// Sent as flat keys, although parseJson reads these two from "localConfig".
		result.put("lockPwd", lockPwd);
		result.put("lockPwdVisible", lockPwdVisible ? "1" : "0");

		result.put("systemTimeZone", timeZone.zoneId);

		result.put("video-on-ring", videoOnRing ? "1" : "0");
		result.put("keep-notification-led-on", keepNotificationLed ? "1" : "0");

		return result;
	}

	@Override
	public final void loadFromPreferences(SharedPreferences prefs, String key, int id) {
		super.loadFromPreferences(prefs, key, id);

		// Every key below carries the per-peripheral prefix from Peripheral.keyPrefix.
		key = Peripheral.keyPrefix(id, key);
		lanOnly = "1".equals(prefs.getString(key + "lan-only", null));

		// "time-format", "units" and "chime-volume" have no default, so they must be stored and
		// numeric. Integer.parseInt(null) throws NumberFormatException, which this method does not
		// catch.
		timeFormat = IntArrays.copyPrefix(2)[Integer.parseInt(prefs.getString(
						key + "time-format", null))];

		units = IntArrays.copyPrefix(2)[Integer.parseInt(prefs
				.getString(key + "units", null))];

		displayLang = prefs.getString(key + "display-lang", "en");

		timeZone.zoneId = prefs.getString(key + "systemTimeZone", null);

		// Preferences keep latitude and longitude as two keys parsed as doubles; if either is
		// missing, valid is false.
		GeoPoint tmp = new GeoPoint();
		try {
			tmp.latitude = Double.parseDouble(prefs.getString(key
					+ "location-latitude", null));
			tmp.longitude = Double.parseDouble(prefs.getString(key
					+ "location-longitude", null));
			tmp.valid = true;
		} catch (Exception e) {
			tmp.valid = false;
		}
		location = tmp;

		for (int i = 0; i < storeyCallSounds.length; i++) {
			String prefix;
			if (i == 0)
				prefix = "";
			else
				prefix = "second-";

			// When an entry is absent, the slot falls back to the localized default name, colour 0
			// and one repeat.
			storeyCallSounds[i] = prefs.getString(key + prefix
					+ "storeycall-sound", Peripheral2.localize(i == 0 ? "Ding Dong 1"
					: "Ding Dong 12"));
			storeyCallColors[i] = (int) Long.parseLong(prefs.getString(key
					+ prefix + "storeycall-led-color", "0"));
			storeyCallRepeats[i] = Integer.parseInt(prefs.getString(key
					+ prefix + "storeycall-repeat-sound", "1"));
		}

		sipCallSound = prefs.getString(key + "sipcall-sound",
				Peripheral2.localize("Melody 4"));
		sipCallColor = (int) Long.parseLong(prefs.getString(key
				+ "sipcall-led-color", "0"));
		sipCallRepeat = Integer.parseInt(prefs.getString(key
				+ "sipcall-repeat-sound", "1"));

		chimeVolume = Integer.parseInt(prefs.getString(key + "chime-volume",
				null));

		keepNotificationLed = "1".equals(prefs.getString(key
				+ "keep-notification-led-on", "0"));

		lockPwd = prefs.getString(key + "lockPwd", "");
		lockPwdVisible = "1".equals(prefs.getString(key + "lockPwdVisible", "0"));

		videoOnRing = "1".equals(prefs.getString(key + "video-on-ring", "1"));

		// SIP settings are not kept in preferences, so they stay empty until the next parseJson.
		sipSettings = null;
	}

	@Override
	public final void copyFrom(Peripheral from) {
		super.copyFrom(from);

		// Throws ClassCastException unless from is a PeripheralHis.
		PeripheralHis his = (PeripheralHis) from;

		lanOnly = his.lanOnly;

		timeFormat = his.timeFormat;

		units = his.units;

		displayLang = his.displayLang;

		// The location, arrays, time zone and SIP settings are copied into new objects, so later
		// edits to either instance stay separate.
		GeoPoint tmp = his.location;
		GeoPoint locTmp = new GeoPoint();
		locTmp.latitude = tmp.latitude;
		locTmp.longitude = tmp.longitude;
		locTmp.valid = tmp.valid;
		location = locTmp;

		storeyCallSounds = Arrays.copyOf(his.storeyCallSounds,
				his.storeyCallSounds.length);
		storeyCallColors = Arrays.copyOf(his.storeyCallColors,
				his.storeyCallColors.length);
		storeyCallRepeats = Arrays.copyOf(his.storeyCallRepeats,
				his.storeyCallRepeats.length);

		sipCallSound = his.sipCallSound;
		sipCallColor = his.sipCallColor;
		sipCallRepeat = his.sipCallRepeat;

		chimeVolume = his.chimeVolume;

		videoOnRing = his.videoOnRing;
		keepNotificationLed = his.keepNotificationLed;

		lockPwd = his.lockPwd;
		lockPwdVisible = his.lockPwdVisible;

		TimeZoneData tmpZone = new TimeZoneData();
		tmpZone.zoneId = his.timeZone.zoneId;
		// his.timeZone.names must be non-null, because the ArrayList copy constructor throws on
		// null.
		tmpZone.names = new ArrayList<>(his.timeZone.names);
		timeZone = tmpZone;

		if (his.sipSettings != null)
			sipSettings = new SipSettings(his.sipSettings);
		else
			sipSettings = null;

		// Stations are rebuilt as FenbevikStation copies; a null source list leaves configs null
		// here too.
		if (his.configs != null) {
			if (configs == null)
				configs = new ArrayList<Peripheral2>();

			configs.clear();
			for (Peripheral2 p2 : his.configs) {
				FenbevikStation station = new FenbevikStation();
				station.copyFrom(p2);
				configs.add(station);
			}
		} else
			configs = null;

		configsLoaded = his.configsLoaded;
	}

	@Override
	public final boolean hasChangedConfigs(Peripheral p) {
		// This class's fields are compared only when the parent finds nothing changed, and any
		// other Peripheral type counts as changed.
		boolean hasChanged = super.hasChangedConfigs(p);

		if (!hasChanged) {
			if (p instanceof PeripheralHis) {
				boolean storeyCallSoundsEqual = true;
				// Stops at the first slot whose sound, colour or repeat differs.
				for (int i = 0; i < storeyCallSounds.length && storeyCallSoundsEqual; i++) {
					if (!storeyCallSounds[i]
							.equals(((PeripheralHis) p).storeyCallSounds[i])
							|| storeyCallColors[i] != ((PeripheralHis) p).storeyCallColors[i]
							|| storeyCallRepeats[i] != ((PeripheralHis) p).storeyCallRepeats[i])
						storeyCallSoundsEqual = false;
				}

				if (lanOnly != ((PeripheralHis) p).lanOnly
						|| timeFormat != ((PeripheralHis) p).timeFormat
						|| !displayLang.equals(((PeripheralHis) p).displayLang)
						|| !location.equals(((PeripheralHis) p).location)) {
					hasChanged = true;
				} else if (!storeyCallSoundsEqual
						|| !sipCallSound
								.equals(((PeripheralHis) p).sipCallSound)
						|| sipCallColor != ((PeripheralHis) p).sipCallColor
						|| sipCallRepeat != ((PeripheralHis) p).sipCallRepeat) {
					hasChanged = true;
				} else if (chimeVolume != ((PeripheralHis) p).chimeVolume
						|| !lockPwd
								.equals(((PeripheralHis) p).lockPwd)
						|| lockPwdVisible != ((PeripheralHis) p).lockPwdVisible) {
					hasChanged = true;
				} else if (units != ((PeripheralHis) p).units
						|| !timeZone.equals(((PeripheralHis) p).timeZone)) {
					hasChanged = true;
				} else if (videoOnRing != ((PeripheralHis) p).videoOnRing
						|| keepNotificationLed != ((PeripheralHis) p).keepNotificationLed) {
					hasChanged = true;
				} else if (sipSettings != null
						&& !sipSettings.equals(((PeripheralHis) p).sipSettings)) {
					hasChanged = true;
				}
			} else {
				hasChanged = true;
			}
		}

		return hasChanged;
	}
}
