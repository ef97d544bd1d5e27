/*
 * Handles a tap on one credential type in the admin settings. If that type's list is already
 * loaded, it opens a screen with it; otherwise it starts a background load and shows a spinner.
 * Mode 0 uses the owner's transponderStatusTasks and membersByOwner maps and opens a
 * NetworkListScreen. Any other mode uses transponderTasks and transponders and opens a
 * DeviceDetailScreen. Each task is keyed by the credential type and stored back in the owner's
 * map, so a later tap finds the task an earlier tap started.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.fenbevik.fenbevik.R;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.dialog.HudManager;
import app.model.DoorcomClient;
import app.model.ItemComparator;
import fenbevik.transponder.DeviceDetailScreen;
import fenbevik.transponder.NetworkListScreen;
import app.enroll.LoadTask;
import app.util.FenbevikUtils;

import de.solnotia.intercomlib.models.admin.CredentialType;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class DeviceClickListener implements View.OnClickListener {

    /**
     * Chooses the branch in onClick: 0 for the connection-status list, any other value for the
     * detail screen.
     */
    public final int mode;
    public final AdminSettingsFragment owner;
    /**
     * Key for every lookup in the owner's task and result maps.
     */
    public final CredentialType device;

    public DeviceClickListener(AdminSettingsFragment owner, CredentialType device, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.device = device;
    }

    @Override
    public final void onClick(View view) {
        AdminSettingsFragment owner = this.owner;
        switch (this.mode) {
            case 0: {
                NetworkListScreen screen = new NetworkListScreen();
                HashMap connectionTasks = owner.transponderStatusTasks;
                CredentialType device = this.device;
                if (connectionTasks != null) {
                    // The task's AsyncTask state decides the outcome. RUNNING shows a spinner and
                    // sets pendingNotify. FINISHED with stored members opens the list at once.
                    // PENDING, or FINISHED without members, falls through and starts a fresh task.
                    AsyncTask.Status status = ((ConnectionLoadTask) connectionTasks.get(device)).getStatus();
                    AsyncTask.Status finished = AsyncTask.Status.FINISHED;
                    HashMap members = owner.membersByOwner;
                    if ((status != finished || members.get(device) != null)
                            && ((ConnectionLoadTask) connectionTasks.get(device)).getStatus() != AsyncTask.Status.PENDING) {
                        if (((ConnectionLoadTask) connectionTasks.get(device)).getStatus() == AsyncTask.Status.RUNNING) {
                            HudManager.showSpinnerHud(owner.context, FenbevikUtils.getAppString(R.string.common_process_load_pending));
                            ((ConnectionLoadTask) connectionTasks.get(device)).pendingNotify = true;
                            return;
                        }
                        // Reached only when the task is FINISHED and members exist. The list is
                        // sorted in place, so the list held in membersByOwner is reordered too.
                        List credentials = (List) members.get(device);
                        screen.credentialType = device;
                        screen.credentials = credentials;
                        Collections.sort(credentials, new ItemComparator(7));
                        owner.connectPeripheral(screen, null);
                        return;
                    }
                }

                // The new task replaces any earlier task for this key. pendingNotify is set before
                // executeOnExecutor, so the flag is in place before the background work can
                // finish.
                HudManager.showSpinnerHud(owner.context, FenbevikUtils.getAppString(R.string.common_process_load_pending));
                connectionTasks.put(device, new ConnectionLoadTask(owner, device));
                ((ConnectionLoadTask) connectionTasks.get(device)).pendingNotify = true;
                ((ConnectionLoadTask) connectionTasks.get(device)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
            default: {
                DeviceDetailScreen screen = new DeviceDetailScreen();
                HashMap loadTasks = owner.transponderTasks;
                CredentialType device = this.device;
                if (loadTasks != null) {
                    AsyncTask.Status status = ((LoadTask) loadTasks.get(device)).getStatus();
                    AsyncTask.Status finished = AsyncTask.Status.FINISHED;
                    HashMap peripherals = owner.transponders;
                    if ((status != finished || peripherals.get(device) != null)
                            && ((LoadTask) loadTasks.get(device)).getStatus() != AsyncTask.Status.PENDING) {
                        // While a load is running, the new screen is not opened here; it is handed
                        // to the task as its target, and showError is switched on.
                        if (((LoadTask) loadTasks.get(device)).getStatus() == AsyncTask.Status.RUNNING) {
                            HudManager.showSpinnerHud(owner.context, FenbevikUtils.getAppString(R.string.common_process_load_pending));
                            ((LoadTask) loadTasks.get(device)).target = screen;
                            ((LoadTask) loadTasks.get(device)).showError = true;
                            return;
                        }
                        // Reached only when the load task is FINISHED and the transponders map
                        // holds an entry for this key; the list is sorted in place.
                        List credentials = (List) peripherals.get(device);
                        screen.credentialType = device;
                        screen.credentials = credentials;
                        if (credentials != null) {
                            Collections.sort(credentials, new ItemComparator(8));
                        }
                        owner.connectPeripheral(screen, null);
                        return;
                    }
                }

                HudManager.showSpinnerHud(owner.context, FenbevikUtils.getAppString(R.string.common_process_load_pending));
                Context context = owner.context;
                IntercomDevice ownerDevice = owner.device;
                IntercomInfo intercomInfo = owner.info;
                DoorcomClient client = DoorcomClient.instance;
                // The task gets the owner's context, device and info plus the shared DoorcomClient
                // instance. The owner is registered as its fragment and as a listener. Its poller
                // is the connection task stored under the same key, which is null if
                // transponderStatusTasks has no entry for it.
                loadTasks.put(device, new LoadTask(device, client, context, ownerDevice, intercomInfo));
                ((LoadTask) loadTasks.get(device)).showError = true;
                ((LoadTask) loadTasks.get(device)).fragment = owner;
                ((LoadTask) loadTasks.get(device)).listeners.add(owner);
                ((LoadTask) loadTasks.get(device)).poller = (ConnectionLoadTask) owner.transponderStatusTasks.get(device);
                ((LoadTask) loadTasks.get(device)).target = screen;
                ((LoadTask) loadTasks.get(device)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
        }
    }
}
