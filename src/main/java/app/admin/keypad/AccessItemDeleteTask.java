/*
 * Runs the removal in three steps. onPreExecute can show a spinner. doInBackground sends the
 * remove request for the code and, if it succeeds, deletes the code's timetable entry.
 * onPostExecute shows the outcome and passes it to resultListener. device, info, item, pending and
 * editor all come from BaseAccessTask through the constructor.
 */
package app.admin.keypad;

import android.content.Context;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NameValuePair;
import app.dialog.HudManager;
import app.fenbevik.core.TimetableEditor;
import app.model.DoorcomClient;
import app.task.BaseAccessTask;
import app.util.FenbevikUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Background removal of one keypad code from the device (keypad.cgi); the code's timetable goes
 * with it. The result listener learns whether the row can be dropped.
 */
public final class AccessItemDeleteTask extends BaseAccessTask {

    public AccessItemDeleteTask(IntercomDevice device, IntercomInfo info, AccessItem item, boolean pending,
                                TimetableEditor editor, Context context) {
        super(device, info, item, pending, editor, context);
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // The spinner shows only for a pending removal; otherwise the task runs without a progress
        // HUD.
        if (this.pending) {
            HudManager.showSpinnerHud(context(), FenbevikUtils.getAppString(R.string.common_process_delete_pending));
        }
    }

    @Override
    public final Object doInBackground(Void... voids) {
        // The code both names the keypad entry on the device and keys its timetable entry under
        // "doorbell".
        String code = item.getCode();
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("action", "remove"));
        params.add(new NameValuePair("c", code));
        try {
            // Only an OK result counts as removed; every other CodeAddResult counts as failure.
            boolean removed = DoorcomClient.instance.sendKeypadRequest(device, info, context(), null, params)
                    == CodeAddResult.OK;
            // The local timetable entry is dropped only after the device deleted it remotely, so a
            // failed remote delete leaves the local copy alone. Without an editor, the timetable
            // step is skipped.
            if (removed && editor != null && editor.deleteRemote("doorbell", code)) {
                editor.removeEntry("doorbell", code);
            }
            return Boolean.valueOf(removed);
        } catch (IOException e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        // doInBackground only ever returns Boolean.TRUE or Boolean.FALSE, so the cast and unboxing
        // hold.
        Boolean removed = (Boolean) result;
        super.onPostExecute(removed);
        if (removed) {
            HudManager.dismissHud();
            // Clearing the item marks the removal as done.
            item = null;
        } else {
            HudManager.showErrorHud(context(), FenbevikUtils.getAppString(R.string.admin_configure_doorcom_keypadsettings_status_servererror));
        }
        // The listener hears the outcome in both cases and decides whether to drop the row.
        if (resultListener != null) {
            resultListener.commit(removed);
        }
    }
}
