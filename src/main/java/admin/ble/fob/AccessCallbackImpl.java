/*
 * Turns results from the fob detail screen's background work and dialogs into updates of the
 * shared BleFobDetailFragment2. One instance can serve four roles. A save result arrives through
 * onResult, a user pick through onItemSelected, an unpairing result through onPairingResult and a
 * removal result through commit. The save, unpairing and removal paths end in updateItem on the
 * fragment, either with the saved item or with null.
 */
package admin.ble.fob;

import android.content.Context;

import app.admin.ItemSelectListener;
import app.cache.CacheBackend;
import app.device.IntercomDevice;
import app.dialog.HudManager;
import app.util.FenbevikUtils;
import app.util.PairingResultListener;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;

/**
 * Handles the detail screen's save result, user picks, unpairing results and the removal result.
 */
public final class AccessCallbackImpl
        implements AccessCallback, PairingResultListener, ItemSelectListener, CacheBackend {
    public final BleFobDetailFragment2 fragment;

    public AccessCallbackImpl(BleFobDetailFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(AccessItem item, int code) {
        BleFobDetailFragment2 frag = this.fragment;
        // Only 200 counts as saved. SaveFobTask passes -1 when its request threw, and -1 lands in
        // the generic error branch below.
        boolean success = code == 200;
        if (success) {
            frag.setChanges(false);
        } else {
            // On failure a generic error HUD is shown here, and a second, code-specific error HUD
            // follows below.
            HudManager.showErrorHud(frag.getActivity(), FenbevikUtils.getAppString(R.string.common_device_error));
        }
        if (success) {
            HudManager.dismissHud();
            // The saved item is handed to updateItem together with the fob it replaces.
            frag.updateItem(frag.fob, item);
        } else {
            Context context = frag.context;
            String message;
            // Example: 409 shows the fob-exists text, 412 the maximum-reached text, and any other
            // code, such as 500 or -1, the generic device error.
            if (code == 409) {
                message = FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_fob_exists);
            } else if (code != 412) {
                message = FenbevikUtils.getAppString(R.string.common_device_error);
            } else {
                message = FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_fob_max_reached);
            }
            HudManager.showErrorHud(context, message);
        }
    }

    @Override
    public void onItemSelected(Object item, int position) {
        BleFobDetailFragment2 frag = this.fragment;
        // The dialog hands back an IntercomDevice or null. Null clears selectedUser and shows the
        // no-user text instead of a device id.
        IntercomDevice user = (IntercomDevice) item;
        frag.selectedUser = user;
        if (user != null) {
            frag.userLinkText.setText(user.deviceId);
        } else {
            frag.userLinkText.setText(frag.getString(R.string.no_user));
        }
    }

    @Override
    public void onPairingResult(boolean created, boolean pair) {
        BleFobDetailFragment2 frag = this.fragment;
        if (created) {
            HudManager.dismissHud();
        } else if (!pair) {
            HudManager.showErrorHud(frag.context, frag.getString(R.string.admin_configure_doorcom_ble_fob_prepared_device_remove_failed));
        }
        // This runs whether or not the unpairing succeeded, so the screen is refreshed in every
        // case.
        frag.updateItem(frag.fob, null);
    }

    /**
     * The removal task reports here; once the device dropped the fob, the screen closes and the
     * list loses the row. A failure was already shown by the task.
     */
    @Override
    public void commit(boolean success) {
        if (success) {
            fragment.updateItem(fragment.fob, null);
        }
    }
}
