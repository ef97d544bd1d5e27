/*
 * Base for save operations that show a spinner while running and report a boolean outcome.
 * onPreExecute shows the save-pending spinner. finish notifies every registered callback, then
 * dismisses the spinner on success or shows an error message on failure.
 */
package app.enroll;

import app.dialog.HudManager;
import app.ui.ResultCallback;
import app.util.FenbevikUtils;

import android.content.Context;
import android.os.AsyncTask;

import com.fenbevik.fenbevik.R;

import java.util.Iterator;
import java.util.List;

public abstract class ListenerTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Shown on failure; when null the generic device-error string is used.
     */
    public String errorMessage;
    public final List<ResultCallback> listeners;
    public final Context context;

    public ListenerTask(List<ResultCallback> listeners, Context context) {
        this.listeners = listeners;
        this.context = context;
    }

    /**
     * isSuccess is unboxed, so it must be non-null; callbacks run before the spinner is changed.
     */
    public void finish(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        if (this.listeners != null) {
            Iterator i1 = this.listeners.iterator();

            while(i1.hasNext()) {
                ResultCallback value = (ResultCallback)i1.next();
                value.onResult(isSuccess);
            }
        }

        if (isSuccess.booleanValue()) {
            HudManager.dismissHud();
        } else {
            String s = this.errorMessage;
            if (s == null) {
                s = this.context.getString(R.string.common_device_error);
            }

            HudManager.showErrorHud(this.context, s);
        }

    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        String waitMsg = FenbevikUtils.getAppString(R.string.common_process_save_pending);
        HudManager.showSpinnerHud(this.context, waitMsg);
    }
}
