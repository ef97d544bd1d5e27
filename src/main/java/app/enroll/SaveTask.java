/*
 * Sends keypad settings to the device in the background and reports whether the device accepted
 * them. Its inputs are public fields set before execution. doInBackground passes them to
 * sendKeypadSettings, and onPostExecute hands the task and the boolean to the view's onTaskSaved.
 */
package app.enroll;

import app.admin.keypad.CodeAddResult;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device2.DisplayModule;
import app.model.DoorcomClient;
import app.ui.AdminSettingsFragment;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

public final class SaveTask extends AsyncTask {
    public AdminSettingsFragment view;
    public boolean overwrite;
    public int mode;
    public int retries;
    public int delay;
    public String path;
    public DisplayModule payload;
    public IntercomDevice account;
    public IntercomInfo settings;
    public Context context;
    public DoorcomClient service;

    @Override
    public final Object doInBackground(Object ... params) {
        boolean success = false;
        CodeAddResult codeAddResult;
        try {
            codeAddResult = this.service.sendKeypadSettings(this.payload, this.overwrite, this.mode, this.retries, this.delay, this.path, this.account, this.settings, this.context);
            // Any result other than CodeAddResult.OK, and any IOException, yields false.
            if(codeAddResult == CodeAddResult.OK) {
                success = true;
            }
        } catch (IOException e) {
            success = false;
        }
        return success;
    }

    @Override
    public final void onPostExecute(Object obj) {
       Boolean result = (Boolean)obj;
       view.onTaskSaved(this, result);
    }
}
