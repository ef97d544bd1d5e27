/*
 * Holds the listed type and rows and routes both row picks and device loads. loadTransponders
 * starts a LoadTask on the thread pool with this fragment as its listener. The result lands in
 * onLoaded, which merges names from the controller's stored list, replaces that stored list and
 * refreshes the view. Row picks go to listener, which may be a different list than this one.
 */
package fenbevik.transponder;

import android.os.AsyncTask;

import app.admin2.AdminBaseFragment;
import app.enroll.LoadListener;
import app.enroll.LoadTask;
import app.ui.AdminSettingsFragment;
import app.ui.ConnectionLoadTask;

import de.solnotia.intercomlib.models.admin.CredentialType;
import de.solnotia.intercomlib.models.admin.Transponder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that list the transponders of one credential type (management, history,
 * unregistered tags). The list shown is {@link #credentials}; the admin screen that opened the list
 * ({@link #controller}) keeps the loaded lists per type, so a list screen reads and stores them
 * there. Loads started by the screen come back through {@link #onLoaded}.
 */
public abstract class TransponderListFragment extends AdminBaseFragment implements LoadListener {

    /** The credential type whose transponders are listed. */
    public CredentialType credentialType;
    /** The transponders shown; adapters share this list. */
    public List credentials = new ArrayList();
    /**
     * Told when the user picks a row; the list itself when unset. A picker opened from another
     * list reports to that list.
     */
    public TransponderListFragment listener = this;

    /**
     * A row was picked. By default the admin screen shows the transponder's detail.
     */
    public void onTransponderSelected(CredentialType type, Transponder transponder) {
        controller.openTransponderDetail(type, transponder);
    }

    /**
     * Loads the transponders of a type from the device; the result arrives in {@link #onLoaded}.
     * The load waits for the admin screen's member load of the same type, as the admin screen's own
     * loads do.
     */
    public final void loadTransponders(CredentialType type) {
        LoadTask task = new LoadTask(type, model, context, controller.device, controller.info);
        task.listeners.add(this);
        // Only an AdminSettingsFragment controller has per-type status tasks; with any other
        // controller the task gets no poller.
        if (controller instanceof AdminSettingsFragment) {
            task.poller = (ConnectionLoadTask) ((AdminSettingsFragment) controller).transponderStatusTasks.get(type);
        }
        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * A load finished: names the admin screen already knows are kept, the list is stored with the
     * admin screen and shown.
     */
    @Override
    public void onLoaded(CredentialType type, ArrayList loaded) {
        // Names are copied from the controller's current list before the next call overwrites that
        // list, so known names survive the reload.
        Transponder.copyNames(loaded, controller.getTransponders(type));
        controller.setTransponders(type, loaded);
        // A null result is still stored with the controller, but the view is not refreshed.
        if (loaded != null) {
            onListLoaded(loaded);
        }
    }
}
