/*
 * Loads the keypad users for one credential type in the background and, when a tap is waiting,
 * shows them. doInBackground caches the fetched list in the fragment's membersByOwner map under
 * that credential type. onPostExecute reacts only when pendingNotify is set, either with a failure
 * dialog or by opening a NetworkListScreen on the cached list.
 */
package app.ui;

import android.os.AsyncTask;

import com.fenbevik.fenbevik.R;

import app.model.DoorcomClient;
import app.model.ItemComparator;
import app.dialog.HudManager;
import fenbevik.transponder.NetworkListScreen;
import app.util.AppUtils;
import app.util.DialogUtils;
import de.solnotia.intercomlib.models.admin.CredentialType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class ConnectionLoadTask extends AsyncTask {
    public final AdminSettingsFragment fragment;
    public final CredentialType device;
    /**
     * Set by the caller while a user waits on the spinner. It is cleared after the spinner is
     * dismissed, so the result is reported once.
     */
    public boolean pendingNotify;

    public ConnectionLoadTask(AdminSettingsFragment fragment, CredentialType device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public final Object doInBackground(Object... params) {
        AdminSettingsFragment fragment = this.fragment;
        CredentialType device = this.device;
        try {
            DoorcomClient client = DoorcomClient.instance;
            ArrayList list = client.fetchKeypadUsers(device, fragment.device, fragment.info, fragment.context);
            // A null list and an IOException both give FALSE, and the map is written only on
            // success.
            if (list != null) {
                fragment.membersByOwner.put(device, list);
                return Boolean.TRUE;
            }
        } catch (IOException e) {
            // reported as a failed load below
        }
        return Boolean.FALSE;
    }

    @Override
    public final void onPostExecute(Object result) {
        boolean succeeded = (Boolean) result;
        AdminSettingsFragment fragment = this.fragment;
        if (!succeeded) {
            // Without pendingNotify a failure is silent, and a successful list simply stays cached
            // in membersByOwner.
            if (this.pendingNotify) {
                HudManager.dismissHud();
                String title = String.format(AppUtils.getAppString(R.string.data_connection_failed_title),
                        AppUtils.getAppString(R.string.common_transponder));
                String message = AppUtils.getAppString(R.string.data_connection_failed_message);
                DialogUtils.showConfirmDialog(fragment.context, message, title, null, null);
                this.pendingNotify = false;
            }
        } else if (this.pendingNotify) {
            HudManager.dismissHud();
            this.pendingNotify = false;
            NetworkListScreen screen = new NetworkListScreen();
            HashMap members = fragment.membersByOwner;
            CredentialType device = this.device;
            List list = (List) members.get(device);
            screen.credentialType = device;
            screen.credentials = list;
            // The list sorted is the one stored in membersByOwner, so the cached entry is
            // reordered in place too.
            Collections.sort(list, new ItemComparator(7));
            fragment.connectPeripheral(screen, null);
        }
    }
}
