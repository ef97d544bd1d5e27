/*
 * Holds the settings of one display module on a device port and converts them between the device's
 * JSON and the form parameters sent back to it. parseSettings fills the fields from JSON, using
 * parseCustomStrings for the custom texts. buildSettingsParams turns the same fields into
 * name-value pairs, sending only the groups that the feature flags and the parsed and enabled
 * state allow. The touch-display features follow the "TDSP_" label prefix. fitBitmap and
 * scaleBitmap are static helpers that shrink and pad images, using RtspClient's native rescaler
 * when it is available.
 */
package app.device2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;

import androidx.fragment.app.FragmentActivity;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.view.FilteredTextWatcher;

import de.solnotia.rtsp.RtspClient;

import app.device.NameValuePair;

import app.filter.FilterConstants;

import app.transport.IntArrays;

import net.digest.Encoding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DisplayModule extends ModulePort {

	/**
	 * Index into the font array used when the JSON has no display-font entry.
	 */
	public static final int FONT_DEFAULT = 0;
	
	/**
	 * Set in parseSettings from the array IntArrays.copyPrefix(3) at the display-font index;
	 * buildSettingsParams sends IntArrays.minusOne of it as display-font.
	 */
	public int fontIndex;
	
	public boolean twoLines;
	public boolean showCode;

	/**
	 * skipWelcomeScreen counts only when hasSkipWelcome is set. parseSettings sets it true when
	 * display-skip-welcome-screen is 0, and buildSettingsParams writes it back inverted the same
	 * way.
	 */
	public boolean skipWelcomeScreen;
	public boolean hasSkipWelcome;
	public boolean mainBackgroundFullscreen;

	/**
	 * Text direction of the two welcome lines, sent as RTL or LTR.
	 */
	public boolean firstRtl;
	public boolean secondRtl;

	public String welcomeFirst;
	public String welcomeSecond;

	public String language;

	/**
	 * Gates sending display-lang in buildSettingsParams.
	 */
	public boolean parsed;
	/**
	 * The flag fields decide which remote-display values buildSettingsParams sends: tdspAccess
	 * gates confirmRinging, keypadAvailable gates randomKeypadOrder, inductionLoopFlag gates
	 * inductionLoopVisible, screensaverFlag gates screensaverEnabled and fullscreenFlag gates
	 * mainBackgroundFullscreen.
	 */
	public boolean tdspAccess;
	public boolean keypadAvailable;
	public boolean inductionLoopFlag;
	public boolean inductionLoopVisible;
	public boolean screensaverFlag;
	public boolean screensaverEnabled;
	public boolean confirmRinging;
	public boolean randomKeypadOrder;
	public boolean fullscreenFlag;
	/** Keypad codes entered at this display may open the door (relay actions); a touch display (TDSP) feature. */
	public boolean canOpenDoor;
	/** Keypad codes entered at this display may switch the light; a touch display (TDSP) feature. */
	public boolean canSwitchLight;

	public Bitmap logoBitmap;
	public Bitmap backgroundBitmap;
	public Bitmap screensaverBitmap;

	/**
	 * Checked by containsKey; null means no key is hidden.
	 */
	public ArrayList hiddenKeys;
	/**
	 * Tiles by their JSON key. Each ModuleInfo carries enabled, the decoded title, the title
	 * direction in subtitle, the icon in position and the keycode in path.
	 */
	public Map<String, ModuleInfo> tiles;

	/**
	 * Map from custom-string key to ModuleGroup, built by parseCustomStrings.
	 */
	public HashMap customStrings;
	/**
	 * Together with a "DSP_" label this makes isDspModule true.
	 */
	public boolean dspPresent;

	/** Names of the images already fetched from the device (a 404 counts as fetched). */
	public ArrayList cachedFiles;

	/**
	 * Each of the seven feature flags starts as isTdspModule(), so a "TDSP_" label enables all of
	 * them and any other label none.
	 */
	public DisplayModule(String label, int portIndex) {
		super(label, portIndex);
		revision = 1;
		tdspAccess = isTdspModule();
		keypadAvailable = isTdspModule();
		inductionLoopFlag = isTdspModule();
		screensaverFlag = isTdspModule();
		fullscreenFlag = isTdspModule();
		canOpenDoor = isTdspModule();
		canSwitchLight = isTdspModule();
	}

	/**
	 * Builds a new instance through the two-argument constructor, then overwrites its feature
	 * flags with the old values. The tiles map is shared by reference. dspPresent is taken from
	 * the old isDspModule(), so a "TDSP_" copy gets it true. hiddenKeys, customStrings,
	 * cachedFiles and the three bitmaps are not carried over and stay null.
	 */
	public static DisplayModule copyOf(DisplayModule oldInstance) {
		DisplayModule module = new DisplayModule(oldInstance.label, oldInstance.portIndex);
		module.welcomeFirst = oldInstance.welcomeFirst;
		module.welcomeSecond = oldInstance.welcomeSecond;
		module.firstRtl = oldInstance.firstRtl;
		module.secondRtl = oldInstance.secondRtl;
		module.confirmRinging = oldInstance.confirmRinging;
		module.randomKeypadOrder = oldInstance.randomKeypadOrder;
		module.inductionLoopVisible = oldInstance.inductionLoopVisible;
		module.screensaverEnabled = oldInstance.screensaverEnabled;
		module.mainBackgroundFullscreen = oldInstance.mainBackgroundFullscreen;
		module.welcomeFirst = oldInstance.welcomeFirst;
		module.welcomeSecond = oldInstance.welcomeSecond;
		module.tiles = oldInstance.tiles;
		module.hasSkipWelcome = oldInstance.hasSkipWelcome;
		module.enabled = oldInstance.enabled;
		module.hasSkipWelcome = oldInstance.hasSkipWelcome;
		module.skipWelcomeScreen = oldInstance.skipWelcomeScreen;
		module.language = oldInstance.language;
		module.fontIndex = oldInstance.fontIndex;
		module.twoLines = oldInstance.twoLines;
		module.showCode = oldInstance.showCode;
		module.parsed = oldInstance.parsed;
		module.screensaverFlag = oldInstance.screensaverFlag;
		module.dspPresent = oldInstance.isDspModule();
		module.fullscreenFlag = oldInstance.fullscreenFlag;
		module.inductionLoopFlag = oldInstance.inductionLoopFlag;
		module.keypadAvailable = oldInstance.keypadAvailable;
		module.tdspAccess = oldInstance.tdspAccess;
		module.canOpenDoor = oldInstance.canOpenDoor;
		module.canSwitchLight = oldInstance.canSwitchLight;
		return module;
	}

	/**
	 * Pairs a one-element filter array holding FilterConstants.modeSix with one that caps input at
	 * 60 characters, and hands R.string.invalid_char2 to the watcher.
	 */
	public static FilteredTextWatcher createTextInput(FragmentActivity context) {
		InputFilter displayFilter1[] = new InputFilter[1];
		displayFilter1[0] = FilterConstants.modeSix;

		InputFilter displayFilter2[] = new InputFilter[1];
		displayFilter2[0] = new InputFilter.LengthFilter(60);

		return new FilteredTextWatcher(displayFilter1, displayFilter2, R.string.invalid_char2, null, context);
	}

	/**
	 * Builds one ModuleGroup for each custom key that has a companion key + "-direction"; keys
	 * without one, and any key containing "direction", produce nothing. default2, when given, adds
	 * per-key texts to each group's attributes. Example: custom {"a": "<b64>", "a-direction":
	 * "RTL", "b": "<b64>"} with default2 {"k": {"a": "<b64>"}} yields only "a": an RTL group whose
	 * attributes map "k" to the decoded text.
	 */
	public static HashMap parseCustomStrings(JSONObject custom, JSONObject default2) {
		HashMap values = new HashMap();

		Iterator<String> iterator = custom.keys();

		while (iterator.hasNext()) {
			String key = iterator.next();

			// A JSONException drops only the current key, and the loop goes on with the next.
			try {
				if (!key.contains("direction")) {
					String dirKey = key + "-direction";
					String value = custom.getString(key);

					if (custom.has(dirKey)) {
						// The value is Base64-decoded and trimmed; the group is RTL only for the
						// exact string "RTL".
						ModuleGroup item = new ModuleGroup(Encoding.decodeBase64Utf16(value).trim(), "RTL".equals(custom.getString(dirKey)));
						values.put(key, item);
					}
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}

		if (default2 != null) {
			iterator = default2.keys();

			while (iterator.hasNext()) {
				try {
					String key = (String) iterator.next();
					// Each top-level key is added to the static ModuleGroup.instances on every
					// call, even when none of its texts match a group.
					ModuleGroup.instances.add(key);

					JSONObject json2 = default2.getJSONObject(key);
					Iterator<String> i2 = json2.keys();

					while (i2.hasNext()) {
						String key2 = i2.next();
						
						// Texts for keys absent from values, such as keys without a direction
						// entry, are ignored.
						ModuleGroup item = (ModuleGroup) values.get(key2);
						
						if (item != null) {
							String value = Encoding.decodeBase64Utf16(json2.getString(key2)).trim();
							item.attributes.put(key, value);
						}	
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		}

		return values;
	}

	/**
	 * Here height acts as the target width and width as the target height. In pad mode an image is
	 * scaled only when it is wider than height: it is scaled to width height, keeping its aspect
	 * ratio, then drawn centered horizontally at the top of a height-by-width canvas filled with
	 * paddingColor. Otherwise an image exceeding the box on either side is scaled to fit inside
	 * it. Non-positive limits skip the scaling step.
	 */
	public static Bitmap fitBitmap(Bitmap original, int width, int height, boolean pad, int paddingColor) {
		Bitmap bm = original;

		if (pad) {
			if (height > 0 && bm.getWidth() > height) {
				float f = (float) bm.getHeight() / bm.getWidth();
				bm = scaleBitmap(bm, height, (int) (height * f));
			}
		} else {
			// Example: an 800x400 image with width 200 and height 300 gives f 2 and f2 1.5. Since
			// f2 is not greater, h becomes 300 / 2 = 150, so the result is 300x150. A 100x400
			// image gives f 0.25, so w becomes 200 * 0.25 = 50, giving 50x200.
			if (width > 0 && height > 0 && (bm.getWidth() > height || bm.getHeight() > width)) {
				float f = (float) bm.getWidth() / bm.getHeight();

				float f2 = (float) height / width;
				int w = height;
				int h = width;

				if (f2 > f) {
					w = (int) (width * f);
				} else {
					h = (int) (height / f);
				}
				bm = scaleBitmap(bm, w, h);
			}
		}

		// Example: a 600x150 image with height 300 and width 100 was scaled to 300x75. It is drawn
		// at x 150 - 150 = 0 on a 300x100 canvas, with 25 rows of paddingColor below it. The
		// source is recycled; when no scaling took place, that is the caller's original bitmap.
		if (pad && (bm.getWidth() < height || bm.getHeight() != width)) {
			Bitmap bitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
			int logoWidth = bm.getWidth();
			int xPosition = height / 2 - logoWidth / 2;

			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(paddingColor);
			canvas.drawBitmap(bm, xPosition, 0, new Paint());

			bm.recycle();
			bm = bitmap;
		}

		return bm;
	}

	/**
	 * The native path draws into a fresh w-by-h bitmap with bm's config; RtspClient.getInstance is
	 * called with null.
	 */
	public static Bitmap scaleBitmap(Bitmap bm, int w, int h) {
		try {
			// The native rescaler is used when its library loaded. On an exception or a null
			// result, the Android scaler is used instead.
			if (!RtspClient.loadFailed) {
				RtspClient rtspClient = RtspClient.getInstance(null);
				Bitmap output = rtspClient.rescaleImg(bm, Bitmap.createBitmap(w, h, bm.getConfig()), 64, 0, 0);
				if (output != null) {
					return output;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// exceptions in rtspClient.rescaleImg or if it returns null
		return Bitmap.createScaledBitmap(bm, w, h, true);
	}

	@Override
	public String getSubtitle(Context context) {
		return context.getString(R.string.module_ports_module_display);
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	/**
	 * Looks key up in hiddenKeys; returns false when hiddenKeys was never set.
	 */
	public boolean containsKey(String key) {
		return hiddenKeys != null && hiddenKeys.contains(key);
	}

	/**
	 * Starts with action=settings, then adds the state-dependent groups, then the welcome lines
	 * and their directions. Tiles are sent only for "TDSP_" labels that have a tiles map, as five
	 * parameters per tile, each suffixed with the tile key and with the title Base64-encoded. An
	 * exception while building tiles is logged, and the tiles added so far are kept.
	 */
	public ArrayList buildSettingsParams() {

		ArrayList params = new ArrayList();
		params.add(new NameValuePair("action", "settings"));

		if (isTdspModule() && tiles != null) {
			try {
				for (Map.Entry<String, ModuleInfo> entry : tiles.entrySet()) {
					ModuleInfo tile = entry.getValue();
					params.add(new NameValuePair("tile-enabled-" + entry.getKey(), tile.enabled ? "1" : "0"));
					params.add(new NameValuePair("tile-title-" + entry.getKey(), Encoding.base64EncodeUtf16(tile.title)));
					params.add(new NameValuePair("tile-title-direction-" + entry.getKey(), tile.subtitle));
					params.add(new NameValuePair("tile-icon-" + entry.getKey(), String.valueOf(tile.position)));
					params.add(new NameValuePair("tile-keycode-" + entry.getKey(), String.valueOf(tile.path)));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (hasSkipWelcome) {
			// The value is inverted: skipWelcomeScreen true goes out as "0", matching
			// parseSettings, which reads 0 as skip.
			params.add(new NameValuePair("skip-welcome-screen", skipWelcomeScreen ? "0" : "1"));
		}

		if (fullscreenFlag) {
			params.add(new NameValuePair("main-background-fullscreen", mainBackgroundFullscreen ? "1" : "0"));
		}

		if (screensaverFlag) {
			params.add(new NameValuePair("screensaver", screensaverEnabled ? "1" : "0"));
		}

		if (inductionLoopFlag) {
			params.add(new NameValuePair("induction-loop-visibility", inductionLoopVisible ? "1" : "0"));
		}

		if (keypadAvailable) {
			params.add(new NameValuePair("random-keypad-order", randomKeypadOrder ? "1" : "0"));
		}

		if (tdspAccess) {
			params.add(new NameValuePair("confirm-ringing", confirmRinging ? "1" : "0"));
		}
		
		String first = welcomeFirst;
		String second = welcomeSecond;
		// An empty welcome line is sent as a single space; null goes to the encoder unchanged.
		if (first != null && first.isEmpty()) {
			first = " ";
		}
		if (second != null && second.isEmpty()) {
			second = " ";
		}
		
		params.add(new NameValuePair("first", Encoding.base64EncodeUtf16(first)));
		params.add(new NameValuePair("second", Encoding.base64EncodeUtf16(second)));

		params.add(new NameValuePair("first-direction", firstRtl ? "RTL" : "LTR"));
		params.add(new NameValuePair("second-direction", secondRtl ? "RTL" : "LTR"));

		// The general settings, under the keys parseSettings reads back, once they were loaded.
		if (parsed) {
			params.add(new NameValuePair("display-lang", language));
		}
		// parseSettings sets enabled only when display-twolines was present, so font, two-line and
		// show-code settings go out only for devices that reported them.
		if (enabled) {
			params.add(new NameValuePair("display-font", String.valueOf(IntArrays.minusOne(fontIndex))));
			params.add(new NameValuePair("display-twolines", twoLines ? "1" : "0"));
			params.add(new NameValuePair("display-showcode", showCode ? "1" : "0"));
		}
		return params;
	}

	/**
	 * A "DSP_" label counts only with dspPresent set; a "TDSP_" label always counts.
	 */
	public boolean isDspModule() {
		return (label.startsWith("DSP_") && dspPresent) || label.startsWith("TDSP_");
	}

	/**
	 * Reads the general display keys first, then the custom strings, then the optional
	 * remote-display-settings object. Returns false when customStrings is missing or not an
	 * object, or when remote-display-settings fails to parse. In both cases, fields already
	 * assigned keep their new values.
	 */
	public boolean parseSettings(JSONObject json) {
		int twoLines = json.optInt("display-twolines", -1);
		int skipWelcome = json.optInt("display-skip-welcome-screen", -1);
		welcomeFirst = Encoding.decodeBase64Utf16(json.optString("display-welcomeScreen-first", ""));
		welcomeSecond = Encoding.decodeBase64Utf16(json.optString("display-welcomeScreen-second", ""));

		// Both directions are reset to LTR on every parse.
		firstRtl = false;
		secondRtl = false;

		language = json.optString("display-lang", "");

		// A display-font index outside this array throws ArrayIndexOutOfBoundsException, which no
		// catch here handles.
		int[] fonts = IntArrays.copyPrefix(3);
		fontIndex = fonts[json.optInt("display-font", FONT_DEFAULT)];

		this.twoLines = twoLines == 1;
		showCode = json.optInt("display-showcode", 0) == 1;

		// display-twolines sets both flags. Absent gives -1, so enabled and twoLines are false; 0
		// gives enabled with one line; 1 gives enabled with two lines. Likewise, a missing
		// skip-welcome value leaves hasSkipWelcome false.
		enabled = twoLines != -1;
		hasSkipWelcome = skipWelcome >= 0;
		skipWelcomeScreen = skipWelcome == 0;

		// Set before the custom strings are parsed, so it stays true when the method later returns
		// false.
		parsed = true;

		try {
			JSONObject json2 = json.getJSONObject("customStrings");
			JSONObject json3 = json.has("displayDefaultStrings") ? json.getJSONObject("displayDefaultStrings") : null;

			customStrings = parseCustomStrings(json2, json3);
		} catch (JSONException ex2) {
			ex2.printStackTrace();
			return false;
		}
		if (json.has("remote-display-settings")) {
			try {
				JSONObject json2 = json.getJSONObject("remote-display-settings");
				confirmRinging = json2.optBoolean("confirm-ringing", false);
				randomKeypadOrder = json2.optBoolean("random-keypad-order", false);
				inductionLoopVisible = json2.optBoolean("induction-loop-visibility", false);
				screensaverEnabled = json2.optBoolean("screensaver", false);
				mainBackgroundFullscreen = json2.optBoolean("main-background-fullscreen", false);
				// tiles is replaced, not merged, whenever remote-display-settings is present. A
				// failure below leaves it holding the tiles read so far.
				tiles = new HashMap<>();

				JSONObject json3 = json2.optJSONObject("tiles");
				if (json3 != null) {
					Iterator<String> iterator = json3.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						JSONObject tile = json3.getJSONObject(key);
						tiles.put(key, new ModuleInfo(tile.optBoolean("enabled"), Encoding.decodeBase64Utf16(tile.optString("title")), tile.optString("titleDirection"), tile.optInt("icon"), tile.optString("keycode")));
					}
				} else { //set default
					ModuleInfo tile = new ModuleInfo();
					tile.enabled = false;
					tile.position = 0;
					tiles.put("1", tile);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}

		return true;
	}

	public boolean isTdspModule() {
		return label.startsWith("TDSP_");
	}

	/** The name directory, which shows a picture for each keycode, is a touch display (TDSP) feature. */
	public final boolean isDirectoryEnabled() {
		return isTdspModule();
	}

	/**
	 * True when the file was already fetched (see ImageFetchTask), so a screen that holds no
	 * bitmap for it shows the placeholder instead of fetching it again.
	 */
	public final boolean isImageMissing(String fileName) {
		return cachedFiles != null && cachedFiles.contains(fileName);
	}

	// Leaves the TDSP-dependent feature flags unset.
	public DisplayModule(String label, int portIndex, int marker) {
		super(label, portIndex);
		revision = 1;
	}

}
