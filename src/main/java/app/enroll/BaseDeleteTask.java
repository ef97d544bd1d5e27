/*
 * Base class for delete tasks: subclasses supply doInBackground, which returns an Integer status.
 * This class shows a spinner before the work starts, if showDialog is set. Afterwards it either
 * tells every registered ResultListener the outcome or shows an error popup. onPostExecute only
 * forwards to onResult, so onResult holds all of the post-run logic.
 */
package app.enroll;

import android.content.Context;
import android.os.AsyncTask;

import com.fenbevik.fenbevik.R;

import app.dialog.HudManager;
import app.util.FenbevikUtils;

import java.util.ArrayList;
import java.util.List;

/******* SUPERCLASS FOR PERFORMING DELETE ACTIONS ****************/
public abstract class BaseDeleteTask extends AsyncTask<Void, Void, Integer> {

    public final boolean showDialog;
    public final Context context;
    public final List<ResultListener> listeners;


    public BaseDeleteTask(Context context, List<ResultListener> listeners, boolean showDialog) {
        this.showDialog = showDialog;
        this.context = context;
        // A null listener list is replaced by an empty ArrayList, so the final listeners field is
        // never null after construction.
        this.listeners = listeners != null ? listeners : new ArrayList<ResultListener>();
    }

    /**
     * on pre execute
     */
    @Override
    public final void onPreExecute() {
        super.onPreExecute();

        // show spinner
        if (showDialog) {
            // The pending-delete text is fetched only when a spinner will actually be shown; with
            // showDialog false nothing appears and the task runs silently.
            String loadingMessage = FenbevikUtils.getAppString(R.string.common_process_delete_pending);
            HudManager.showSpinnerHud(context, loadingMessage);
        }
    }

    /**
     * on post execute result
     */
    @Override
    public void onPostExecute(Integer result) {
        // All handling is delegated to onResult, so the spinner and listener logic lives in one
        // public method.
        onResult(result);
    }

    public void onResult(Integer result) {
        super.onPostExecute(result);

        // Zero counts as success: a result of 0 or more dismisses the spinner and reaches each
        // listener together with the showDialog flag. Null or any negative value, for example -1,
        // skips the listeners and shows the device error popup instead.
        if (result != null && result >= 0) {
            // dismiss spinner
            if (showDialog) {
                HudManager.dismissHud();
            }

            // notify listeners
            if (listeners != null) {
                    for (ResultListener deleteResultListener : listeners) {
                        // Listeners are called in list order on the UI thread; each one receives
                        // the same result value.
                        deleteResultListener.onResult(result, showDialog);
                    }
            }
        } else {
            // show error popup
            String message = FenbevikUtils.getAppString(R.string.common_device_error);
            // This branch does not dismiss the spinner itself; it only shows the error HUD.
            HudManager.showErrorHud(context, message);
        }
    }
}
