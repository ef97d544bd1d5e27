/*
 * Deletes one transponder on the device in the background and then updates the screens.
 * doInBackground asks AdminClient to delete it, and clears the local entry and both configs of
 * store only when the device and store.deleteRemote agree. Its Boolean result drives onPostExecute
 * on the UI thread. With batch null the host reloads its list. Otherwise the delete is one of
 * several started from a NetworkListScreen, whose row is removed and whose list reloads once its
 * last pending delete finishes.
 */
package fenbevik.transponder;

import app.adapter.SwipeDeleteAdapter;
import app.model.AdminClient;
import app.fenbevik.core.DiskBitmapCache;
import app.fenbevik.core.TimetableEditor;
import app.dialog.HudManager;
import app.task.ReloadRunnable;
import app.peripheral.settings.SettingsCallbacks;
import app.ui.BaseDeviceFragment;
import app.util.FenbevikUtils;

import android.content.Context;
import android.os.AsyncTask;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.CredentialType;
import de.solnotia.intercomlib.models.admin.Transponder;

import java.io.IOException;
import java.util.Iterator;

public final class SaveTransponderTask extends AsyncTask
{
    public final CredentialType device;
    public final Context context;
    public final TimetableEditor store;
    public final BaseDeviceFragment host;
    public final Transponder transponder;
    /**
     * Set from the constructor's skipRemote argument; when true, a spinner HUD is shown before the
     * delete and dismissed only on success.
     */
    public final boolean deleteMode;
    public final DiskBitmapCache batch;
    
    public SaveTransponderTask(CredentialType dev, Context c,
            TimetableEditor store, BaseDeviceFragment host, Transponder rec,
            boolean skipRemote, DiskBitmapCache b)
    {
        device = dev;
        context = c;
        this.store = store;
        this.host = host;
        transponder = rec;
        deleteMode = skipRemote;
        batch = b;
    }

    @Override
    public final Object doInBackground(Object... p1)
    {
        try
        {
            AdminClient instance = AdminClient.instance;
            // The device id and password come from host.device. An IOException from this call
            // makes the result FALSE and leaves store untouched.
            boolean remoteDeleted = instance.deleteKeypadUser(device, 
                transponder, host.device.deviceId, host.device.password, context);
            
            if(remoteDeleted && store.deleteRemote(device.label, transponder.id))
            {
                this.store.removeEntry(this.device.label, this.transponder.id);
                this.store.originalConfig = null;
                this.store.workingConfig = null;
            }
            // The result reflects only the device delete, so a successful remote delete counts as
            // success even when store.deleteRemote returned false.
            return Boolean.valueOf(remoteDeleted);
        }
        catch(IOException e)
        {
            return Boolean.FALSE;
        }
    }

    @Override
    public final void onPostExecute(Object result)
    {
        DiskBitmapCache batch = this.batch;
        if(Boolean.TRUE.equals(result))
        {
            if(deleteMode)
                HudManager.dismissHud();
            
            this.host.onTransponderRemoved(this.device, this.transponder);
            
            // In batch mode the reload waits for the last pending delete instead.
            if(batch == null)
                this.host.reloadTransponders(this.device);
        }
        else
        {
            String errorMsg = FenbevikUtils
                    .getAppString(R.string.err_save_retry);
            HudManager.showErrorHud(this.context, errorMsg);
        }
        // Runs for both outcomes, so pendingDeletes falls by one and the position is recorded even
        // after a failure.
        if(batch!=null)
        {
            boolean isOk = Boolean.TRUE.equals(result);
            NetworkListScreen target = (NetworkListScreen)((SettingsCallbacks)batch.expiry).target;
            target.pendingDeletes--;
            int available = batch.quality;
            if(isOk)
            {
                Iterator it = target.removedPositions.iterator();
                // Each recorded position below this one lowers the index by one. For example,
                // quality 5 with recorded positions 1, 3 and 7 gives notifyItemRemoved(3).
                int toSkip = available;
                while(it.hasNext())
                {
                    if(((Integer) it.next()).intValue()<available)
                        --toSkip;
                }
                target.adapter.notifyItemRemoved(toSkip);
                SwipeDeleteAdapter adapter = target.adapter;
                Transponder removed = (Transponder)batch.store;
                synchronized(adapter)
                {
                    adapter.items.remove(removed);
                }
            }
            target.removedPositions.add(Integer.valueOf(batch.quality));
            // The reload thread starts only when this was the last outstanding delete of the
            // batch.
            if(target.pendingDeletes==0)
                new Thread(new ReloadRunnable(batch, 14)).start();
        }
    }

    @Override
    public final void onPreExecute()
    {
        if(deleteMode)
            HudManager.showSpinnerHud(this.context,
                FenbevikUtils.getAppString(
                    R.string.common_process_delete_pending));
    }
}
