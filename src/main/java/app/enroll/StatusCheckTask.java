/*
 * Queries the device's LTE status in the background and delivers the refreshed SIM info to a
 * callback. doInBackground sends an action=statuslte request through getNetworkSettings with the
 * current SimInfo, and the response replaces device. onPostExecute dismisses the spinner and shows
 * a connection-failure dialog when that response was null. It then calls the callback with device
 * whether or not the query succeeded.
 */
package app.enroll;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NameValuePair;
import app.dialog.HudManager;
import app.model.DoorcomClient;
import app.util.DialogUtils;
import app.util.FenbevikUtils;

import android.content.Context;
import android.os.AsyncTask;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.SimInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class StatusCheckTask extends AsyncTask<Void, Void, Boolean> {

    public final IntercomDevice account;
    public final IntercomInfo settings;
    public SimInfo device;
    public final ResultListener3 callback;
    public boolean finished;
    /** Set while the user waits for the result, which a spinner shows until the task ends. */
    public boolean pendingNotify;
    /**
     * Weak so the task does not keep the context alive; get may return null after collection, and
     * that value is passed on to the client and the dialog as is.
     */
    public final WeakReference<Context> contextRef;

    public StatusCheckTask(IntercomDevice account, IntercomInfo settings, SimInfo device, Context context, ResultListener3 callback) {
        this.account = account;
        this.settings = settings;
        this.device = device;
        this.callback = callback;
        this.finished = false;
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    public final Boolean doInBackground(Void ... params) {
        DoorcomClient client = DoorcomClient.instance;
        Context context = this.contextRef.get();
        SimInfo netCfg = this.device;
        ArrayList<NameValuePair> list = new ArrayList();
        NameValuePair p = new NameValuePair("action", "statuslte");
        list.add(p);

        // device is overwritten with the response, so after a failure the callback receives null
        // rather than the earlier info.
        this.device = client.getNetworkSettings(this.account, this.settings, context, netCfg, list);
        return this.device != null;
    }

    @Override
    public final void onPostExecute(Boolean result) {
        Boolean obj = (Boolean)result;
        HudManager.dismissHud();
        if(!obj) {
            String msg = String.format(FenbevikUtils.getAppString(R.string.data_connection_failed_title), FenbevikUtils.getAppString(R.string.admin_sim_settings_title));
            String errorMsg = FenbevikUtils.getAppString(R.string.data_connection_failed_message);
            DialogUtils.showConfirmDialog(this.contextRef.get(), errorMsg, msg, null, null);
        }

        if(this.callback != null) {
            this.callback.onResult(this.device);
        }
    }
}
