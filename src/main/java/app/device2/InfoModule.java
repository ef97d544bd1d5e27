/*
 * Describes an info module on a port at revision 4, with public width and height fields; it is
 * never hidden and shows the info-module subtitle.
 */
package app.device2;

import android.content.Context;

import com.fenbevik.fenbevik.R;

public final class InfoModule extends ModulePort {

	public int width;
	public int height;

	public InfoModule(String label, int portIndex) {
		super(label, portIndex);
		revision = 4;
	}

	@Override
	public String getSubtitle(Context context) {
		return context.getString(R.string.module_ports_module_info);
	}

	@Override
	public boolean isHidden() {
		return false;
	}

}
