/*
 * Performs one keypad request off the UI thread. onPreExecute shows a delete or save spinner.
 * doInBackground sends "remove" or "update" for the item's code and, after a successful removal,
 * deletes the code's timetable entry. onPostExecute shows an error, or dismisses the spinner and
 * calls onCodeRemoved or onCodeUpdated on the current KeypadCodeEditFragment. device and config
 * are taken from editor, so editor must not be null.
 */
package app.admin.keypad;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.device2.DeviceModule;
import app.dialog.HudManager;
import app.fenbevik.core.TimetableEditor;
import app.model.DoorcomClient;
import app.device.NameValuePair;
import app.util.AppUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.BaseActivity;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.Keycode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Changes or removes one keypad code on the device (keypad.cgi). A removed code also loses its
 * timetable on the device. The result goes to the keypad code screen that is showing.
 */
public final class KeypadUserTask extends AsyncTask<Void, Void, CodeAddResult> {

    public final DeviceModule module;
    public final Activity activity;
    public final TimetableEditor editor;
    public final Context appContext;
    public final AccessItem item;
    /** The users of the device and the same users sorted, as the edit screen holds them. */
    public final ArrayList users;
    public final List sortedUsers;
    /** True removes the code, false sends its changed name. */
    public final boolean delete;

    public KeypadUserTask(DeviceModule module, Activity activity, TimetableEditor editor, Context appContext,
            AccessItem item, ArrayList users, List sortedUsers, boolean delete) {
        this.module = module;
        this.activity = activity;
        this.editor = editor;
        this.appContext = appContext;
        this.item = item;
        this.users = users;
        this.sortedUsers = sortedUsers;
        this.delete = delete;
    }

    @Override
    protected void onPreExecute() {
        // The spinner text follows the mode: delete pending or save pending.
        HudManager.showSpinnerHud(activity, AppUtils.getAppString(delete
                ? R.string.common_process_delete_pending : R.string.common_process_save_pending));
    }

    @Override
    protected CodeAddResult doInBackground(Void... voids) {
        String code = item.getCode();
        ArrayList params = new ArrayList();
        // The mode picks the action; both actions name the code with "c".
        params.add(new NameValuePair("action", delete ? "remove" : "update"));
        params.add(new NameValuePair("c", code));
        try {
            // The Keycode object, with its changed fields, goes along only for an update; a
            // removal sends the code alone.
            CodeAddResult result = DoorcomClient.instance.sendKeypadRequest(editor.device, editor.config, appContext,
                    item instanceof Keycode && !delete ? (Keycode) item : null, params);
            // The timetable of a removed code is of no use any more.
            if (result == CodeAddResult.OK && delete && editor.deleteRemote("doorbell", code)) {
                editor.removeEntry("doorbell", code);
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return CodeAddResult.DEVICE_ERROR;
        }
    }

    @Override
    protected void onPostExecute(CodeAddResult result) {
        // CODE_NOT_FOUND shows the general device error and every other failure the server error.
        // The screen stays open and unchanged in both cases.
        if (result != CodeAddResult.OK) {
            HudManager.showErrorHud(activity, AppUtils.getAppString(result == CodeAddResult.CODE_NOT_FOUND
                    ? R.string.common_device_error : R.string.admin_configure_doorcom_keypadsettings_status_servererror));
            return;
        }
        HudManager.dismissHud();
        // The result reaches the screen only if a KeypadCodeEditFragment is still the current
        // fragment; otherwise the spinner is just dismissed.
        if (BaseActivity.currentFragment instanceof KeypadCodeEditFragment) {
            KeypadCodeEditFragment fragment = (KeypadCodeEditFragment) BaseActivity.currentFragment;
            if (delete) {
                fragment.onCodeRemoved();
            } else {
                fragment.onCodeUpdated();
            }
        }
    }
}
