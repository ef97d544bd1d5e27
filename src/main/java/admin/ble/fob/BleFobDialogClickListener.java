/*
 * Handles dialog confirmations for three unrelated flows, with target and arg typed by mode. Mode
 * 0 sends a door station's serial and variant to the fob through the detail screen's
 * firmwareUpdater. Mode 1 requests fine location permission and then fires a follow-up listener.
 * Any other mode disables a smartlock in a SmartlockListController list.
 */
package admin.ble.fob;

import android.content.DialogInterface;

import app.device2.ModuleDescriptor;
import app.fenbevik.core.SmartlockListController;
import app.installation.Action;
import app.ui.MultiEventListener;
import app.util.AppUtils;
import app.util.BleFobController;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;

public final class BleFobDialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final Object arg;
    public final int mode;

    public BleFobDialogClickListener(Object arg1, Object arg2, int mode) {
        this.mode = mode;
        this.target = arg1;
        this.arg = arg2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                // target is an Action whose second element is the BleFobDetailFragment.
                // firmwareUpdater must already be set on that fragment, or the call below fails.
                BleFobDetailFragment fragment = (BleFobDetailFragment) ((Action) target).second;
                BleFobController controller = fragment.firmwareUpdater;
                BleFob fob = fragment.fob;
                ModuleDescriptor station = (ModuleDescriptor) arg;
                // The station's serial and type go to the fob; the result is handled by
                // MultiEventListener in mode 13, which drops the station from the list.
                controller.requestUpdate(fob, station.serial, station.variant, false, new MultiEventListener(fragment, station, 13));
                return;
            }
            case 1: {
                // target is the activity here. 6158 is the request code passed with the permission
                // request.
                AppUtils.requestPermissions((MainContainerActivity) target,
                        new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 6158);
                DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) arg;
                if (listener != null) {
                    // The follow-up listener is called directly with a null dialog and which 0,
                    // right after the request is made. It is skipped when arg is null.
                    listener.onClick(null, 0);
                }
                return;
            }
            default: {
                // arg is the ApiSmartlock. Its enabled flag is cleared before the controller
                // refreshes its enabled items.
                SmartlockListController controller = (SmartlockListController) target;
                ((ApiSmartlock) arg).enabled = false;
                controller.refreshEnabledItems();
                return;
            }
        }
    }
}
