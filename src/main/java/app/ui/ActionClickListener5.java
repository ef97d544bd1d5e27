/*
 * Turns a tap on an admin settings row into the matching action on the shared
 * AdminSettingsFragment, chosen by the action number given at construction. Most branches fill a
 * sub-screen with the fragment's current device data and show it through connectPeripheral, often
 * reusing a sub-screen the fragment keeps once created. Branches that need data that may not be
 * loaded yet (peripherals, SIP settings, SIM settings, time zones) check the AsyncTask stored on
 * the fragment first. A running task gets a spinner and a flag, and a finished task with data
 * opens the screen directly. Otherwise a new task is started and stored on the fragment so a later
 * tap finds it.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.fenbevik.fenbevik.R;

import app.action.TypedHolder;
import app.admin.InfoPanelFragment;
import app.admin.MessageDialogFragment;
import app.admin2.AdminSimSettingsFragment;
import app.admin2.CameraFragment;
import app.admin2.CloudRecordingProFragment;
import app.admin2.CodeListFragment;
import app.admin2.ModulePortsFragment;
import app.admin2.RelaysFragment;
import app.admin2.TimeBasedActionsFragment;
import app.adapter.RelayAdapter;
import app.camera.CameraConfig;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.TimeZoneData;
import app.device.Version;
import app.dialog.HudManager;
import app.enroll.LoginTask;
import app.enroll.StatusCheckTask;
import welvevel.ManufacturerFragment;
import app.ui.peripheral.PeripheralListFragment;
import app.util.AppUtils;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.admin.LatchingType;
import de.solnotia.intercomlib.models.admin.SimInfo;
import de.solnotia.intercomlib.models.admin.TimetableAction;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ActionClickListener5 implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 15 each have their own case, and every other value falls
     * to the finish request.
     */
    public final int action;
    public final AdminSettingsFragment fragment;

    public ActionClickListener5(AdminSettingsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        AdminSettingsFragment fragment = this.fragment;
        switch (this.action) {
            case 0: {
                TypedHolder holder = new TypedHolder(this, 2);
                fragment.loadAccessItems(holder, null, true);
                return;
            }
            case 1: {
                // A new ManufacturerFragment is built on every tap, so it gets the manufacturer
                // list, device, device info and the fragment itself as controller each time.
                ManufacturerFragment manufacturerFragment = new ManufacturerFragment();
                manufacturerFragment.manufacturers = fragment.manufacturers;
                manufacturerFragment.manufacturerSettings = fragment.device;
                manufacturerFragment.deviceInfo = fragment.info;
                manufacturerFragment.controller = fragment;
                fragment.connectPeripheral(manufacturerFragment, null);
                return;
            }
            case 2: {
                // The cloud recording screen is created once and kept on the fragment. Its expiry
                // date is reset on each open, to null when the device reports no cloud recording,
                // so a date from an earlier open does not carry over.
                if (fragment.cloudRecordingFragment == null) {
                    fragment.cloudRecordingFragment = new CloudRecordingProFragment();
                }
                Date date = fragment.info.hasCloudRecording() ? fragment.info.cloudRecordingValidUntil : null;
                CloudRecordingProFragment cloudRecording = fragment.cloudRecordingFragment;
                cloudRecording.validUntil = date;
                fragment.connectPeripheral(cloudRecording, null);
                return;
            }
            case 3: {
                // The kept camera screen gets fresh peripherals, schedules, settings and device
                // info on each open, and its CameraConfig is looked up by device id and device
                // secret.
                if (fragment.cameraFragment == null) {
                    fragment.cameraFragment = new CameraFragment();
                }
                CameraFragment camera = fragment.cameraFragment;
                camera.peripherals = fragment.peripherals;
                camera.options = fragment.schedules;
                camera.config = CameraConfig.getInstance(fragment.context, fragment.device.deviceId, fragment.info.getDeviceSecret());
                camera.holder = fragment.settings;
                camera.pairedDevice = fragment.info;
                camera.callback = new FirewallSettingsCallbacks(fragment, 16);
                fragment.dataChanged = true;
                fragment.connectPeripheral(fragment.cameraFragment, null);
                return;
            }
            case 4: {
                if (fragment.peripheralListFragment == null) {
                    fragment.peripheralListFragment = new PeripheralListFragment();
                }
                // Load the peripherals first unless a finished load already provided them
                AsyncTask task = fragment.peripheralsTask;
                // Worked cases: no task, a pending task, or a finished task that left peripherals
                // null all take the else branch and start a new load. A running task only shows
                // the spinner and gets its flag set. Only a finished task with peripherals opens
                // the list.
                if (task != null && (task.getStatus() != AsyncTask.Status.FINISHED || fragment.peripherals != null)
                        && fragment.peripheralsTask.getStatus() != AsyncTask.Status.PENDING) {
                    if (fragment.peripheralsTask.getStatus() == AsyncTask.Status.RUNNING) {
                        HudManager.showSpinnerHud(fragment.context, AppUtils.getAppString(R.string.common_process_load_pending));
                        // The flag is set to true both here and on a newly started load, so either
                        // path leaves the task this tap waits on flagged the same way.
                        fragment.peripheralsTask.flag = true;
                    } else {
                        PeripheralListFragment peripheralList = fragment.peripheralListFragment;
                        peripheralList.peripheralList = fragment.peripherals;
                        peripheralList.filteredPeripherals = fragment.pendingPeripherals;
                        peripheralList.peripheralRepository = new FirewallSettingsCallbacks(fragment, 17);
                        fragment.connectPeripheral(peripheralList, null);
                    }
                } else {
                    HudManager.showSpinnerHud(fragment.context, AppUtils.getAppString(R.string.common_process_load_pending));
                    BackgroundTask2 loadTask = new BackgroundTask2(fragment);
                    // The new task is stored before it starts, so the next tap sees it as running
                    // rather than starting a second load.
                    fragment.peripheralsTask = loadTask;
                    loadTask.flag = true;
                    // executeOnExecutor with the thread pool runs this load in parallel instead of
                    // queuing it on the default serial executor.
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                return;
            }
            case 5: {
                if (fragment.relaysFragment == null) {
                    fragment.relaysFragment = new RelaysFragment();
                }
                IntercomInfo info = fragment.info;
                List relays = info.relayElements;
                // Devices with relay support get a default relay when none is configured
                if (info.relais > 0 && relays.size() == 0) {
                    LatchingType mode = LatchingType.NONE_LATCHING;
                    // Integer division by 1000: 2500 becomes 2, and any value under 1000 becomes
                    // 0.
                    int seconds = fragment.info.output1TriggerTime / 1000;
                    // The default relay is added to info.relayElements itself, so it stays in the
                    // device info after this screen closes.
                    relays.add(new RelayModel(1, mode, true, false, seconds, true, false,
                            false, null, null));
                }
                RelaysFragment relaysFragment = fragment.relaysFragment;
                // A new list is built on each open and filled with a new RelayModel made from each
                // stored relay, so the screen works on its own list rather than on
                // info.relayElements.
                relaysFragment.relays = new ArrayList<>();
                if (relays != null) {
                    for (RelayModel relay : (List<RelayModel>) relays) {
                        relaysFragment.relays.add(new RelayModel(relay));
                    }
                }
                relaysFragment.setNeedsRefresh(false);
                RelayAdapter adapter = relaysFragment.adapter;
                // The adapter exists only once the screen was shown before; reopening always
                // starts with no unsaved relay changes.
                if (adapter != null) {
                    adapter.changed = false;
                }
                IntercomInfo currentInfo = fragment.info;
                // Outputs come from getAllRelays on the same info object that is handed to the
                // screen.
                relaysFragment.outputs = currentInfo.getAllRelays();
                relaysFragment.info = currentInfo;
                fragment.connectPeripheral(relaysFragment, null);
                return;
            }
            case 6: {
                if (fragment.infoPanelFragment == null) {
                    fragment.infoPanelFragment = new InfoPanelFragment();
                }
                InfoPanelFragment infoPanel = fragment.infoPanelFragment;
                // The info panel holds the settings fragment itself and the info module read from
                // the device info at the time it opens.
                infoPanel.settings = fragment;
                infoPanel.configuration = fragment.info.getInfoModule();
                fragment.connectPeripheral(fragment.infoPanelFragment, null);
                return;
            }
            case 7: {
                AsyncTask task = fragment.soundTask;
                // This follows the same decision as the peripherals branch, with sipSettings
                // already on info counting as a finished load. Only a finished task with
                // sipSettings goes to openSipSettings.
                if (task != null && (task.getStatus() != AsyncTask.Status.FINISHED || fragment.info.sipSettings != null)
                        && fragment.soundTask.getStatus() != AsyncTask.Status.PENDING) {
                    if (fragment.soundTask.getStatus() == AsyncTask.Status.RUNNING) {
                        HudManager.showSpinnerHud(fragment.context, AppUtils.getAppString(R.string.common_process_load_pending));
                        fragment.soundTask.verbose = true;
                    } else {
                        fragment.openSipSettings();
                    }
                } else {
                    HudManager.showSpinnerHud(fragment.context, AppUtils.getAppString(R.string.common_process_load_pending));
                    IntercomInfo info = fragment.info;
                    IntercomDevice device = fragment.device;
                    Context context = fragment.context;
                    ConfigUpdateListener callback = new ConfigUpdateListener(fragment, 1);
                    SettingsAsyncTask loadTask = new SettingsAsyncTask(info, device, context, callback);
                    // The new task is stored on the fragment and marked verbose, as a running task
                    // is when tapped again.
                    fragment.soundTask = loadTask;
                    loadTask.verbose = true;
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                return;
            }
            case 8: {
                if (fragment.simSettingsFragment == null) {
                    fragment.simSettingsFragment = new AdminSimSettingsFragment();
                    // The presenter is attached only when the screen is first created, so later
                    // opens keep the same FirewallSettingsCallbacks.
                    fragment.simSettingsFragment.presenter = new FirewallSettingsCallbacks(fragment, 22);
                }

                // Since && binds tighter than ||, this reads as: no task, or a finished task with
                // no simSettings, or a pending task. Each of these starts a new status check.
                if (fragment.simTask == null || fragment.simTask.getStatus() == AsyncTask.Status.FINISHED && fragment.settings.simSettings == null || fragment.simTask.getStatus() == AsyncTask.Status.PENDING) {
                    HudManager.showSpinnerHud(fragment.context, AppUtils.getAppString(R.string.common_process_load_pending));
                    // The current simSettings, which may still be null, are passed in, and
                    // pendingNotify is set just as on a running task that is tapped again below.
                    StatusCheckTask statusCheck = new StatusCheckTask(fragment.device, fragment.info, fragment.settings.simSettings, fragment.context, new FirewallSettingsCallbacks(fragment, 21));
                    statusCheck.pendingNotify = true;
                    fragment.simTask = statusCheck;
                    statusCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    return;
                }

                if (fragment.simTask.getStatus() == AsyncTask.Status.RUNNING) {
                    HudManager.showSpinnerHud(fragment.context, AppUtils.getAppString(R.string.common_process_load_pending));
                    fragment.simTask.pendingNotify = true;
                } else {
                    AdminSimSettingsFragment simFragment = fragment.simSettingsFragment;
                    // The screen keeps the loaded SimInfo as cachedSim and edits a separate
                    // SimInfo constructed from it, held in sim.
                    SimInfo settings = simFragment.cachedSim = fragment.settings.simSettings;
                    simFragment.sim = new SimInfo(settings);
                    fragment.connectPeripheral(fragment.simSettingsFragment, null);
                }

                return;
            }
            case 9: {
                CodeListFragment keyList = new CodeListFragment();
                // The cast hands over the fragment's firewallRules list object itself, so the
                // screen and currentUser.rules share that one list.
                keyList.items = (ArrayList) fragment.configSource.firewallRules;
                // The rule editors save into and remove from the list shown.
                fragment.currentUser.rules = keyList.items;
                keyList.callback = new FirewallSettingsCallbacks(fragment, 15);
                fragment.connectPeripheral(keyList, null);
                return;
            }
            case 10: {
                CodeListFragment pinList = new CodeListFragment();
                // The devices the firewall forwards are shown read-only; selection is the only
                // interaction offered.
                pinList.items = ListSelectionCallback.toDeviceList((JSONArray) fragment.configSource.connectedDevices);
                pinList.allowAdd = false;
                pinList.allowEdit = false;
                // Selection callback type 2 receives both the settings fragment and this list
                // screen.
                pinList.selectionListener = new ListSelectionCallback(fragment, pinList, 2);
                pinList.callback = new FirewallSettingsCallbacks(fragment, 14);
                fragment.connectPeripheral(pinList, null);
                return;
            }
            case 11: {
                TimeBasedActionsFragment timedActions = new TimeBasedActionsFragment();
                IntercomInfo info = timedActions.info = fragment.info;
                // A new screen is built each time. Its timed actions are parsed from the current
                // door's entries and resolved against all relays and the device's peripherals.
                timedActions.actions = TimetableAction.parseActions(fragment.currentDoor.entries, info.getAllRelays(), fragment.info.peripherals);
                fragment.connectPeripheral(timedActions, null);
                return;
            }
            case 12: {
                MessageDialogFragment dialog = new MessageDialogFragment(0);
                // Only an explanatory dialog about forwarding connected devices is shown, on the
                // activity's fragment manager; no settings state changes.
                dialog.message = fragment.getString(R.string.firewall_forward_connected_devices_info_text);
                dialog.title = fragment.getString(R.string.firewall_forward_connected_devices_title);
                dialog.show(fragment.getActivity().getFragmentManager(), null);
                return;
            }
            case 13: {
                if (fragment.modulePortsFragment == null) {
                    fragment.modulePortsFragment = new ModulePortsFragment();
                }

                ModulePortsFragment portsFragment = fragment.modulePortsFragment;
                portsFragment.ports = fragment.info.modulePorts;
                fragment.connectPeripheral(portsFragment, null);
                return;
            }
            case 14: {
                Context context = fragment.context;
                Version version = fragment.info.getFirmwareVersion();
                IntercomDevice device = fragment.device;
                // The device id is passed as the login user and the device password as the
                // password, together with the firmware version and a TypedHolder of type 3 built
                // on this listener.
                String user = device.deviceId;
                String password = device.password;
                TypedHolder holder = new TypedHolder(this, 3);
                // Plain execute runs on the default serial executor, unlike the thread-pool loads
                // in the other branches.
                new LoginTask(context, version, user, password, holder).execute(new Void[0]);
                return;
            }
            case 15: {
                AsyncTask task = fragment.detailsTask;
                // Breaking out of this labeled block jumps to the new load. Worked cases: no task,
                // a pending task, or a finished task whose time zone or name list is null or empty
                // all start a new RequestTask. A running task shows the spinner, and a finished
                // task with at least one zone name opens the picker.
                load: {
                    if (task != null) {
                        if (task.getStatus() == AsyncTask.Status.FINISHED) {
                            TimeZoneData details = fragment.info.timeZone;
                            if (details == null) {
                                break load;
                            }
                            List items = details.names;
                            if (items == null || items.size() <= 0) {
                                break load;
                            }
                        }
                        if (fragment.detailsTask.getStatus() != AsyncTask.Status.PENDING) {
                            if (fragment.detailsTask.getStatus() == AsyncTask.Status.RUNNING) {
                                HudManager.showSpinnerHud(fragment.context, AppUtils.getAppString(R.string.common_process_load_pending));
                                fragment.dataChanged = true;
                                return;
                            }
                            fragment.showTimezonePicker();
                            fragment.dataChanged = true;
                            return;
                        }
                    }
                }
                IntercomDevice device = fragment.device;
                IntercomInfo info = fragment.info;
                Context context = fragment.context;
                FirewallSettingsCallbacks callback = new FirewallSettingsCallbacks(fragment, 2);
                // RequestTask is configured through its fields before execute and stored as
                // detailsTask, so a later tap finds it running.
                RequestTask loadTask = new RequestTask(RequestTask.TIMEZONE_TASK);
                loadTask.value = device;
                loadTask.extra = info;
                loadTask.owner = context;
                loadTask.argument = callback;
                fragment.detailsTask = loadTask;
                loadTask.execute(new Void[0]);
                // Every path of this branch sets dataChanged to true.
                fragment.dataChanged = true;
                return;
            }
            default: {
                // backPending is set before onFinishRequested runs, so it is already true during
                // the finish request.
                fragment.backPending = true;
                fragment.onFinishRequested();
                return;
            }
        }
    }
}
