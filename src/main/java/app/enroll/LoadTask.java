/*
 * Loads the credential list for one CredentialType through DoorcomClient.fetchFobLog on a
 * background thread. It then waits until a separate ConnectionLoadTask, the poller, stops running.
 * On the UI thread, the list is handed on only if both the fetch and the poller succeeded: every
 * LoadListener is notified and, when showError is set, the sorted list opens in a
 * TransponderListFragment. On failure a connection dialog is shown, but only when showError is
 * set, and the flag is cleared after either outcome is shown. poller, target and fragment are
 * public fields that the caller fills before execute.
 */
package app.enroll;

import app.ui.ConnectionLoadTask;
import app.ui.AdminSettingsFragment;
import app.util.DialogUtils;
import app.util.FenbevikUtils;
import app.dialog.HudManager;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.model.DoorcomClient;
import app.model.ItemComparator;
import fenbevik.transponder.TransponderListFragment;

import android.content.Context;
import android.os.AsyncTask;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.CredentialType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

public final class LoadTask extends AsyncTask<Void, Void, Boolean> {

    public final DoorcomClient api;
    public final IntercomDevice device;
    public final IntercomInfo settings;
    public final CredentialType request;
    /**
     * Raw list whose entries are cast to LoadListener when notified; it starts empty.
     */
    public final ArrayList listeners;
    /**
     * When true, the outcome is shown once, as the list screen or the error dialog, and the flag
     * is then cleared.
     */
    public boolean showError;
    public final Context context;

    public TransponderListFragment target;
    public AdminSettingsFragment fragment;
    /**
     * Must be set before execute: doInBackground waits on its status and onPostExecute reads its
     * Boolean result.
     */
    public ConnectionLoadTask poller;
    public ArrayList results;

    public LoadTask(CredentialType type, DoorcomClient doorcomClient, Context context, IntercomDevice model, IntercomInfo settings) {
        this.request = type;
        this.device = model;
        this.api = doorcomClient;
        this.context = context;
        listeners = new ArrayList<LoadListener>();
        this.settings = settings;
    }


    // background thread
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public final Boolean doInBackground(Void[] voids) {
        Boolean success = false;

        try {
            // A null list or an IOException makes the task report false.
            results = api.fetchFobLog(request, device, settings, context);

            if (results != null) {
                success = true;
            }

            // wait until the connection task has finished
            while (poller.getStatus() == Status.RUNNING) {
            }

        } catch (IOException e) {
            success = false;
        }

        return success;
    }


    // post execute
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public final void onPostExecute(Boolean success) {
        try {
            // Both this task's fetch and the poller's Boolean result must be true; get blocks
            // until the poller's result is available.
            if (success && (Boolean) poller.get()) {
                for (final Object listener : listeners) {
                    ((LoadListener) listener).onLoaded(request, results);
                }

                HudManager.dismissHud();

                if (showError) {
                    showError = false;
                    target.credentialType = request;
                    target.credentials = results;
                    if (results != null) {
                        // The list is sorted with ItemComparator before it is handed to the
                        // transponder screen.
                        Collections.sort(results, new ItemComparator(8));
                    }
                    // The AdminSettingsFragment shows the filled TransponderListFragment through
                    // connectPeripheral.
                    fragment.connectPeripheral(target, null);
                }

            } else {
                // show error message
                if (showError) {
                    HudManager.dismissHud();

                    final String dialogTitle = String.format(FenbevikUtils.getAppString(R.string.data_connection_failed_title),
                            FenbevikUtils.getAppString(R.string.common_transponder));
                    final String dialogMessage = FenbevikUtils.getAppString(R.string.data_connection_failed_message);
                    DialogUtils.showConfirmDialog(context, dialogMessage, dialogTitle, null, null);

                    showError = false;
                }
            }

        } catch (InterruptedException e) {
            // Interruption or a failed poller is only printed; no dialog is shown in these cases.
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }
}
