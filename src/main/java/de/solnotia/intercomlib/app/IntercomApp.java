/*
 * Sets up app-wide state at start and schedules intercom connections. onCreate stores the instance
 * and application context, sets the stream user agent, optionally installs a crash-reporting
 * handler, loads device settings and the registry state, creates the shared audio session and
 * starts a background initializer. submitAllTasks walks every registered intercom's devices and
 * submits a ConnectionRunnable for each one to a cached thread pool. Each Future is kept under the
 * intercom's device secret. The active peripheral is skipped in that loop and submitted last, only
 * under the launch and demo-account conditions; prefetchUrls starts one thread per
 * push-registration URL under similar conditions.
 */
package de.solnotia.intercomlib.app;

import ui.ConnectionRunnable;
import app.ui.DeviceManager;
import app.ui.TaskRunnable2;

import android.content.Context;
import android.media.AudioManager;

import androidx.multidex.MultiDexApplication;

import app.model.IntercomRegistry;

import app.util.AppUtils;

import com.fenbevik.fenbevik.R;

import app.drabefen.control.MediaSession;

import app.support.CrashReporter;

import app.device.DemoAccountManager;

import app.device.IntercomInfo;
import app.device.IntercomDevice;

import app.core.BiometricAuthManager;
import app.messaging.Logger;

import app.camera.StreamSession;

import app.model.BackgroundTask;

import java.net.URL;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Android Application class.
 * <p/>
 * Used for initializing application-wide objects and settings.
 */
public class IntercomApp extends MultiDexApplication {
    /**
     * Assigned only in onCreate, so getContext() returns null until the application has been
     * created.
     */
    public static Context appContext;

    /**
     * This application object, set first thing in onCreate.
     */
    public static IntercomApp instance;

    /**
     * True while one of the app's activities is resumed; IntercomBaseActivity keeps it.
     */
    public static boolean activityVisible;

    public static Context getContext() {
        return appContext;
    }

    public static final DemoAccountManager appSettings = DemoAccountManager.getInstance();

    /**
     * Creates threads on demand and reuses idle ones, so submitted connections run in parallel
     * rather than queueing behind each other.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();

    public static boolean debugLogging;

    public static MediaSession audioSession = null;

    /**
     * Keyed by device secret; a later submit for the same secret replaces the stored Future.
     */
    public final ConcurrentHashMap<String, Future<?>> pendingFutures = new ConcurrentHashMap<>();

    public static boolean sessionActive;

    public static synchronized void setSessionActive(boolean sessionActive) {
        IntercomApp.sessionActive = sessionActive;
    }

    /**
     * A null device returns without submitting anything. di must not be null because its secret is
     * read after submission; futures for intercoms whose secret is null are not tracked.
     */
    public final void submitTask(IntercomDevice id, IntercomInfo di) {
        if (id == null) {
            return;
        }

        final Runnable intercomConnectRunnable = new ConnectionRunnable(this, id, di, 7);
        Future<?> future = executor.submit(intercomConnectRunnable);

        if (di.getDeviceSecret() != null) {
            pendingFutures.put(di.getDeviceSecret(), future);
        }
    }

    public Thread.UncaughtExceptionHandler defaultExceptionHandler;

    /**
     * Runs only when appSettings.launched is false, at least one intercom is registered and the
     * first listed one is not a demo account. Any exception while building the URLs is dropped,
     * and each URL gets its own thread instead of the executor.
     */
    public final void prefetchUrls() {
        boolean launched = IntercomApp.appSettings.launched;
        List<IntercomInfo> intercomInfos = IntercomRegistry.getInstance().getDeviceList(true);

        if (!launched &&
                !intercomInfos.isEmpty() &&
                !intercomInfos.get(0).isDemoAccount()) {

            try {
                List<URL> urls = AppUtils.buildPushRegistrationUrls(getApplicationContext(),
                        intercomInfos);

                for (URL urlToPrefetch: urls) {
                    new Thread(new TaskRunnable2(this, urlToPrefetch, 11)).start();
                }
            } catch (Exception e) {
            }
        }
    }
    public final void submitAllTasks() {
        IntercomInfo activeID = IntercomRegistry.getInstance().getActiveDevice(true);
        IntercomDevice activePeripheral = IntercomRegistry.getInstance().getActivePeripheral();

        List<IntercomInfo> devices = IntercomRegistry.getInstance().getDeviceList(true);
        for (IntercomInfo intercomInfo : devices) {
            for (IntercomDevice intercomDevice : intercomInfo.devices) {
                // Identity comparison, so only the exact active peripheral object is skipped here;
                // it is submitted after the loop, or not at all if the conditions below fail.
                if (activePeripheral != null &&
                        intercomDevice == activePeripheral) {
                    continue;
                }
                submitTask(intercomDevice, intercomInfo);
            }
        }

        // Connect the active intercom only if not launched and not a demo account
        if (activeID != null &&
                !DemoAccountManager.getInstance().launched &&
                !activeID.isDemoAccount()) {
            // activePeripheral may be null here, in which case submitTask returns without
            // submitting.
            submitTask(activePeripheral, activeID);
        }
    }

    /**
     * @see android.app.Application#onCreate()
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;

        StreamSession.userAgent = AppUtils.buildUserAgent(this);

        // Error reporting Init

        boolean reportErrors = getResources().getBoolean(R.bool.sendErrorLogToServer);
        if (reportErrors) {
            // The previous default handler is kept in defaultExceptionHandler before CrashReporter
            // replaces it.
            this.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            // setup handler for uncaught exception
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }

        appContext = getApplicationContext();
        BiometricAuthManager.init(appContext);

        try {
            // A failure to load device settings from preferences is printed and ignored, so the
            // registry state below still loads.
            DeviceManager.initFromPrefs(appContext,
                    getString(R.string.live_intercom_server_path));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        IntercomRegistry.getInstance().loadState(getApplicationContext());

        try {
            // If this throws, audioSession stays null and only a log entry is written, so code
            // reading the static field must handle null.
            audioSession = new MediaSession(getPackageName(), appContext,
                    (AudioManager)getSystemService(Context.AUDIO_SERVICE));
        } catch (Exception e) {
            Logger.log(2);
            e.getMessage();
        }

        // initialize on a background thread
        final Context context = getApplicationContext();
        // Started last, after the registry state has been loaded.
        new Thread(new BackgroundTask(context, 1)).start();
    }
}
