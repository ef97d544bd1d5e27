/*
 * Describes a keypad module whose access items are Keycode entries. It is configurable only when
 * constructed as lockable. The module labelled exactly "KPD_internal_Module" is hidden and marked
 * internalModule.
 */
package app.device2;

import android.content.Context;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.Keycode;

import java.util.Date;

public final class KeypadModule extends DeviceModule {


	public String keypadLayout;
	/** The message that keypad.cgi sends with the keycode list. */
	public String message;

	/**
	 * Both are fixed at construction: lockable comes from the caller, internalModule from an exact
	 * label match.
	 */
	public final boolean lockable;
	public final boolean internalModule;

	public KeypadModule(String label, int portIndex, boolean lockable) {
		super(label, portIndex);
		revision = 2;
		this.lockable = lockable;
		this.internalModule = "KPD_internal_Module".equals(label);
	}

	/**
	 * Matches ids prefixed "KPD_KPM12"; null gives false.
	 */
	public static boolean isKpm12Id(String moduleId) {
		return moduleId != null && moduleId.startsWith("KPD_KPM12");
	}

	@Override
	public AccessItem createItem(String keycode, Date lastUsed, String userNames, int doorId, int schedule) {
		return new Keycode(keycode, lastUsed, userNames, doorId, schedule);
	}

	@Override
	public String getSubtitle(Context context) {
		return context.getString(R.string.module_ports_module_keypad);
	}

	@Override
	public boolean isHidden() {
		return "KPD_internal_Module".equals(label);
	}

	@Override
	public boolean isConfigurable() {
		return lockable;
	}

	@Override
	public int getTitleRes() {
		return R.string.common_keypad;
	}
}
