/*
 * Loads the access entries for a device's modules off the main thread and hands them back to the
 * UI. Callers register modules with addResult and listeners with addListener before execution.
 * doInBackground runs loadData, which picks one data source from the first module type it finds
 * (5, then 6, then 7, otherwise keycodes) and stores the list in items. onPostExecute passes the
 * outcome to showResult, which sets each module's portItems and may dismiss the spinner started in
 * onPreExecute and open an admin screen. On failure it shows an error dialog, and in both cases it
 * notifies every listener once per module.
 */
package app.enroll;

import app.action.ResultPair;
import app.admin2.UserManagementFragment;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device2.DeviceModule;
import app.device2.KeypadModule;
import app.device2.QrCodeModule;
import app.dialog.HudManager;
import app.fenbevik.core.TimetableEditor;
import app.access.AccessListAdapter;
import app.model.DoorcomClient;
import app.model.ItemComparator;
import app.transport.IntArrays;
import app.ui.AdminSettingsFragment;
import app.ui.MultiCallbackHandler;
import app.util.DialogUtils;
import app.util.FenbevikUtils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;
import de.solnotia.intercomlib.models.admin.devicemodules.Fingerprint;

import intercom.config.DeviceConfigSync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessDataTask extends AsyncTask {
    /**
     * Module whose portItems the adapter shows when isAdmin and useNode are set; if it is null,
     * the user management fragment opens instead.
     */
    public DeviceModule selected;
    /**
     * Entries from the last loadData call; null means the load failed. showResult filters this
     * list per module.
     */
    public List<AccessItem> items;
    /**
     * Second half of the keycode ResultPair, set only when the keycode list came back non-null; it
     * is copied to keypad modules and passed to listeners.
     */
    public String message;
    public final IntercomDevice account;
    public final IntercomInfo settings;
    public final DoorcomClient service;
    public final Context context;
    /**
     * When true, onPreExecute shows a spinner and showResult dismisses it and runs the admin
     * navigation or the failure dialog; the success path then clears it.
     */
    public boolean showProgress;
    public AdminSettingsFragment view;
    /**
     * Modules from addResult in insertion order; findResult searches it and showResult walks it.
     */
    public final ArrayList<DeviceModule> results = new ArrayList();
    public final ArrayList<FinishListener> listeners;
    /**
     * Installed as the client's session just before the user management fragment opens.
     */
    public IntercomDevice pendingAccount;
    public final DeviceConfigSync sessionInfo;
    public boolean isAdmin;
    public boolean useNode;
    public AccessListAdapter adapter;

    /**
     * prefStore is accepted but not stored; listeners starts empty and results is initialised at
     * its declaration.
     */
    public AccessDataTask(DoorcomClient service, IntercomDevice account, IntercomInfo settings, Context context, boolean showProgress, TimetableEditor prefStore, DeviceConfigSync sessionInfo) {
        this.context = context;
        this.account = account;
        this.service = service;
        this.listeners = new ArrayList();
        this.showProgress = showProgress;
        this.settings = settings;
        this.sessionInfo = sessionInfo;
    }

    public final void addListener(FinishListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Null modules are dropped, so findResult can read revision on every entry without a null
     * check.
     */
    public final void addResult(DeviceModule module) {
        if (module != null) {
            this.results.add(module);
        }

    }

    /**
     * Runs on the background thread and takes only the first matching branch, so a type-5 module
     * wins over 6 and 6 over 7. Keycodes are fetched only when none of the three is registered.
     * Returns true when a non-null list was obtained, and false on IOException.
     */
    public Boolean loadData() {
        boolean result = false;
        try {
           // Cleared first so a failed load leaves null rather than the previous list.
           items = null;
           DeviceModule module;
           List accessItems;
           if((module = findResult(5)) != null){
                JSONObject object = null;
                try {
                    // Uses a 5000 timeout; an I/O or JSON failure is printed, object stays null,
                    // and parseFingerprints receives that null.
                    String response = this.service.getCgiResponse("/local/Doorcom/fingerprintsensor.cgi", this.account, this.settings, 5000, context);
                    if (response != null) {
                        object = new JSONObject(response.trim());
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                accessItems = Fingerprint.parseFingerprints(object);
            }else if((module = findResult(6)) != null){
                // Fob path: the raw fob data from the client is parsed together with the device
                // settings.
                accessItems = BleFob.parseFobs(this.settings, this.service.getBleFobs(context, this.settings, this.account));
            }else if(findResult(7) != null){
                JSONObject object = null;
                try {
                    String response = this.service.getCgiResponse("/local/Doorcom/qrcode.cgi", this.account, this.settings, 5000, context);
                    if (response != null) {
                        object = new JSONObject(response.trim());
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                accessItems = QrCodeModule.parseTokens(object);
            }else{
                // Keycode path: the first half of the pair is the list and the second half is the
                // message. The method returns here, skipping the shared assignment below.
                ResultPair action = this.service.getKeycodes(context, this.settings, this.account);
                if(action != null){
                    items = (List)action.first;
                    if(items != null){
                        this.message = (String)action.second;
                    }
                }

                return items != null;
            }

            // Shared by the fingerprint, fob and QR branches; a null list from the parser makes
            // the result false.
            this.items = accessItems;
            result = items != null;
        } catch (IOException ex) {
            return false;
        }
        return result;
    }

    public void setView(AdminSettingsFragment view) {
        this.view = view;
    }

    @Override
    public final void onPreExecute() {
        // The spinner text is the load-pending string; showResult is responsible for dismissing
        // it.
        if (this.showProgress) {
            String pending = FenbevikUtils.getAppString(R.string.common_process_load_pending);
            HudManager.showSpinnerHud(this.context, pending);
        }

    }

    // Type code 0 returns the first module, any other code the first module of that type.
    public final DeviceModule findResult(int code) {
        DeviceModule result = null;
        Iterator iter;
        DeviceModule tmp;
        if (this.results != null) {
            if (code == 0) {
                if (this.results.isEmpty()) {
                    return null;
                } else {
                    return (DeviceModule)this.results.get(0);
                }
            } else {
                // Scans forward until a module's revision equals code; if the iterator runs out
                // first, the still-null result is returned. For example, with results [rev 2, rev
                // 5], code 5 returns the second entry and code 7 returns null.
                iter = this.results.iterator();

                do {
                    if (!iter.hasNext()) {
                        return result;
                    }

                    tmp = (DeviceModule)iter.next();
                } while(tmp.revision != code);

            }

            return tmp;
        } else {
            return result;
        }
    }

    /**
     * Runs on the main thread from onPostExecute. The failure dialog appears only when
     * showProgress is set, while listeners are notified after both success and failure.
     */
    public void showResult(Boolean isSuccess) {
        if (isSuccess) {
            Iterator i1 = this.results.iterator();

            // Runs once: the inner loop drains the iterator and the break below leaves.
            while(true) {
                while(i1.hasNext()) {
                    DeviceModule module = (DeviceModule)i1.next();
                    if (module != null) {
                        List keycode;
                        // Case 1 sets the keypad message and keeps the items that filterItems
                        // selects with 4 and 8. Case 2 uses 3 and 3, and cases 4 to 6 take the
                        // whole list. Any other value skips the module and leaves its portItems
                        // unchanged.
                        switch(IntArrays.minusOne(module.revision)) {
                            case 1:
                                KeypadModule keypadModule = (KeypadModule)module;
                                keypadModule.message = this.message;
                                try {
                                    keycode = AccessItem.filterItems(4, 8, this.items, false);
                                } catch (ClassCastException e) {
                                    e.printStackTrace();
                                    keycode = null;
                                }
                                break;
                            case 2:
                                keycode = AccessItem.filterItems(3, 3, this.items, false);
                                break;
                            case 4:
                            case 5:
                            case 6:
                                keycode = this.items;
                                break;
                            default:
                                continue;
                        }
                        module.portItems = keycode;
                    }
                }

                this.view.updateLinkIndicators();

                if (this.showProgress) {
                    HudManager.dismissHud();
                    if (this.isAdmin) {
                        // With useNode and a selected module, the adapter is pointed at that
                        // module's items and opened through connectPeripheral; otherwise the user
                        // management fragment is built.
                        if (this.useNode && this.selected != null) {
                            this.adapter.module = this.selected;
                            List portItems = this.selected.portItems;
                            this.adapter.items = portItems;
                            if (portItems != null) {
                                // The sort works in place, so selected.portItems itself ends up
                                // ordered by ItemComparator(10).
                                Collections.sort(portItems, new ItemComparator(10));
                            }
                            this.view.connectPeripheral(this.adapter, null);
                        } else {
                            // The copy of items is made only when the device has a display module
                            // or door control, the same condition that decides whether it goes
                            // into the intent.
                            ArrayList task = !this.settings.hasDisplayModule() && !this.settings.hasDoorControl() ? null : AccessItem.copyList(this.items);
                            this.service.session = this.pendingAccount;
                            Intent intent = new Intent();
                            intent.putExtra("user", this.account.deviceId);
                            intent.putExtra("pass", this.account.password);
                            if (this.settings.hasDisplayModule() || this.settings.hasDoorControl()) {
                                intent.putParcelableArrayListExtra("keycodes", task);
                            }

                            UserManagementFragment fragment = new UserManagementFragment();
                            fragment.deviceState = this.settings;
                            fragment.userList = this.view.users;
                            fragment.refreshListener = new MultiCallbackHandler(this, 10);
                            fragment.selectedUser = this.account;
                            fragment.accessCheckEnabled = this.view.isAccessEnabled();
                            fragment.filter = this.sessionInfo;
                            fragment.deviceConfig = this.view.deviceModel;
                            this.view.openFragment(fragment);
                        }
                    }

                    // Cleared so the spinner dismissal and navigation happen only once for this
                    // task.
                    this.showProgress = false;
                }
                break;
            }
        }

        if (this.showProgress && !isSuccess) {
            HudManager.dismissHud();
            // The title is formatted with the multitenant keypad title when the device has door
            // control, otherwise with the plain keypad title.
            String title = String.format(FenbevikUtils.getAppString(R.string.data_connection_failed_title), new Object[]{FenbevikUtils.getAppString(this.settings.hasDoorControl() ? R.string.admin_configure_doorcom_keypadsettings_multitenant_title : R.string.common_keypad)});
            String text = FenbevikUtils.getAppString(R.string.data_connection_failed_message);
            DialogUtils.showConfirmDialog(this.context, text, title, null, null);
        }

        // Each listener gets every module with null as the second list, the loaded items as the
        // third, and the message. On failure items may be null.
        List dms = this.items;
        Iterator i2 = this.listeners.iterator();

        while(true) {
            while(i2.hasNext()) {
                FinishListener listener = (FinishListener)i2.next();
                Iterator i3 = this.results.iterator();

                while(i3.hasNext()) {
                    DeviceModule dm = (DeviceModule)i3.next();
                    listener.onFinished(dm, (List)null, dms, this.message);
                }
            }

            return;
        }
    }

    @Override
    public Object doInBackground(Object ... params) {
        return this.loadData();
    }

    @Override
    public void onPostExecute(Object obj) {
        Boolean isSuccess = (Boolean)obj;
        this.showResult(isSuccess);
    }
}
