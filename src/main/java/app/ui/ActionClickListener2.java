/*
 * Routes a click on an admin settings row to one of several flows on the AdminSettingsFragment,
 * using the action code fixed at construction. The access list branch and the keypad list branch
 * each pick a load task by module revision. Each then does one of three things: starts a fresh
 * task, hands the new adapter to a task that is still running, or fills the adapter from data
 * already on the module and shows it through connectPeripheral. The access list branch also sets a
 * new listener with code 3 as its adapter's click listener, so that list's add button comes back
 * through this class.
 */
package app.ui;

import app.model.DoorcomClient;
import android.os.AsyncTask;
import android.view.View;

import com.fenbevik.fenbevik.R;

import admin.ble.fob.BleFobAddFragment;
import app.device.IntercomDevice;
import app.device2.DeviceModule;
import app.device2.KeypadModule;
import app.dialog.HudManager;
import app.enroll.AccessDataTask;
import app.enroll.SimpleAccessTask;
import app.installation.Action;
import app.model.ItemComparator;
import app.util.FenbevikUtils;
import app.access.AccessListAdapter;
import app.access.KeypadListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Collections;

/**
 * One click handler serves several admin rows; the action code picks the branch: 0 opens keypad
 * schedules, 1 opens the access list for a module, 3 (the add button of that list) creates an
 * access item of the module, and any other value opens the keypad access list.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    public final int action;
    public final AdminSettingsFragment fragment;
    public final DeviceModule item;

    public ActionClickListener2(AdminSettingsFragment adminSettingsFragment, DeviceModule deviceModule, int i) {
        this.action = i;
        this.fragment = adminSettingsFragment;
        this.item = deviceModule;
    }

    @Override
    public final void onClick(View _unused) {
        IntercomDevice unusedDevice;
        DeviceModule item2 = this.item;
        AdminSettingsFragment fragment2 = this.fragment;
        switch (this.action) {
            case 0:
                if (item2 instanceof KeypadModule) {
                    KeypadModule keypadModule = (KeypadModule) item2;
                    unusedDevice = AdminSettingsFragment.sharedDevice;
                    // Loads access items using an Action of code 1 for this keypad, with a
                    // FinishCallback for completion; a module that is not a KeypadModule makes
                    // this click do nothing.
                    fragment2.loadAccessItems(new Action(1, fragment2, keypadModule, false), new FinishCallback(fragment2, keypadModule), false);
                    return;
                }
                return;
            case 1:
                unusedDevice = AdminSettingsFragment.sharedDevice;
                // Revision 6 gets a BleFobAddFragment as adapter and every other revision gets a
                // plain AccessListAdapter. The choice is stored on the fragment so the task and
                // the add button below use the same adapter.
                if (item2.revision == 6) {
                    fragment2.accessListAdapter = new BleFobAddFragment();
                } else {
                    fragment2.accessListAdapter = new AccessListAdapter();
                }
                fragment2.accessListAdapter.module = item2;
                // Code 3 makes the adapter's add button call createAccessItem for this same
                // module.
                fragment2.accessListAdapter.clickListener = new ActionClickListener2(fragment2, item2, 3);
                AccessDataTask accessDataTask = fragment2.keypadAccessTask;
                DeviceModule deviceModule = item2;
                // The revision picks both the empty-list text and the shared task to check. 5
                // means fingerprints, 6 BLE and 7 QR codes; any other revision keeps the
                // management text and keypadAccessTask.
                int i = R.string.admin_configure_doorcom_management_empty;
                if (deviceModule.revision == 5) {
                    i = R.string.admin_configure_doorcom_fingerprints_empty;
                    accessDataTask = fragment2.fingerprintAccessTask;
                } else if (deviceModule.revision == 6) {
                    i = R.string.admin_configure_doorcom_ble_empty;
                    accessDataTask = fragment2.bleAccessTask;
                } else if (deviceModule.revision == 7) {
                    i = R.string.admin_configure_doorcom_qr_codes_empty;
                    accessDataTask = fragment2.qrCodeAccessTask;
                }
                fragment2.accessListAdapter.emptyText = fragment2.getString(i);
                // A new load starts when there is no task, when the task was never started, or
                // when it finished without leaving portItems on the module. For example, a
                // finished task with portItems null reloads, while a finished task with portItems
                // set goes to the cached branch.
                if (accessDataTask == null || ((accessDataTask.getStatus() == AsyncTask.Status.FINISHED && deviceModule.portItems == null) || accessDataTask.getStatus() == AsyncTask.Status.PENDING)) {
                    int i2 = R.string.common_process_load_pending;
                    HudManager.showSpinnerHud(fragment2.context, FenbevikUtils.getAppString(i2));
                    // This method does not store the new task in any of the fragment's task
                    // fields, so the revision's task checked above is unchanged.
                    AccessDataTask accessDataTask2 = new AccessDataTask(DoorcomClient.instance, fragment2.device, fragment2.info, fragment2.context, true, fragment2.currentDoor, fragment2.configSync);
                    accessDataTask2.view = fragment2;
                    accessDataTask2.adapter = fragment2.accessListAdapter;
                    // The keypad and multi-tenant modules are queued with the selected module so
                    // one load brings back everything the admin list needs.
                    accessDataTask2.addResult(fragment2.info.getKeypadModule());
                    accessDataTask2.addResult(fragment2.info.getFirstSensorModule());
                    accessDataTask2.useNode = true;
                    accessDataTask2.selected = deviceModule;
                    accessDataTask2.isAdmin = true;
                    accessDataTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else if (accessDataTask.getStatus() == AsyncTask.Status.RUNNING) {
                    int i3 = R.string.common_process_load_pending;
                    HudManager.showSpinnerHud(fragment2.context, FenbevikUtils.getAppString(i3));
                    accessDataTask.adapter = fragment2.accessListAdapter;
                    accessDataTask.setView(fragment2);
                    accessDataTask.isAdmin = true;
                    accessDataTask.showProgress = true;
                    accessDataTask.addResult(fragment2.info.getKeypadModule());
                    accessDataTask.addResult(fragment2.info.getFirstSensorModule());
                    accessDataTask.selected = deviceModule;
                    accessDataTask.useNode = true;
                } else {
                    // Finished with data: no network call is made. The module's cached portItems
                    // are sorted in place with ItemComparator(10) and shown directly; a null list
                    // is passed to the adapter unsorted.
                    AccessListAdapter accessListAdapter = fragment2.accessListAdapter;
                    List<DeviceModule> arrayList = fragment2.moduleList;
                    accessListAdapter.items = deviceModule.portItems;
                    if (deviceModule.portItems != null) {
                        Collections.sort(deviceModule.portItems, new ItemComparator(10));
                    }
                    fragment2.connectPeripheral(fragment2.accessListAdapter, null);
                }
                return;
            case 3:
                // Reached from the add button wired with code 3; creates an item for the current
                // door on this module.
                fragment2.createAccessItem(fragment2.currentDoor, item2);
                return;
            default:
                // The keypad adapter is created once and reused across clicks; only its module and
                // items change below.
                if (fragment2.keypadAdapter == null) {
                    fragment2.keypadAdapter = new KeypadListAdapter();
                }
                // With a null module only the adapter creation above happens; nothing loads or
                // opens.
                if (item2 != null) {
                    SimpleAccessTask simpleAccessTask = fragment2.keypadLoadTask;
                    int i4 = item2.revision;
                    if (i4 != 5) {
                        if (i4 == 6) {
                            simpleAccessTask = fragment2.bleLoadTask;
                        } else if (i4 == 7) {
                            simpleAccessTask = fragment2.qrCodeLoadTask;
                        }
                    } else {
                        simpleAccessTask = fragment2.fingerprintLoadTask;
                    }
                    fragment2.keypadAdapter.module = item2;
                    // The reload conditions mirror the access list branch but test accessItems
                    // instead of portItems.
                    if (simpleAccessTask == null || ((simpleAccessTask.getStatus() == AsyncTask.Status.FINISHED && item2.accessItems == null) || simpleAccessTask.getStatus() == AsyncTask.Status.PENDING)) {
                        int i5 = R.string.common_process_load_pending;
                        HudManager.showSpinnerHud(fragment2.context, FenbevikUtils.getAppString(i5));
                        // Differs from the access list load: false and null replace true and
                        // configSync, and a ForwardingHandler with code 2 is added as listener.
                        SimpleAccessTask simpleAccessTask2 = new SimpleAccessTask(DoorcomClient.instance, fragment2.device, fragment2.info, fragment2.context, false, fragment2.currentDoor, null);
                        simpleAccessTask2.settingsView = fragment2;
                        simpleAccessTask2.addListener(new ForwardingHandler(fragment2, 2));
                        simpleAccessTask2.openOnLoad = true;
                        simpleAccessTask2.addResult(item2);
                        simpleAccessTask2.itemAdapter = fragment2.keypadAdapter;
                        simpleAccessTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else if (simpleAccessTask.getStatus() == AsyncTask.Status.RUNNING) {
                        int i6 = R.string.common_process_load_pending;
                        HudManager.showSpinnerHud(fragment2.context, FenbevikUtils.getAppString(i6));
                        simpleAccessTask.itemAdapter = fragment2.keypadAdapter;
                        simpleAccessTask.addResult(item2);
                        simpleAccessTask.openOnLoad = true;
                    } else {
                        // Cached accessItems are shown unsorted, unlike portItems in the access
                        // list branch.
                        KeypadListAdapter keypadListAdapter = fragment2.keypadAdapter;
                        keypadListAdapter.items = item2.accessItems;
                        fragment2.connectPeripheral(fragment2.keypadAdapter, null);
                    }
                }
                return;
        }
    }
}
