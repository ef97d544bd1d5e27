/*
 * Runs one small deferred action chosen by an integer code, so that a single Runnable type can be
 * posted to handlers and executors. Each case casts target and argument to the types that its code
 * expects, and a mismatched pair fails with a ClassCastException only when run() executes. Some
 * cases chain: code 11 computes a BackgroundTask and posts code 12 with the result or code 13 with
 * the exception back to the same handler. Codes 15 and 21 run work here and complete a waiting
 * task or future with either its value or its exception.
 */
package app.ui;

import android.app.Activity;
import android.app.job.JobParameters;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DispatchQueue;
import androidx.profileinstaller.ProfileInstaller;

import com.fenbevik.fenbevik.R;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.common.util.concurrent.SettableFuture;
import com.google.firebase.messaging.FirebaseMessaging;

import app.admin2.CallbackHandler;
import app.device.IntercomDevice;
import app.device2.ModuleDescriptor;
import app.dialog.HudManager;
import app.enroll.BackgroundTask;
import app.installation.Action;
import app.model.IntercomRegistry;
import app.util.AppUtils;
import app.util.BleFobController;
import app.util.DataCallback;
import app.util.DfuStepTask;
import app.util.DialogUtils;

import admin.ble.fob.BleFobDetailFragment;
import admin.ble.fob.BleFobDetailFragment2;

import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralHisFragment;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import kotlin.coroutines.EmptyCoroutineContext;

import ui.ConnectionRunnable;

/**
 * Runs one of several small deferred actions; {@code code} selects the action,
 * {@code target} and {@code argument} are its operands.
 */
public final class ErrorUiRunnable implements Runnable {

    /**
     * Selects the branch in run(). Any value without its own case, negative ones included, reaches
     * the default branch, which finishes a JobInfoSchedulerService job.
     */
    public final int code;
    /**
     * Receiver of the action. Its type depends on code, for example a Handler for 11 or a
     * FragmentActivity for 1.
     */
    public final Object target;
    /**
     * Operand of the action, for example the IntercomDevice for codes 0 and 1 or the Exception for
     * 13.
     */
    public final Object argument;

    /**
     * Shorthand for code 1: the certificate warning for the given device in the given activity.
     */
    public ErrorUiRunnable(IntercomDevice intercomDevice, FragmentActivity fragmentActivity) {
        this.code = 1;
        this.argument = intercomDevice;
        this.target = fragmentActivity;
    }

    /**
     * Nothing checks here that code matches the types of target and argument; a wrong pairing only
     * shows up as a cast failure inside run().
     */
    public ErrorUiRunnable(Object target, Object argument, int code) {
        this.code = code;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.code) {
            case 0:
                // Code 0 expects target to be a LoginRunnable whose own target is a
                // CameraConnector owned by a LiveViewFragment; the chain of casts depends on
                // exactly that wiring.
                CameraConnector holder = (CameraConnector) ((LoginRunnable) this.target).target;
                String s = ((LiveViewFragment) holder.owner).getString(R.string.live_wrong_viewer_password_detailed);
                LiveViewFragment intercomFragment = (LiveViewFragment) holder.owner;
                DialogUtils.showConfirmDialog(intercomFragment.context, s, ((IntercomDevice) this.argument).localName, null, null);
                // After the dialog is shown, the call stops, the progress view is hidden if it
                // exists, and the same detailed message becomes the status text.
                intercomFragment.stopCall();
                View view = intercomFragment.progressView;
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
                intercomFragment.setStatusText(s);
                return;
            case 1:
                IntercomRegistry registry = IntercomRegistry.getInstance();
                IntercomDevice intercomDevice = (IntercomDevice) this.argument;
                // target is cast to Activity and then to FragmentActivity, so through the general
                // constructor it must be a FragmentActivity. The registry's entry for the device
                // is passed together with the device itself.
                AppUtils.showCertificateWarning(registry.getDeviceFor(intercomDevice), intercomDevice, true, (FragmentActivity) ((Activity) this.target));
                return;
            // Codes 2, 3, 10, 14, 16 and 18 to 20 were copies of library lambdas
            // (TrustedWebActivityServiceConnectionPool, ViewTransition, the date picker's text
            // watcher, Firebase's intent receiver, token fetch, optional and set providers and
            // thread factory) that only use the libraries' private state; the libraries run their
            // own copies, so no case is kept for them.
            case 4:
                ((ResourcesCompat.FontCallback) this.target).onFontRetrieved((Typeface) this.argument);
                return;
            case 5:
                ((DispatchQueue) this.target).dispatchAndEnqueue(EmptyCoroutineContext.INSTANCE, (Runnable) this.argument);
                return;
            case 6:
                // The profile write that the initializer schedules after the first frame.
                ProfileInstaller.writeProfile((Context) this.argument);
                return;
            case 7:
                // The firmware update did not start in time (a started update removes this
                // runnable from its handler). The controller is reset before the failure is
                // reported, so the report always starts from the reset state.
                BleFobController controller = (BleFobController) this.target;
                controller.reset();
                controller.post(new DfuStepTask((Action) this.argument, 0));
                return;
            case 8:
                // This cast requires the access item to be a BleFob.
                BleFob bleFob = (BleFob) (AccessItem) this.argument;
                CallbackHandler callbackHandler = (CallbackHandler) this.target;
                // getClass() throws a NullPointerException if the handler is null, and it does so
                // before the HUD is dismissed.
                callbackHandler.getClass();
                HudManager.dismissHud();
                BleFobDetailFragment2 bleFobDetailFragment2 = (BleFobDetailFragment2) callbackHandler.target;
                // The change flag is cleared first, so the title bar refresh that follows sees it
                // as false.
                bleFobDetailFragment2.setChanges(false);
                bleFobDetailFragment2.refreshTitleBar();
                return;
            case 9:
                ((DataCallback) this.target).onData((byte[]) this.argument, true);
                return;
            case 11:
                BackgroundTask task = (BackgroundTask) this.argument;
                task.getClass();
                Handler handler = (Handler) this.target;
                // The first post (the task's spinner, UiRunnable 14) is queued before compute()
                // runs, so it reaches the handler ahead of either the result or the error post.
                handler.post(new UiRunnable(task, 14));
                try {
                    // compute() runs on whatever thread executes this runnable. Only its outcome
                    // goes back through the handler, as code 12 or code 13.
                    handler.post(new ErrorUiRunnable(task, task.compute(), 12));
                    return;
                } catch (Exception e10) {
                    // Only Exception is caught, so an Error thrown by compute() is not posted
                    // back.
                    handler.post(new ErrorUiRunnable(task, e10, 13));
                    return;
                }
            case 12:
                ((BackgroundTask) this.target).deliver(this.argument);
                return;
            case 13:
                ((BackgroundTask) this.target).getClass();
                ((Exception) this.argument).printStackTrace();
                return;
            case 15:
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.argument;
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
                firebaseMessaging.getClass();
                try {
                    // Tasks.await blocks until the token task completes, and it throws if called
                    // on the main thread. Any failure, that one included, goes to setException, so
                    // the source is completed on every path.
                    taskCompletionSource.setResult(Tasks.await(firebaseMessaging.getToken()));
                    return;
                } catch (Exception exception) {
                    taskCompletionSource.setException(exception);
                    return;
                }
            case 17:
                BleFobDetailFragment bleFobDetailFragment = (BleFobDetailFragment) this.target;
                // The index is found first so that the adapter is told the exact position removed.
                // indexOf and remove both act on the first equal element, and a descriptor that is
                // absent leaves both the list and the adapter unchanged.
                int indexOf = bleFobDetailFragment.doorStations.indexOf((ModuleDescriptor) this.argument);
                if (indexOf >= 0) {
                    bleFobDetailFragment.doorStations.remove((ModuleDescriptor) this.argument);
                    bleFobDetailFragment.doorStationAdapter.notifyItemRangeRemoved(indexOf, 1);
                }
                ArrayList arrayList = bleFobDetailFragment.doorStations;
                // The empty view is shown whenever the list is empty or null and hidden otherwise,
                // whether or not anything was just removed.
                if (arrayList == null || arrayList.size() == 0) {
                    bleFobDetailFragment.emptyView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    bleFobDetailFragment.emptyView.setVisibility(View.GONE);
                    return;
                }
            case 21:
                Callable callable = (Callable) this.target;
                CallbackHandler callbackHandler2 = (CallbackHandler) this.argument;
                try {
                    // Code 21 runs the callable here, and its value or its exception completes the
                    // SettableFuture held by the handler, so anything waiting on that future is
                    // released either way.
                    Object v = callable.call();
                    ((SettableFuture) callbackHandler2.target).set(v);
                    return;
                } catch (Exception e2) {
                    ((SettableFuture) callbackHandler2.target).setException(e2);
                    return;
                }
            case 22:
                ConnectionRunnable connectionRunnable = (ConnectionRunnable) this.target;
                // Code 22 puts the not-reachable message on the given text view as its error.
                String string2 = ((ConfigurePeripheralHisFragment) connectionRunnable.owner).getString(R.string.common_not_reachable);
                TextView passwordInput = (TextView) this.argument;
                ConfigurePeripheralHisFragment.setErrorText(passwordInput, string2);
                return;
            default:
                ((JobInfoSchedulerService) this.target).jobFinished((JobParameters) this.argument, false);
                return;
        }
    }
}
