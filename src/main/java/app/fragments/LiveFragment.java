package app.fragments;

import app.camera.AudioRouter;
import app.camera.AutoCamera;
import app.camera.CallHandler;
import app.camera.CameraConfig;
import app.camera.CameraStatus;
import app.camera.JpegDecoder;
import app.camera.StatusListener;
import app.camera.StreamSession;
import app.callbacks.Callback;
import app.device.DemoAccountManager;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.messaging.Logger;
import app.drabefen.control.MediaSession;
import app.model.AddressResolver;
import app.model.IntercomRegistry;
import app.model.MonitorRegistry;
import app.ui.ActionClickListener3;
import app.ui.AddressCallback;
import app.ui.CallbackHolder;
import app.ui.CameraTask;
import app.ui.DialogDismissListener;
import app.ui.DoorOpenTask;
import app.ui.ImageLoadTask;
import app.ui.IoItemsLoader;
import app.ui.ItemClickListener2;
import app.ui.IntercomFragment;
import app.ui.IntercomListFragment;
import app.ui.LiveViewFragment;
import app.ui.MultiCallbackHandler;
import app.ui.RefreshTimer;
import app.ui.RelayCallback;
import app.ui.SessionRequest;
import app.ui.TaskRunnable2;
import app.ui.UnlockMethod;
import app.ui.WatchdogThread;
import app.util.AppUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;
import com.google.firebase.messaging.FirebaseMessaging;

import app.enroll.DoorStateTask;
import app.fenbevik.core.AppSecurityManager;
import app.fenbevik.core.LockStateListener;
import app.fenbevik.core.LockType;
import app.fenbevik.core.SmartlockListController;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.view.QualityBar;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Live tab with the image and video view and the door controls.
 */
@SuppressLint("ServiceCast")
public class LiveFragment extends IntercomListFragment implements android.widget.AdapterView.OnItemClickListener {

    /**
     * View for video playback.
     */
    public TextureView videoView;

    public final AddressResolver addressResolver = AddressResolver.getInstance();

    /** The discovery the stream's addresses come from; the same resolver as {@link #addressResolver}. */
    public final AddressResolver sessionRegistry = addressResolver;

    /** The device registry; the same one as {@link #appState}. */
    public final IntercomRegistry registry = IntercomRegistry.getInstance();

    /** The device registry; the same one as {@link #appState}. */
    public final IntercomRegistry deviceManager = IntercomRegistry.getInstance();

    public StreamSession session;

    /**
     * The session whose audio state the screen shows (ConnectionRunnable kind 5), null while connecting: only its
     * statuses set {@link #state} and do a pending Talk.
     */
    public StreamSession audioStateSession;

    /** The session whose paid-WAN check (BackgroundTask3 kind 1) kept it: only on it is a pending Talk done. */
    public StreamSession paidWanSession;

    public final AddressCallback connectionListener = new AddressCallback(this, 2);

    /**
     * Information and error message
     */
    public TextView infoTextView;

    public View progressBar;
    public ImageButton openButton1;
    public ImageButton openButton4;

    public ImageButton openButton2;
    public ImageButton lightButton;

    public ImageButton hangupButton;
    public ImageButton pickupButton;

    public final FragmentCallbacks sessionCallback = new FragmentCallbacks(this);

    public static CallHandler callHandler;
    public static final JpegDecoder decoder = new JpegDecoder();

    /** The decoder of the live pictures; the same one as {@link #decoder}. */
    public static final JpegDecoder callState = decoder;

    /** The decoder of the live pictures; the same one as {@link #decoder}. */
    public static final JpegDecoder videoStream = decoder;

    /** Where the session delivers its pictures: the shared {@link #decoder}. */
    public final JpegDecoder pollTask = decoder;

    /** Where the session delivers its pictures: the shared {@link #decoder}. */
    public final JpegDecoder sessionListener = decoder;
    public final CallbackHolder callbackHolder = new CallbackHolder(this, 2);
    public TextView paymentTitleView;
    public TextView paymentTextView;
    public TextView nfrTextView;
    public ImageView snapshotView;
    public TextView reconnectTextView;
    public TextView videoDisabledTextView;
    public DemoAccountManager demoAccount;
    public AudioRouter audioCallback;
    /**
     * Session state sink while an NFR call starts (startNfrCall): the NFR state stays shown and the
     * session's own statuses are dropped until resetCallback routes them back with NONE.
     */
    public final StatusListener nfrState = (status, source) -> { };

    /**
     * Future for a pending device connect task.
     */
    public Future pendingTask;

    public volatile boolean connecting = false;

    public RefreshTimer dialogHelper;

    public final Callback updateQueue = new Callback(3);

    /** The size listener of the session; the same one as {@link #updateQueue}. */
    public final Callback lock = updateQueue;

    public final FragmentCallbacks progressCallback = new FragmentCallbacks(this);

    public StatusListener currentCallback = progressCallback;

    /** Takes the stream states of the session; the same callbacks as {@link #progressCallback}. */
    public final FragmentCallbacks statusListener = progressCallback;

    /** Takes the stream states of the session; the same callbacks as {@link #progressCallback}. */
    public final FragmentCallbacks statusListenerRef = progressCallback;

    public ExecutorService executor;

    private Timer refreshTimer;

    public final synchronized void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean visible = false;

    public final PollTimer pickupTimer = new PollTimer(this, 0);
    public final PollTimer resumeTimer = new PollTimer(this, 1);
    public PollTimer timeoutTimer;


    public final DoorActions hideTask = new DoorActions(this, 0);

    /** The quality updater, posted once the stream is set up; the same runnable as {@link #hideTask}. */
    public final DoorActions delayedAction = hideTask;

    /**
     * Current stream status
     */
    public CameraStatus state = CameraStatus.NONE;

    @Override
    public final void onEntrySelected(final IntercomDevice device) {

        if (!DemoAccountManager.getInstance().launched) {
            final IntercomRegistry appState = this.appState;
            if (appState.getDeviceList(true).size() > 0) {
                if (device != null) {
                    cancelTimeout();
                    // Selecting the device that is already active does nothing, so the stream is
                    // not restarted.
                    if (device != appState.getActivePeripheral()) {
                        showPickupIcons();
                        appState.selectPeripheral(device);
                        // The index is found by a case-insensitive id match. If several devices
                        // match, the last one wins.
                        for (int x = 0; x < appState.getDeviceCount(); x++) {
                            if (((IntercomDevice) appState.getPeripherals().get(x)).deviceId.equalsIgnoreCase(device.deviceId)) {
                                selectedIndex = x;
                            }
                        }
                        device.toString();
                        closeSession();
                        progressCallback.onStatus(CameraStatus.PROGRESS, appState.getDeviceFor(device).getDeviceSecret());
                        handler.removeCallbacks(hideTask);
                        this.scheduleHideTask();

                        // start live stream
                        connectTo(device);
                        // resetCallback must come before startNfrCall. Otherwise the progress
                        // callback would overwrite the NFR state sink.
                        resetCallback();

                        final IntercomInfo setup = appState.getDeviceFor(device);
                        if (setup.nfr == 1) {
                            startNfrCall();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onRefresh() {
    }

    /**
     * The stream reconnects only if the reconnect hint was showing, which means a previous attempt
     * had failed.
     */
    @Override
    public final void onDataReady() {
        if (infoTextView.getVisibility() == View.VISIBLE) {
            infoTextView.setVisibility(View.GONE);
        }
        if (reconnectTextView.getVisibility() == View.VISIBLE) {
            reconnectTextView.setVisibility(View.GONE);
            retrying = true;
            connectTo(appState.getActivePeripheral());
        }
    }

    @Override
    public final void onDeviceListChanged() {
        // show the snapshot instead of the video
        snapshotView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
    }

    @Override
    public final void onCallEnded() {

        // The follow-up action runs 200 ms after the call ends, on the handler of the calling
        // thread.
        new Handler().postDelayed(
                new DoorActions(this, 5), 200);
    }

    @Override
    public final void onConnectionChanged() {
    }

    @Override
    public final void onCallStarted() {
        session.setMuted(false);
        session.setPlaying(true);
    }

    @Override
    public final void setLoading(boolean loading) {
        // This is posted to the handler, so it may be called from any thread.
        handler.post(new VisibilityTask(this, loading, 0));
    }

    /**
     * Handles open, pickup, hangup and light button events
     */
    @Override
    public final void onViewClicked(final View view) {

        // Every button needs an active device. Without one, clicks are ignored.
        if(appState != null && appState.getActiveDevice(true) !=null) {
            if (view.getId() == R.id.hangup) {
                this.onHangup(view);
            } else if (view.getId() == R.id.pickup) {
                if (DemoAccountManager.getInstance().launched) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.alert_title_demoring);
                    builder.setMessage(R.string.alert_message_demoring).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogDismissListener(29));
                    final AlertDialog welcomeAlert = builder.create();
                    welcomeAlert.show();

                } else {
                    if (!imageMode) {
                        pickupButton.setImageResource(R.drawable.pickup_2_white);
                    }

                    final IntercomRegistry appState = this.appState;

                    // check Watch time
                    final IntercomDevice device = appState.getActivePeripheral();
                    final IntercomInfo setup = appState.getActiveDevice(true);

                    // lastRing is dereferenced without a null check, so every device that reaches
                    // pickup must already carry a ring date.
                    final Date ringdate = device.lastRing;
                    final Date currentdate = new Date();
                    final long differenceInMillis = currentdate.getTime() - ringdate.getTime();
                    final long differenceInSeconds = TimeUnit.MILLISECONDS.toSeconds(differenceInMillis);
                    long watchTime = setup.watchAlwaysTime;

                    // Pickup goes ahead when the device allows watching at any time. Otherwise it
                    // only goes ahead within watchAlwaysTime seconds of the last ring. For
                    // example, with a watch time of 30, a ring 45 seconds ago is refused without
                    // any message.
                    if ((!device.allowWatch && differenceInSeconds <= watchTime) || (device.allowWatch)) {

                        cancelTimeout();
                        // Without a session there is nothing to talk over, so the pickup only
                        // changes the log level.
                        if (session == null) {
                            Logger.setLevel(2);
                        } else {
                            final SharedPreferences prefs = context.getSharedPreferences(this.getActivity().getApplication().getPackageName(), Context.MODE_PRIVATE);
                            session.setPaused(true);

                            prefs.getBoolean("push2talk", false);
                            prefs.getBoolean("handsfreeEnabled", true);
                            // The executor work is queued before the talk flag and the recording
                            // are set. The pickup button is swapped for hangup only after audio
                            // has been attached.
                            executor.submit(new DoorActions(this, 3));
                            // a Talk on the screen takes the place of one pending from a notification or shortcut
                            if (containerActivity != null && containerActivity.pendingIntent != null) {
                                containerActivity.pendingIntent.removeExtra("action");
                            }

                            cancelTimeoutTimer();
                            appState.getActiveDevice(true).isTalking = true;

                            session.setRecording(true);
                            try {
                                // One silent frame of 160 samples is sent when recording starts. A
                                // failure here is logged and does not stop the pickup.
                                final short[] buffer = new short[160];
                                session.onAudioFrame(buffer, true);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            callHandler.attachSession(session, Boolean.FALSE);

                            pickupButton.setVisibility(View.GONE);
                            hangupButton.setVisibility(View.VISIBLE);
                            // Cancelling before starting restarts the pickup timer, instead of
                            // leaving an earlier run going.
                            pickupTimer.cancel();
                            pickupTimer.start();

                            final FragmentCallbacks soundlistener = new FragmentCallbacks(this);
                            session.setEventSink(soundlistener);

                        }
                    }
                }
            } else if (((view.getId() == R.id.open1) || (view.getId() == R.id.open2 || view.getId() == R.id.open3) || (view.getId() == R.id.open4) || (view.getId() == R.id.open5))) {

                onOpenDoor(view);
            } else if (view.getId() == R.id.light) {
                // The light button stays disabled until RelayTask finishes. Without a session the
                // click only resets the timeout.
                this.cancelTimeout();
                if (session != null) {
                    final IntercomRegistry appState = this.appState;
                    if (appState.getActiveDevice(true) != null && !appState.getActiveDevice(true).mockUpMode) {
                        lightButton.setImageResource(R.drawable.light_2_white);
                    }
                    lightButton.setEnabled(false);
                    new RelayTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Action.LIGHT);
                }
            }
        }
    }


    /**
     * This disables pickup and cuts the audio path before the monitor is stopped and the buttons
     * are swapped. DoorActions 6 is posted 3000 ms later on the main looper.
     */
    public final void onHangup(final View view) {
        pickupButton.setEnabled(false);
        if (!imageMode) {
            pickupButton.setImageResource(R.drawable.pickup_2_white);
        }
        if (!imageMode) {
            hangupButton.setImageResource(R.drawable.hangup_2_white);
        }

        this.cancelTimeout();
        pickupTimer.cancel();

        // cut audio
        if (callHandler != null) {
            callHandler.attachSession(null, null);
        }
        executor.submit(new DoorActions(this, 4));

        MonitorRegistry reg = MonitorRegistry.getInstance();
        final IntercomRegistry appState = this.appState;
        appState.getActiveDevice(true).isTalking = false;
        IntercomDevice activeInterphone = appState.getActivePeripheral();
        reg.stopMonitor(activeInterphone);
        hangupButton.setVisibility(View.GONE);
        pickupButton.setVisibility(View.VISIBLE);

        final StreamSession session = this.session;
        if (session != null) {
            session.setAudioSink(null);
            session.setRecording(false);
        }

        final Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new DoorActions(this, 6), 3000);


        // Errors while stopping playback are ignored, so the hangup always completes.
        try {
            IntercomApp.audioSession.stopPlayback();
        } catch (Exception e) {

        }

    }

    /**
     * Open the Door
     */
    public final void onOpenDoor(final View v) {

        // Demo accounts cannot open doors. The click only ends there, without a message.
        if (DemoAccountManager.getInstance().launched) {
            return;
        } else {
            final IntercomRegistry appState = this.appState;
            if (appState.getActiveDevice(true) != null && !appState.getActiveDevice(true).mockUpMode) {
                openButton1.setImageResource(R.drawable.key_2_white);
            }
            this.cancelTimeout();
            if (session == null) {
                return;
            }

            // Button mapping: open1 -> 1, open2 or open5 -> 2, open4 -> 3 (HTTP action), and
            // anything else, such as open3, -> 0. Only task 3 uses Action.HTTP.
            final int openTask;
            if (v.getId() == R.id.open1) {
                openTask = 1;
            } else if (v.getId() == R.id.open2 || v.getId() == R.id.open5) {
                openTask = 2;
            } else if (v.getId() == R.id.open4) {
                // runs the HTTP action instead of a relay
                openTask = 3;
            } else {
                openTask = 0;
            }

            // The first button offers a picker when there is more to open than the one relay (more relays, door-controller
            // outputs or smartlocks); its entries open through openDoor, a smartlock through the controller.
            if (openTask == 1) {
                final IoItemsLoader loader = new IoItemsLoader(appState.getActiveDevice(true), appState.getActivePeripheral(), true,
                        new SmartlockListController(context, appState.getActiveDevice(true), appState.getActivePeripheral()), context);
                if (loader.items.length > 1) {
                    final AlertDialog picker = new AlertDialog.Builder(context).setItems(loader.items, null).create();
                    picker.getListView().setOnItemClickListener(new ItemClickListener2((LiveViewFragment) this, loader.ioCount, loader.outputs, v,
                            loader.ids, picker, loader.checked, loader.peripherals, loader.peripheralOutputs, loader.itemProvider));
                    // the door controllers' states replace "(loading)" in the picker's entries
                    for (final Object state : loader.doorFragments) {
                        final DoorStateTask task = (DoorStateTask) state;
                        task.dialogHolder = new MultiCallbackHandler(picker, 2);
                        task.ids = loader.ids;
                        task.states = loader.checked;
                        task.labels = loader.items;
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    picker.show();
                    return;
                }
            }
            // a relay with its lock on opens through openDoor, which asks for its password
            final java.util.List relays = appState.getActiveDevice(true).relayElements;
            final int index = relays != null ? relays.indexOf(new RelayModel(openTask)) : -1;
            if (openTask != 3 && index >= 0 && ((RelayModel) relays.get(index)).isSecurityEnabled()) {
                openDoor((ImageButton) v, openTask, null, (RelayModel) relays.get(index), 2);
                return;
            }
            new RelayTask(this, openTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, openTask == 3 ? Action.HTTP : Action.OPEN);
        }
    }


    /**
     * This is static and takes the fragment explicitly. When active it assumes a non-null session.
     */
    public static void setCallActive(final LiveFragment live, final boolean active) {

        final IntercomRegistry appState = live.appState;
        appState.getActivePeripheral().getVolume();

        if (active) {
            live.handler.post(new DoorActions(live, 1));

            final StreamSession session = live.session;
            session.setAudioSink(null);

            // The queue limit of the session is taken from the peripheral volume.
            final int maxQueue = appState.getActivePeripheral().getVolume();
            session.setMaxQueue(maxQueue);

            final IntercomDevice device = appState.getActivePeripheral();
            // The channel is 1 for an intercom of type 3. Otherwise it comes from the
            // gain: ((100 - g) * 6 + (0 - g) * 6) * -1 simplifies to 12g - 600. For example, g =
            // 50 gives 0, g = 0 gives -600 and g = 100 gives 600.
            final boolean ready = appState.getActiveDevice(true).isTypeThree();
            // channel derived from the device gain unless the intercom is of type 3
            session.setChannel(!ready ? ((100 - device.gain) * 6 + (0 - device.gain) * 6) * -1 : 1);
        } else {
            live.handler.post(new DoorActions(live, 2));
            if (live.callHandler != null) {
                final StreamSession session = live.session;
                session.setAudioSink(null);
                live.callHandler.attachSession(null, null);
            }
        }
    }

    /**
     * This cancels the NFR resume timer and routes session state back to the progress callback. It
     * is the counterpart of startNfrCall.
     */
    public final void resetCallback() {
        resumeTimer.cancel();
        this.currentCallback = this.progressCallback;
        final StreamSession mSession = this.session;
        if (mSession != null) {
            mSession.setStateSink(this.progressCallback);
        }
        final IntercomRegistry mAppState = this.appState;

        // The non-forcing lookup is checked first, so no status is sent when there is no active
        // device.
        if (mAppState.getActiveDevice(false) != null) {
            this.progressCallback.onStatus(CameraStatus.NONE, mAppState.getActiveDevice(true).getDeviceSecret());
        }
    }

    public final void showPickupIcons() {
        if (!this.appState.getActiveDevice(true).mockUpMode) {
            openButton1.setImageResource(R.drawable.key_2);
            lightButton.setImageResource(R.drawable.light_2);
            hangupButton.setImageResource(R.drawable.hangup_2);
            pickupButton.setImageResource(R.drawable.pickup_2);
        }
    }

    /**
     * Every user action comes through here, so the inactivity countdown restarts on each one. The
     * timer is only restarted when devices exist. If the stream had already timed out, the session
     * is rebuilt for the active peripheral.
     */
    public final void cancelTimeout() {
        timeoutTimer.cancel();
        reconnectTextView.setVisibility(View.GONE);
        final IntercomRegistry appState = this.appState;
        // The info text is hidden only when there are devices, so the "no intercom" error from
        // showError(3) stays visible on an empty list.
        if (appState.getDeviceList(true).size() > 0) {
            infoTextView.setVisibility(View.GONE);
        }
        if (appState.getDeviceList(true).size() > 0) {
            timeoutTimer.start();
            if (state == CameraStatus.TIMEOUT) {
                closeSession();
                connectTo(appState.getActivePeripheral());
            }
        }
    }

    /**
     * Only codes 1, 2 and 3 set a text. Any other code makes the view visible with whatever text
     * it last had.
     */
    public final void showError(final int code) {
        infoTextView.setVisibility(View.VISIBLE);
        switch (code) {
            case 1:
                if (AppUtils.isFenbevikBrand(getResources())) {
                    infoTextView.setText(R.string.video_stopped_dob);
                } else {
                    infoTextView.setText(R.string.video_stopped);
                }
                break;
            case 2:
                infoTextView.setText(R.string.live_connection_lost);
                break;
            case 3:
                infoTextView.setText(R.string.ml_noIntercom);
                break;
        }
    }

    /**
     * This routes session state to the NFR handler and starts the resume timer. resetCallback
     * undoes both.
     */
    public final void startNfrCall() {
        this.currentCallback = this.nfrState;
        final StreamSession mSession = this.session;
        if (mSession != null) {
            mSession.setStateSink(this.nfrState);
        }
        this.progressCallback.onStatus(CameraStatus.NFR, this.appState.getActiveDevice(true).getDeviceSecret());
        this.resumeTimer.start();
    }

    @Override
    public final void onItemClick(final android.widget.AdapterView<?> parent, final View view, final int position, final long id) {

        if (DemoAccountManager.getInstance().launched) {
            // do nothing
        } else {
            this.cancelTimeout();
            // Start live stream with intercom

            final IntercomDevice interphone = (IntercomDevice) parent.getItemAtPosition(position);
            final IntercomInfo setup = IntercomRegistry.getInstance().getDeviceFor(interphone);
            final String deviceId = interphone.deviceId;
            this.appState.selectPeripheral(interphone);
            this.closeSession();
            progressCallback.onStatus(CameraStatus.PROGRESS, setup.getDeviceSecret());
            this.handler.removeCallbacks(hideTask);
            this.scheduleHideTask();

            // start live stream
            this.connectTo(interphone);
            this.resetCallback();

            if (setup.nfr == 1) {
                this.startNfrCall();
            }
        }
    }

    /**
     * Open a new Camera session.
     *
     * @param intercom the device to connect to.
     */
    public final void connectTo(final IntercomDevice intercom) {
        // A null device means nothing to connect, and the current session is left untouched.
        if (intercom == null) {
            return;
        }

        IntercomRegistry activeNetwork = IntercomRegistry.getInstance();
        final IntercomInfo setup = activeNetwork.getDeviceFor(intercom);
        setup.getDeviceSecret();
        // closeSession runs before the submit, so at most one connect task is pending at a time.
        // The new Future replaces the old one that was just cancelled.
        connecting = true;
        // the new session's first status is never taken for a repeat of the previous one's, nor a
        // status that the previous one queued for the new one's
        state = CameraStatus.NONE;
        audioStateSession = null;
        closeSession();
        pendingTask = this.executor.submit(new CameraTask(this, intercom, setup, 5));
    }


    /**
     * Close any outstanding session and clear state.
     */
    public final synchronized void closeSession() {
        try {
            if (pendingTask != null) {
                pendingTask.cancel(true);
            }
            if (this.session != null) {
                this.session.setStateSink(null);
                this.session.close();
            }
            this.pickupTimer.cancel();
        } catch (Exception e) {
        }

    }

    public final void cancelTimeoutTimer() {
        timeoutTimer.cancel();
    }

    public final void scheduleHideTask() {
        handler.post(new ViewAction(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout is chosen before super.onCreateView. Mockup devices get live_ml_mockup.
        layoutId = appState.getActiveDevice(true) != null && appState.getActiveDevice(true).mockUpMode ? R.layout.live_ml_mockup : R.layout.live_ml;

        super.onCreateView(inflater, container, savedInstanceState);

        Activity activity = this.getActivity();
        View decorView = activity.getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        this.imageMode = true;

        demoAccount = DemoAccountManager.getInstance();

        // A new cached pool is created for each view. It runs connect tasks and the pickup and
        // hangup actions.
        this.executor = Executors.newCachedThreadPool();

        if (AppUtils.isVersionChanged(getAppContext())) {
            AppUtils.storeAppVersion(getAppContext());
        }

        // On success, the messaging token goes to MultiCallbackHandler.
        FirebaseMessaging e = FirebaseMessaging.getInstance();
        e.getToken().addOnSuccessListener(new MultiCallbackHandler(this, 5));

        this.snapshotView = (ImageView) findViewById(R.id.image);
        this.videoView = (TextureView) findViewById(R.id.video);
        this.progressBar = findViewById(R.id.progressBar);
        this.openButton1 = (ImageButton) findViewById(R.id.open1);
        // Type six devices use open5 as the second door button, and all others use open2.
        this.openButton2 = appState.getActiveDevice(true) != null ? appState.getActiveDevice(true).isTypeSix() ? (ImageButton) findViewById(R.id.open5) : (ImageButton) findViewById(R.id.open2) : (ImageButton) findViewById(R.id.open2);
        this.openButton4 = (ImageButton) findViewById(R.id.open4);
        this.lightButton = (ImageButton) findViewById(R.id.light);
        this.hangupButton = (ImageButton) findViewById(R.id.hangup);
        this.pickupButton = (ImageButton) findViewById(R.id.pickup);
        this.paymentTitleView = (TextView) findViewById(R.id.paymentTitle);
        this.paymentTextView = (TextView) findViewById(R.id.paymentText);
        this.nfrTextView = (TextView) findViewById(R.id.nfrText);
        this.reconnectTextView = (TextView) findViewById(R.id.reconnectText);
        this.videoDisabledTextView = (TextView) findViewById(R.id.videoDisabledText);

        this.infoTextView = (TextView) findViewById(R.id.tvInformation);

        this.imageView = this.snapshotView;
        this.progressView = this.progressBar;
        this.statusTextView = this.infoTextView;
        this.open1Button = this.openButton1;
        this.open2Button = this.openButton2;
        this.imageContainer = findViewById(R.id.imageContainer);
        this.buttonContainer = findViewById(R.id.live_view_button_container);
        this.nfrIconView = findViewById(R.id.live_view_nfr_icon);
        this.qualityBar = (QualityBar) findViewById(R.id.live_view_quality_bar);
        this.containerActivity = this.activity;
        ((TextView) findViewById(R.id.intercomslive)).setText(Html.fromHtml("<font color='#444444'>Entry</font><font color='#00ADEF'>Chime</font>"), TextView.BufferType.SPANNABLE);

        final ActionClickListener3 c = new ActionClickListener3(this);

        // set Click Listeners
        this.snapshotView.setOnClickListener(c);

        // The inactivity timeout is 180000 ms (3 minutes) for the Fenbevik brand and 600000 ms (10
        // minutes) otherwise. It must exist before any cancelTimeout call, since that method uses
        // it without a null check.
        this.timeoutTimer = new PollTimer(this, AppUtils.isFenbevikBrand() ? 180000 : 600000, AppUtils.isFenbevikBrand() ? 180000 : 600000);

        // imageMode was set to true just above, so this branch always runs. Snapshots refresh
        // every 5000 ms, starting at once.
        if (imageMode) {
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new RefreshTask(this), 0, 5000);
        }

        this.infoTextView.setVisibility(View.GONE);

        final int pid = Process.myPid();
        final Thread thread = Thread.currentThread();

        new WatchdogThread(this, 1).start();

        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        final int pid = Process.myPid();
        final Thread thread = Thread.currentThread();
        Logger.setLevel(2);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onStop() {
        super.onStop();

        final int pid = Process.myPid();
        final Thread thread = Thread.currentThread();
        Logger.setLevel(2);

        final IntercomRegistry appState = this.appState;
        final Handler uiTask = this.handler;
        final Runnable hideTask = this.hideTask;
        final JpegDecoder decoder = LiveFragment.decoder;
        try {
            // The talk flag is cleared first, so a stopped fragment never leaves the device marked
            // as talking.
            if (appState != null && appState.getActiveDevice(true) != null) {
                appState.getActiveDevice(true).isTalking = false;
            }
            if (decoder != null) {
                decoder.close();
            }
            this.closeSession();

            // This matches the add in onResume. Without it, address updates would keep reaching a
            // stopped fragment.
            this.addressResolver.pending.remove(this.connectionListener);
            this.callHandler.attachSession(null, null);
            uiTask.removeCallbacks(hideTask);
            this.cancelTimeoutTimer();
        } catch (IOException e) {
        }

        // This matches the increment in onResume. The count rises on each resume and falls on
        // each stop.
        demoAccount.launchState = demoAccount.launchState - 1;
        if (demoAccount.firstLaunchDialog != null && demoAccount.firstLaunchDialog.isShowing()) {
            demoAccount.firstLaunchDialog.dismiss();
        }

        ((TextView) findViewById(R.id.intercomslive)).getVisibility();

        final int pid2 = Process.myPid();
        final Thread thread2 = Thread.currentThread();
        Logger.setLevel(2);

        try {

            // The second teardown repeats the first one. Any IOException is caught separately each
            // time.
            if (decoder != null) {
                decoder.close();
            }
            this.closeSession();
            uiTask.removeCallbacks(hideTask);
            ImageView snapshot = this.snapshotView;
            final int maxWidth = snapshot.getHeight();
            this.cancelTimeoutTimer();
        } catch (IOException e) {
        }

        // The demo state is refreshed last, after all sessions are closed.
        demoAccount.refresh(context, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onResume() {

        super.onResume();

        // The timeout is restarted on resume. If it had already fired, the stream reconnects at
        // once.
        this.cancelTimeout();

        final int pid = Process.myPid();
        final Thread thread = Thread.currentThread();
        Logger.setLevel(2);
        this.setupList();
        final IntercomRegistry appState = this.appState;
        this.lanOnlyPref = context.getSharedPreferences(getAppContext().getPackageName(), Context.MODE_PRIVATE).getBoolean("lanonly", false);


        appState.getDeviceList(true).size();

        this.infoTextView.setVisibility(View.GONE);

        // An empty device list shows the "no intercom" error. Demo mode is attached only when
        // devices exist.
        if (appState.getDeviceList(true).size() == 0) {
            showError(3);
        } else if (DemoAccountManager.getInstance().launched) {
            DemoAccountManager.getInstance().attach(this);
        }

        demoAccount.launchState = demoAccount.launchState + 1;

        if (DemoAccountManager.getInstance().launched) {
            setLoading(false);
        }

        // Listen for updates.
        this.addressResolver.pending.add(this.connectionListener);
        this.addressResolver.startDiscovery(getAppContext());

        final JpegDecoder decoder = LiveFragment.decoder;
        final FragmentCallbacks sessionCallback = this.sessionCallback;
        // The shared static decoder now reports to this fragment's callbacks, so the last resumed
        // fragment receives frames.
        decoder.listener = sessionCallback;
        StreamSession.updateTask(decoder.worker, sessionCallback != null, true);
        // If setting up the media session fails, a plain CallHandler is used instead.
        try {
            final Object lock = CallHandler.lock;
            final MediaSession mediaSession = IntercomApp.audioSession;
            final CallHandler callHandler = new CallHandler(0);
            callHandler.mediaSession = mediaSession;
            this.callHandler = callHandler;
        } catch (Exception e) {
            this.callHandler = new CallHandler();
        }
        this.handler.removeCallbacks(hideTask);
        this.cancelTimeout();
        this.scheduleHideTask();

        ((IntercomApp) getAppContext()).prefetchUrls();

        // A deep link (live/<id>) asks for its station once, as a ring push does.
        if (intent != null && intent.getStringExtra("intercom_id") != null) {
            this.appState.setRequestedId(getAppContext(), intent.getStringExtra("intercom_id"));
            intent.removeExtra("intercom_id");
        }

        // The session is kept only when the active device's short id starts with the requested id.
        // Otherwise the request is cleared and the session is closed before reconnecting.
        if ((String) this.appState.requestedId != null && this.appState.getActiveDevice(true) != null && this.appState.getActiveDevice(true).shortId.startsWith((String) this.appState.requestedId)) {
            // nothing to do
        } else {
            this.appState.clearRequestedId(getAppContext());
            this.closeSession();
        }
        // start live stream
        this.connectTo(appState.getActivePeripheral());
        this.resetCallback();

        IntercomInfo setup;
        setup = this.appState.getActiveDevice(false);

        // An NFR device switches to the NFR state after the normal callback reset.
        if (setup != null && this.appState.getActiveDevice(true).nfr == 1) {
            startNfrCall();
        }

        Activity activity = this.getActivity();
        View decorView = activity.getWindow().getDecorView();
        int uiOption = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOption);
    }


    // Members the other helpers of the live tab reach it by (under the name LiveViewFragment).

    /** The grouped session a connector built; the connect task keeps its own in {@link #session}. */
    public static AutoCamera intercomSession;

    /** Plays the intercom during a call started through {@code AudioStartRunnable}. */
    public static AudioRouter audioRouter;

    /** The views of the layout under the names the helpers use; set in onCreateView. */
    public ImageView imageView;
    public View progressView;
    public TextView statusTextView;
    public ImageButton open1Button;
    public ImageButton open2Button;
    public View imageContainer;
    public View buttonContainer;
    public View nfrIconView;
    public QualityBar qualityBar;
    public MainContainerActivity containerActivity;

    /** Offset that centres the first open button in its container. */
    public int buttonOffset;
    /** The "lanonly" preference: connect on the LAN only, without the relay. */
    public boolean lanOnlyPref;
    /** When the station list last accepted a click. */
    public long lastActionTime;
    public volatile boolean micPermissionDenied;
    /** The stream is being connected again after a failed attempt (see onDataReady). */
    public volatile boolean retrying;
    /** Whether the zoomable picture was reset once for the current stream. */
    public boolean opened;
    /** Whether the picture shows a ring. */
    public boolean ringing;
    /** Whether a Bluetooth SCO link was asked for and has not yet carried a call. */
    public boolean scoStarted;
    public boolean stopping;
    public boolean streamActive;
    /** The doors of the active intercom (name and token of each). */
    public ArrayList<HashMap<String, String>> pendingItems;
    /** Plays a video into the texture view. */
    public MediaPlayer mediaPlayer;
    /** The relay lock listener of an open request that waits for the unlock. */
    public LockStateListener securityCheck;
    /** Gives up the call audio focus; the list fragment's listener. */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = refreshLock;

    public static Context getFragmentContext(final LiveFragment live) {
        return live.getAppContext();
    }

    public static Context getActivityContext(final LiveFragment live) {
        final Activity activity = live.getActivity();
        return activity != null ? activity : live.getAppContext();
    }

    public static Context getHostContext(final LiveFragment live) {
        return live.context != null ? live.context : live.getAppContext();
    }

    public final Context getSafeContext() {
        return getAppContext();
    }

    /** Stops the workers of every earlier stream before a new one is built. */
    public static void stopPreviousStream(final LiveFragment live) {
        StreamSession.cancelAll();
    }

    /**
     * A connect attempt is over. A failed one shows "connection lost" when report is set, and the
     * reconnect hint, so the next data update tries again.
     */
    public static void handleConnectionResult(final LiveFragment live, final boolean report, final boolean success) {
        live.connecting = false;
        if (!success && live.handler != null) {
            live.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (report) {
                        live.showError(2);
                    }
                    live.reconnectTextView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /** The intercom did not answer the session request in time. */
    public static void handleTimeout(final LiveFragment live) {
        live.connecting = false;
        if (live.handler != null) {
            live.handler.post(new Runnable() {
                @Override
                public void run() {
                    live.showError(2);
                }
            });
        }
    }

    /** Shows a picture in the live image. Runs on the UI thread. */
    public static void showFrame(final LiveFragment live, final Bitmap frame) {
        if (live.snapshotView != null && frame != null) {
            live.snapshotView.setImageBitmap(frame);
        }
    }

    /** Shows the reconnect hint; the next data update then connects again (see onDataReady). */
    public static void startReconnect(final LiveFragment live) {
        if (live.handler != null) {
            live.handler.post(new Runnable() {
                @Override
                public void run() {
                    live.reconnectTextView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /** Shows pickup when the intercom has audio, otherwise neither pickup nor hangup. */
    public static void applyAudioState(final LiveFragment live, final boolean audioSupported) {
        live.handler.post(new DoorActions(live, audioSupported ? 1 : 2));
    }

    public final void handleCallEnded(final boolean audioSupported) {
        applyAudioState(this, audioSupported);
    }

    public final void cancelHideTimer() {
        handler.removeCallbacks(hideTask);
    }

    /** Stops every timer and poll of the live view. */
    public final void cancelTimers() {
        cancelTimeoutTimer();
        pickupTimer.cancel();
        resumeTimer.cancel();
        handler.removeCallbacks(hideTask);
    }

    /** Connects the active peripheral again; unless forced, only when it is not playing. */
    public final void connectStream(final boolean force) {
        if (force || state != CameraStatus.PLAYING) {
            closeSession();
            connectTo(appState.getActivePeripheral());
        }
    }

    public final void startStreaming(final boolean force) {
        connectStream(force);
    }

    public final void startStream(final IntercomDevice device) {
        connectTo(device);
    }

    public final void startStream(final IntercomDevice device, final boolean force) {
        if (force || state != CameraStatus.PLAYING) {
            connectTo(device);
        }
    }

    public final void startLiveView(final IntercomDevice device) {
        connectTo(device);
    }

    public final void stopLiveView() {
        closeSession();
    }

    /**
     * Does a Talk from a notification or shortcut once the current session's stream plays, after its audio state (a
     * status queued by a closed session does not do it), and once its paid-WAN check kept it; doing it removes the
     * intent's action.
     */
    public final void talkIfPending() {
        final MainContainerActivity host = containerActivity;
        if (host != null && host.pendingIntent != null && host.pendingIntent.hasExtra("action")
                && audioStateSession == session && paidWanSession == session) {
            new TaskRunnable2(this, host.pendingIntent, 3).run();
        }
    }

    /** Stops showing pictures: the quality updater and the shared decoder stop. */
    public final void stopStream() {
        handler.removeCallbacks(hideTask);
        StreamSession.updateTask(decoder.worker, false, true);
    }

    /** Opens relay relayId of the station, or of the peripheral when one is given, for the given button (a notification's unlock, a picker's entry). */
    public final void openDoor(final ImageButton button, final int relayId, final Peripheral peripheral, final RelayModel relay, final int relayState) {
        final int slot = button == openButton2 ? 2 : button == openButton4 ? 3 : 1;
        // A relay with its lock on (settings tab, relay password) opens in openLocal once its password is right.
        if (relay != null && relay.isSecurityEnabled()) {
            securityCheck = new RelayCallback((LiveViewFragment) this, peripheral, relay, relayId, slot, relayState);
            AppSecurityManager.getInstance().addListener(securityCheck);
            AppSecurityManager.getInstance().authenticate(LockType.RELAY, relay, context, getParentFragmentManager());
            return;
        }
        openLocal(peripheral, relay, relayId, slot, relayState);
    }

    /** Ends the stream after it cannot go on (for example a wrong viewer password). */
    public final void stopCall() {
        closeSession();
    }

    public final void hangUp(final View view) {
        onHangup(view);
    }

    public final void pickUp(final ImageButton button, final boolean confirmed) {
        onViewClicked(button);
    }

    public final void handleButtonClick(final View view) {
        onViewClicked(view);
    }

    public final void onDeviceSelected(final IntercomDevice device) {
        onEntrySelected(device);
    }

    /**
     * Whether the time to watch after the last ring is over for a device that may not watch at any
     * time. A device without a ring date counts as over when noRingIsOver is set.
     */
    public final boolean isRingTimedOut(final IntercomDevice device, final boolean noRingIsOver) {
        if (device == null || device.allowWatch) {
            return false;
        }
        if (device.lastRing == null) {
            return noRingIsOver;
        }
        final IntercomInfo setup = appState.getDeviceFor(device);
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - device.lastRing.getTime());
        return setup == null || seconds > setup.watchAlwaysTime;
    }

    public final void resetStreamFlags() {
        resetCallback();
    }

    public final void refreshState() {
        resetCallback();
    }

    public final void setBusy(final boolean busy) {
        setProgressVisible(busy);
    }

    public final void setProgressVisible(final boolean visible) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            });
        }
    }

    /** Shows a text in the information line; an empty text hides the line. */
    public final void showInfoText(final String text) {
        infoTextView.setText(text);
        infoTextView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public final void setStatusText(final String text) {
        showInfoText(text);
    }

    /** Shows the NFR note when the active intercom is an NFR station. */
    public final void showNfrState() {
        final IntercomInfo setup = appState.getActiveDevice(false);
        nfrTextView.setVisibility(setup != null && setup.nfr == 1 ? View.VISIBLE : View.GONE);
    }

    /** Shows a status picture (a drawable) with an optional text over it. */
    public final void showStatus(final int drawable, final String text) {
        handler.post(new ImageLoadTask((LiveViewFragment) this, drawable, text));
    }

    /** Remembers what the camera config needs to ask the intercom for a remote session. */
    public final void setFrameCallback(final CameraConfig config, final IntercomDevice device, final InetAddress address, final Map ports, final boolean secure) {
        config.pendingTask = new SessionRequest(config, address, device, (LiveViewFragment) this, ports, secure);
    }

    public final void updateLayout(final boolean animate) {
        updateLayout();
    }

    /** Centres the first open button in its container (see {@link #buttonOffset}). */
    public final void updateButtonPositions() {
        if (openButton1 != null) {
            openButton1.setTranslationX(buttonOffset);
        }
    }

    /** Lays the button row out again after a button was shown or hidden. */
    public final void updateMidButtonWeight() {
        if (buttonContainer != null) {
            buttonContainer.requestLayout();
        }
    }

    /**
     * Opens relay relayIndex of the station, or a peripheral's relay through DoorcomClient.triggerRelay, once the
     * relay lock let it through; mask is the slot (1 to 3) of the button that asked.
     */
    public final void openLocal(final Peripheral peripheral, final RelayModel relay, final int relayIndex, final int mask, final int duration) {
        final DoorOpenTask task = new DoorOpenTask((IntercomFragment) this, relayIndex, mask);
        task.relay = relay;
        task.peripheral = peripheral;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) new UnlockMethod[]{peripheral != null ? UnlockMethod.OPEN_PERIPHERAL : UnlockMethod.OPEN});
    }

    /** Asks before a pickup or an unlock that came from a notification goes ahead. */
    public final void showConfirmDialog(final ImageButton button) {
        new AlertDialog.Builder(context)
                .setMessage(button == pickupButton ? R.string.live_confirm_pickup : R.string.live_confirm_unlock)
                .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onViewClicked(button);
                    }
                })
                .setNegativeButton(R.string.common_no, null)
                .create().show();
    }

}
