/*
 * Describes a multi-tenant module, recognised by ids starting with "MTB" or "MTT", whose access
 * items are Keycode entries. It is always configurable and never hidden, and has revision 3.
 */
package app.device2;

import android.content.Context;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.Keycode;

import java.util.Date;

public final class MultiTenantModule extends DeviceModule {

	public int lightMode;
	public boolean hasLight;
	public MultiTenantModule(String moduleId, int portIndex) {
		super(moduleId, portIndex);
		revision = 3;
	}


	/** Same as isMultiTenantId. */
	public static boolean matches(String moduleId) {
		return isMultiTenantId(moduleId);
	}

	public static boolean isMultiTenantId(String moduleId) {
		// Example: "MTT_x" and "MTB_x" match, while "MTx" and null do not.
		return moduleId != null && (moduleId.startsWith("MTB") || moduleId.startsWith("MTT"));
	}

	@Override
	public AccessItem createItem(String description, Date lastUsed, String userNames, int doorId, int schedule) {
		// description becomes the Keycode's first argument, the same slot KeypadModule fills with
		// the keycode.
		return new Keycode(description, lastUsed, userNames, doorId, schedule);
	}

	@Override
	public String getSubtitle(Context context) {
		return context.getString(R.string.module_ports_module_mtm);
	}

	@Override
	public boolean isConfigurable() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		// Enabled depends only on the label containing "_SMART_", not on hasLight or any
		// inherited flag.
		return label != null && label.contains("_SMART_");
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public int getTitleRes() {
		return R.string.admin_configure_doorcom_keypadsettings_multitenant_title;
	}

}
