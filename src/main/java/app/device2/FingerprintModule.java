/*
 * Describes a fingerprint-sensor module. Ids starting with "EFPS" match it, and its access items
 * are Fingerprint entries. It reports kind "fingerprint" and type key "fingerprintsensor", has
 * revision 5, and is never configurable or hidden.
 */
package app.device2;

import android.content.Context;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.Fingerprint;

import java.util.Date;

public final class FingerprintModule extends DeviceModule {

	public FingerprintModule(String label, int portIndex) {
		super(label, portIndex);
		revision = 5;
	}

	/** Same as isFingerprintId. */
	public static boolean matches(String moduleId) {
		return isFingerprintId(moduleId);
	}

	/**
	 * A null id is not a fingerprint id.
	 */
	public static boolean isFingerprintId(String moduleId) {
		return moduleId != null && moduleId.startsWith("EFPS");
	}

	/**
	 * The arguments go to Fingerprint in the same order; index and type are not checked here.
	 */
	@Override
	public AccessItem createItem(String description, Date lastUsed, String userNames, int index, int type) {
		return new Fingerprint(description, lastUsed, userNames, index, type);
	}

	@Override
	public String getSubtitle(Context context) {
		return context.getString(R.string.module_ports_module_FINGERPRINT);
	}

	@Override
	public String getKind() {
		return "fingerprint";
	}

	@Override
	public boolean isConfigurable() {
		return false;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public String getTypeKey() {
		return "fingerprintsensor";
	}

	@Override
	public int getTitleRes() {
		return R.string.admin_configure_doorcom_fingerprint_module_title;
	}

}
