/*
 * Runs one of two background jobs for the device settings screen, chosen by mode. Mode 0 fetches
 * the device's network mode into owner.networkType and, unless the task was cancelled, refreshes
 * the notification and network views. Any other mode checks whether the selected device is online
 * and then starts a LoadTask on the owner's executor. Only mode 1 shows a saving spinner first.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.fenbevik.fenbevik.R;

import app.device.IntercomDevice;
import app.dialog.HudManager;
import app.model.DoorcomClient;
import app.util.FenbevikUtils;
import de.solnotia.intercomlib.models.admin.EnumHelpers;

public final class SaveTask extends AsyncTask {
    public final int mode;
    public final DeviceSettingsFragment owner;
    public SaveTask(DeviceSettingsFragment owner, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object doInBackground(Object[] args) {
        if (mode != 0) {
            DoorcomClient.checkOnline(owner.context, owner.selectedDevice.deviceId, owner.selectedDevice.password);
            return null;
        }
        try {
            DoorcomClient client = DoorcomClient.instance;
            Context context = this.owner.getAppContext();
            IntercomDevice device = this.owner.selectedDevice;
            // Failures are only logged, so networkType keeps its earlier value.
            this.owner.networkType = client.fetchNetworkMode(context, device.deviceId, device.password, this.owner.account.isCloudRecordingAllowed());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        if (mode != 0) {
            Void res = (Void)result;
            try {
                IntercomDevice device = owner.selectedDevice;
                // automatic is true only when a device is selected, pinned and the switch is on;
                // an unpinned device gives false whatever the switch shows.
                boolean automatic = device != null && device.pinned ? owner.doorAutomaticSwitch.isChecked() : false;
                owner.saveTask = new LoadTask(owner, automatic);
                owner.saveTask.executeOnExecutor(owner.executor, new Void[0]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            EnumHelpers.checkNull(result);
            // Views are refreshed only if the task was not cancelled while it was fetching.
            if (!this.isCancelled()) {
                owner.refreshNotificationViews();
                owner.updateNetworkStatus();
            }
        }
    }

    @Override
    public void onPreExecute() {
        if (mode != 1) {
            super.onPreExecute();
            return;
        }
        HudManager.showSpinnerHud(owner.context, FenbevikUtils.getAppString(R.string.common_process_save_pending));
    }
}
