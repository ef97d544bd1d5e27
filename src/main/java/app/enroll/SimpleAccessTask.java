/*
 * Loads an access log instead of the base task's access items, then spreads it over the registered
 * modules. loadData queries the log for the first registered module only. showResult assigns the
 * filtered log to each module's accessItems, hands one module type's portItems and the log to
 * BleFob.mergeFobs, and notifies listeners with the log. When openOnLoad is set, it also opens the
 * keypad list adapter on the settings view. On failure listeners are not notified, and a
 * connection dialog appears only if openOnLoad was set.
 */
package app.enroll;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device2.DeviceModule;
import app.dialog.HudManager;
import app.fenbevik.core.TimetableEditor;
import app.access.KeypadListAdapter;
import app.model.DoorcomClient;
import app.transport.IntArrays;
import app.ui.AdminSettingsFragment;
import app.util.DialogUtils;
import app.util.FenbevikUtils;

import android.content.Context;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

import intercom.config.DeviceConfigSync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SimpleAccessTask extends AccessDataTask {

    /**
     * Log entries from loadData; null when nothing was loaded.
     */
    public ArrayList loadedItems;
    /**
     * Requests opening the keypad list after a successful load; cleared once it has been acted on,
     * on either outcome.
     */
    public boolean openOnLoad;
    public KeypadListAdapter itemAdapter;
    public AdminSettingsFragment settingsView;

    public SimpleAccessTask(DoorcomClient service, IntercomDevice account, IntercomInfo settings, Context context, boolean showProgress, TimetableEditor prefStore, DeviceConfigSync sessionInfo) {
        super(service, account, settings, context, showProgress, prefStore, sessionInfo);
    }

    @Override
    public final void setView(AdminSettingsFragment view) {
        // Stores the view in settingsView, which showResult uses; the base view field is left as
        // it was.
        this.settingsView = view;
    }

    @Override
    public final Boolean loadData() {
        boolean flag = false;

        try {
            // With no registered module, loadedItems keeps its previous value, null on a first
            // run, and that decides the result.
            if(this.results != null && !this.results.isEmpty()) {
                this.loadedItems = this.service.getAccessLog(this.account, this.settings, this.results.get(0), this.context);
            }
            return this.loadedItems != null;
        } catch (IOException e) {
            return flag;
        }
    }

    @Override
    public final void showResult(Boolean proceed) {
        if (this.showProgress) {
            // The spinner is dismissed before the outcome is checked.
            HudManager.dismissHud();
        }

        if (!proceed.booleanValue()) {
            if (this.openOnLoad) {
                HudManager.dismissHud();
                String title = String.format(FenbevikUtils.getAppString(R.string.data_connection_failed_title), new Object[]{FenbevikUtils.getAppString(this.settings.hasDoorControl() ? R.string.admin_configure_doorcom_keypadsettings_multitenant_title : R.string.common_keypad)});
                String msg = FenbevikUtils.getAppString(R.string.data_connection_failed_message);
                DialogUtils.showConfirmDialog(this.context, msg, title, null, null);
                this.openOnLoad = false;
            }
            return;
        }

        Iterator result;
        DeviceModule dm;

        if (this.results != null) {
            for(result = this.results.iterator(); result.hasNext(); ) {
                dm = (DeviceModule)result.next();
                if (dm != null) {
                    List dms = null;
                    // Case 1 filters with 4 and 8 and the last argument true, unlike the base
                    // task; case 2 uses 3 and 3; cases 4 and 6 take the whole log. Case 5 stores
                    // the whole log and passes it with portItems to BleFob.mergeFobs. Other values
                    // leave accessItems unchanged.
                    switch(IntArrays.minusOne(dm.revision)) {
                        case 1:
                            try {
                                dms = AccessItem.filterItems(4, 8, this.loadedItems, true);
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            dms = AccessItem.filterItems(3, 3, this.loadedItems, false);
                            break;
                        case 4:
                        case 6:
                            dms = this.loadedItems;
                            break;
                        case 5:
                            ArrayList items = this.loadedItems;
                            dm.accessItems = items;
                            BleFob.mergeFobs(dm.portItems, items);
                            continue;
                        default:
                            continue;
                    }

                    dm.accessItems = dms;
                }
            }
        }

        List items1 = this.loadedItems;
        Iterator iterator = this.listeners.iterator();

        while(true) {
            while(iterator.hasNext()) {
                FinishListener listener = (FinishListener)iterator.next();
                if(this.results != null) {
                    result = this.results.iterator();

                    while(result.hasNext()) {
                        dm = (DeviceModule)result.next();
                        // Listeners get the log as the second list, with null in place of the
                        // third list and the message.
                        listener.onFinished(dm, items1, (List)null, (String)null);
                    }
                }
            }

            if (this.openOnLoad) {
                HudManager.dismissHud();
                this.openOnLoad = false;

                this.itemAdapter.items = this.loadedItems;
                this.settingsView.connectPeripheral(this.itemAdapter, null);
            }
            return;
        }
    }

    @Override
    public final Object doInBackground(Object ... params) {
        return loadData();
    }

    @Override
    public final void onPostExecute(Object obj) {
       Boolean resp = (Boolean)obj;
       this.showResult(resp);
    }
}
