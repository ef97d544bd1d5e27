package app.ui;

import android.app.Activity;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;

import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool;
import androidx.constraintlayout.motion.widget.ViewTransition;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DispatchQueue;
import androidx.profileinstaller.ProfileInstallerInitializer;

import com.fenbevik.fenbevik.R;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import app.action.TypedHolder;
import app.admin2.CallbackHandler;
import app.device.IntercomDevice;
import app.device2.ModuleDescriptor;
import app.dialog.HudManager;
import app.enroll.BackgroundTask;
import app.function.Supplier;
import app.installation.Action;
import app.installation.Consumer;
import app.messaging.IntentReceiver;
import app.messaging.TokenFetcher;
import app.model.IntercomRegistry;
import app.provider.SetProvider;
import app.provider.SingleProvider;
import app.thread.ResultFuture;
import app.thread.ThreadConfig;
import app.util.AppUtils;
import app.util.BleFobController;
import app.util.DataCallback;
import app.util.DialogUtils;

import admin.ble.fob.BleFobDetailFragment;
import admin.ble.fob.BleFobDetailFragment2;

import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralHisFragment;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Runs one of several small deferred actions; {@code code} selects the action,
 * {@code target} and {@code argument} are its operands.
 */
public final class ErrorUiRunnable implements Runnable {

    public final int code;
    public final Object target;
    public final Object argument;

    /**
     * Shorthand for code 1: opening the given device from the given activity.
     */
    public ErrorUiRunnable(IntercomDevice intercomDevice, FragmentActivity fragmentActivity) {
        this.code = 1;
        this.argument = intercomDevice;
        this.target = fragmentActivity;
    }

    /**
     * code picks the case in run(); any value outside 0 to 22 falls to the job-finished default.
     */
    public ErrorUiRunnable(Object target, Object argument, int code) {
        this.code = code;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Dispatches on code; each case casts target and argument to fixed types, so a mismatched
        // pair throws ClassCastException here, not at construction.
        switch (this.code) {
            case 0:
                FragmentHolder holder = (FragmentHolder) ((RelayToggleListener) this.target).target;
                String s = ((IntercomFragment) holder.fragment).getString(R.string.live_wrong_viewer_password_detailed);
                IntercomFragment intercomFragment = (IntercomFragment) holder.fragment;
                DialogUtils.showConfirmDialog(intercomFragment.context, s, ((IntercomDevice) this.argument).localName, null, null);
                // The call is stopped only after the dialog is queued, so the dialog text stays
                // the detailed wrong-password message.
                intercomFragment.stopCall();
                View view = intercomFragment.progressView;
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
                // The same detailed string is reused as status text, so dialog and status always
                // agree.
                intercomFragment.setStatusText(s);
                return;
            case 1:
                IntercomRegistry registry = IntercomRegistry.getInstance();
                IntercomDevice intercomDevice = (IntercomDevice) this.argument;
                AppUtils.openDevice(registry.getDeviceFor(intercomDevice), intercomDevice, true, (FragmentActivity) ((Activity) this.target));
                return;
            case 2:
                TrustedWebActivityServiceConnectionPool.a((TrustedWebActivityServiceConnectionPool) this.target, (Uri) this.argument);
                return;
            case 3:
                ViewTransition.a((ViewTransition) this.target, (View[]) this.argument);
                return;
            case 4:
                ResourcesCompat.FontCallback.a((ResourcesCompat.FontCallback) this.target, (Typeface) this.argument);
                return;
            case 5:
                DispatchQueue.a((DispatchQueue) this.target, (Runnable) this.argument);
                return;
            case 6:
                ProfileInstallerInitializer.a((ProfileInstallerInitializer) this.target, (Context) this.argument);
                return;
            case 7:
                // The controller is reset before the follow-up is posted, so the posted action
                // always starts from the reset state.
                BleFobController controller = (BleFobController) this.target;
                controller.reset();
                controller.post(new AuthFragment(controller, (Action) this.argument, 5));
                return;
            case 8:
                BleFob bleFob = (BleFob) (AccessItem) this.argument;
                CallbackHandler callbackHandler = (CallbackHandler) this.target;
                callbackHandler.getClass();
                HudManager.dismiss();
                BleFobDetailFragment2 bleFobDetailFragment2 = (BleFobDetailFragment2) callbackHandler.target;
                bleFobDetailFragment2.setChanges(false);
                bleFobDetailFragment2.refresh();
                return;
            case 9:
                ((DataCallback) this.target).onData((byte[]) this.argument, true);
                return;
            case 10:
                com.google.android.material.datepicker.j_2 dateInput = (com.google.android.material.datepicker.j_2) this.target;
                TextInputLayout textInputLayout = dateInput.c;
                Context context = textInputLayout.getContext();
                String string = context.getString(R.string.mtrl_picker_invalid_format);
                // Spaces become U+00A0 (char 160), non-breaking spaces, so the expected format is
                // never wrapped across lines inside the error text.
                String text = String.format(context.getString(R.string.mtrl_picker_invalid_format_use), ((String) this.argument).replace(' ', (char) 160));
                String string3 = context.getString(R.string.mtrl_picker_invalid_format_example);
                // The example date is built from the picker's current time, so the hint always
                // shows a date in the expected format.
                Date d = new Date(com.google.android.material.datepicker.o0_2.h().getTimeInMillis());
                textInputLayout.setError(string + "\n" + text + "\n" + String.format(string3, dateInput.e.format(d).replace(' ', (char) 160)));
                dateInput.a();
                return;
            case 11:
                BackgroundTask task = (BackgroundTask) this.argument;
                task.getClass();
                Handler handler = (Handler) this.target;
                // The first post is queued before compute() runs, so it reaches the handler ahead
                // of either the result or the error post.
                handler.post(new ActionDialog(task, 14));
                try {
                    // compute() runs on the calling thread; only delivery of its result (case 12)
                    // or failure (case 13) is posted back to the handler.
                    handler.post(new ErrorUiRunnable(task, task.compute(), 12));
                    return;
                } catch (Exception e10) {
                    // A thrown exception is not rethrown; it is handed to case 13, which only
                    // prints its stack trace.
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
            case 14:
                ((IntentReceiver) this.target).onReceive((Intent) this.argument);
                return;
            case 15:
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.argument;
                TypedHolder typedHolder = FirebaseMessaging.k;
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
                firebaseMessaging.getClass();
                try {
                    // Every outcome completes the task source: a value becomes its result, an
                    // exception becomes its failure, so waiters never hang on an exception.
                    taskCompletionSource.setResult(firebaseMessaging.a());
                    return;
                } catch (Exception exception) {
                    taskCompletionSource.setException(exception);
                    return;
                }
            case 16:
                TaskCompletionSource taskCompletionSource2 = (TaskCompletionSource) this.argument;
                TokenFetcher tokenFetcher = (TokenFetcher) this.target;
                tokenFetcher.getClass();
                try {
                    // Same pattern as case 15: an exception from fetch() fails the task instead of
                    // escaping run().
                    taskCompletionSource2.setResult(tokenFetcher.fetch());
                    return;
                } catch (Exception exception2) {
                    taskCompletionSource2.setException(exception2);
                    return;
                }
            case 17:
                BleFobDetailFragment bleFobDetailFragment = (BleFobDetailFragment) this.target;
                // The index is taken before removal because notifyItemRangeRemoved needs the old
                // position; an absent item leaves the list and adapter untouched.
                int indexOf = bleFobDetailFragment.doorStations.indexOf((ModuleDescriptor) this.argument);
                if (indexOf >= 0) {
                    bleFobDetailFragment.doorStations.remove((ModuleDescriptor) this.argument);
                    bleFobDetailFragment.doorStationAdapter.notifyItemRangeRemoved(indexOf, 1);
                }
                ArrayList arrayList = bleFobDetailFragment.doorStations;
                // The empty view is shown for both a null and an empty list.
                if (arrayList == null || arrayList.size() == 0) {
                    bleFobDetailFragment.emptyView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    bleFobDetailFragment.emptyView.setVisibility(View.GONE);
                    return;
                }
            case 18:
                SingleProvider singleProvider = (SingleProvider) this.target;
                Supplier supplier = (Supplier) this.argument;
                Consumer consumer;
                // This check runs before the lock, so a second call throws IllegalStateException
                // and the stored supplier is never replaced.
                if (singleProvider.supplier != SingleProvider.UNSET) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                // Swapping consumer and supplier under the lock means a waiting consumer is taken
                // exactly once and then cleared.
                synchronized (singleProvider) {
                    consumer = singleProvider.consumer;
                    singleProvider.consumer = null;
                    singleProvider.supplier = supplier;
                }
                // consumer.getClass() fails with NullPointerException when no consumer was
                // waiting.
                consumer.getClass();
                return;
            case 19:
                addToSet();
                return;
            case 20:
                ThreadConfig config = (ThreadConfig) this.target;
                // Priority and policy are applied to the current thread before the wrapped
                // runnable runs, so the runnable inherits both.
                android.os.Process.setThreadPriority(config.priority);
                StrictMode.ThreadPolicy threadPolicy = config.policy;
                // A null policy leaves the thread's current StrictMode policy as it is.
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                ((Runnable) this.argument).run();
                return;
            case 21:
                Callable callable = (Callable) this.target;
                CallbackHandler callbackHandler2 = (CallbackHandler) this.argument;
                try {
                    // The callable's value or its exception always completes the future held by
                    // the handler, so an exception is never lost.
                    Object v = callable.call();
                    ((ResultFuture) callbackHandler2.target).set(v);
                    return;
                } catch (Exception e2) {
                    ((ResultFuture) callbackHandler2.target).setException(e2);
                    return;
                }
            case 22:
                ConnectionRunnable connectionRunnable = (ConnectionRunnable) this.target;
                String string2 = ((ConfigurePeripheralHisFragment) connectionRunnable.owner).getString(R.string.common_not_reachable);
                TextView passwordInput = (TextView) this.argument;
                ConfigurePeripheralHisFragment.setErrorText(passwordInput, string2);
                return;
            default:
                // Reading the static field loads the service class before jobFinished is called.
                int i = JobInfoSchedulerService.c;
                ((JobInfoSchedulerService) this.target).jobFinished((JobParameters) this.argument, false);
                return;
        }
    }

    // Adds the supplier itself while the supplied set is not yet available, otherwise its value.
    private final void addToSet() {
        Set set;
        SetProvider setProvider = (SetProvider) this.target;
        Supplier supplier = (Supplier) this.argument;
        Object obj = supplier;
        // The check and the add happen under one lock, so the supplier cannot land in the old set
        // after suppliedSet is published.
        synchronized (setProvider) {
            if (setProvider.suppliedSet == null) {
                set = setProvider.set;
            } else {
                set = setProvider.suppliedSet;
                // Once a supplied set exists, the supplier's value is added instead of the
                // supplier itself.
                obj = supplier.get();
            }
            set.add(obj);
        }
    }
}
