/*
 * Ties one package to the DrabeFen service and to Android audio focus. The constructor stores the
 * session in DrabeFenServiceConnection.pendingRequest and binds when no service handle exists yet.
 * The connection callback then fills mediaState, focusControl, playbackControl and notifier. Until
 * then those fields are null, and the methods that cast them catch the resulting exception and
 * only print it. handleCommand maps codes 1 to 5 onto the focus methods and the device status
 * flags, while the boolean fields are updated by the binder listeners and the audio focus
 * listener.
 */
package app.drabefen.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import app.installation.Action;

import java.util.LinkedList;
import java.util.List;

import drabefen.commonapi.ConnectionManager;
import drabefen.commonapi.ContextManager;
import drabefen.commonapi.ContextManagerProxy;
import drabefen.commonapi.DeviceStatusManager;
import drabefen.commonapi.DeviceStatusProxy;
import drabefen.commonapi.NotificationManager2;
import drabefen.commonapi.NotificationManagerProxy;

/**
 * Holds one app's DrabeFen managers and its audio focus state; its flags are changed by the
 * binder listeners and the audio focus listener.
 */
public final class MediaSession {

    /**
     * Serves as index 0, as the flags value for queryIntentServices and as the stream type for
     * requestAudioFocus (0, the voice call stream).
     */
    public static final int DEFAULT_VALUE = 0;

    public final AudioFocusListener focusListener;

    public ConnectionManager mediaState = null;
    public ContextManager focusControl = null;
    public DeviceStatusManager playbackControl = null;
    public NotificationManager2 notifier = null;
    /**
     * Passed to the service when the notification manager is fetched; the constructor attaches its
     * descriptor.
     */
    public StatusListenerBinder notificationBinder = null;

    public final AudioManager audioManager;

    public MediaSession(String packageName, Context context, AudioManager audioManager) {
        Intent mobilePhoneService;

        notificationBinder = new StatusListenerBinder(0);
        notificationBinder.attachInterface(notificationBinder,
                "com.drabefen.android.commonapi.INotificationListener");
        // Registered before binding so onServiceConnected can find this session; a later session
        // replaces it.
        DrabeFenServiceConnection.pendingRequest = new Action(11, this, packageName, false);
        focusListener = new AudioFocusListener(this);

        this.audioManager = audioManager;

        // With a handle already present no bind is made, and the managers are fetched only in
        // onServiceConnected.
        if (DrabeFenServiceConnection.commonApi == null) {
            mobilePhoneService = new Intent("com.drabefen.android.service.BIND");
            List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(mobilePhoneService, DEFAULT_VALUE);

            // A component is set only when exactly one service answers the BIND action. Zero or
            // several matches leave the intent null.
            if (resolveInfo != null && resolveInfo.size() == 1) {
                ComponentName cn = new ComponentName(
                        resolveInfo.get(DEFAULT_VALUE).serviceInfo.packageName,
                        resolveInfo.get(DEFAULT_VALUE).serviceInfo.name);

                mobilePhoneService = new Intent(mobilePhoneService);
                mobilePhoneService.setComponent(cn);
            } else {
                mobilePhoneService = null;
            }

            if (DrabeFenServiceConnection.instance == null) {
                DrabeFenServiceConnection.instance = new DrabeFenServiceConnection();
            }
            // Flag 1 is Context.BIND_AUTO_CREATE, which starts the service if it is not running.
            context.bindService(mobilePhoneService, DrabeFenServiceConnection.instance, 1);
        }
    }

    /**
     * Clears both device status flags, but only when the manager reports ready; handleCommand code
     * 4 sets them when it is not ready.
     */
    public final void stopPlayback() {
        try {
            ((DeviceStatusProxy) playbackControl).isReady();
            if (((DeviceStatusProxy) playbackControl).isReady()) {
                ((DeviceStatusProxy) playbackControl).setStatusFlags(false, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one action Bundle per name, with ids from 1, so names 0, 1 and 2 get ids 1, 2 and 3.
     * Both arrays must be non-empty, because element 0 is read before the try, and launchFlags
     * must be at least as long as actionNames.
     */
    public final void postNotification(String title, String message,
                                       String[] actionNames, Boolean[] launchFlags) {
        String armedString = actionNames[DEFAULT_VALUE];
        Boolean armedBoolean = launchFlags[DEFAULT_VALUE];

        String[] actionNamesArray = actionNames;
        Boolean[] launchFlagsArray = launchFlags;

        List<Bundle> actions = new LinkedList<>();
        for (int i = DEFAULT_VALUE; i < actionNamesArray.length; ++i) {
            Bundle action = new Bundle();
            action.putInt("ACTION_ID", i + 1);
            action.putString("ACTION_NAME", actionNamesArray[i]);
            action.putBoolean("LAUNCH_APP", launchFlagsArray[i]);
            action.putString("ICON_URL", "");
            actions.add(action);
        }

        // Transaction 2 goes to the notification manager with no arguments, and its int reply is
        // discarded before the notification itself is sent.
        try {
            final NotificationManagerProxy notifier = (NotificationManagerProxy) this.notifier;
            final Parcel data = android.os.Parcel.obtain();
            final Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken("com.drabefen.android.commonapi.INotificationManager");
                notifier.remote.transact(2, data, reply, 0);
                reply.readException();
                reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
            ((NotificationManagerProxy) this.notifier).sendNotification(title, message,
                    Uri.EMPTY, (java.util.List<Bundle>) actions);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives up platform audio focus, waits 150 ms, then clears the cluster subscriptions.
     * focusRequested is cleared even if a step throws.
     */
    public final void releaseFocus() {
        try {
            audioManager.abandonAudioFocus(focusListener);
            Thread.sleep(0x96L);
            int[] listOfClustersToSubscribe = new int[0];
            ((ContextManagerProxy) focusControl).setSubscriptions(false, listOfClustersToSubscribe);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        focusRequested = false;
    }

    public final void requestFocus() {
        try {
            // Duration hint 3 is AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK. The subscription step runs
            // whatever the request returns.
            audioManager.requestAudioFocus(focusListener, DEFAULT_VALUE, 3);
            int[] listOfClustersToSubscribe = new int[]{0x50000};
            ((ContextManagerProxy) focusControl).setSubscriptions(true, listOfClustersToSubscribe);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        focusRequested = true;
        // Clearing contextReady means context listener code 4 can restore focus again only after a
        // fresh code 2.
        contextReady = false;
    }

    /**
     * Each code is tested on its own, and a value outside 1 to 5 does nothing.
     */
    public final void handleCommand(int commandCode) {
        if (commandCode == 1) {
            this.requestFocus();
        }
        if (commandCode == 3) {
            this.releaseFocus();
        }
        if (commandCode == 2) {
            this.abandonFocus();
        }
        if (commandCode == 4) {
            try {
                ((DeviceStatusProxy) playbackControl).isReady();
                if (!((DeviceStatusProxy) playbackControl).isReady()) {
                    ((DeviceStatusProxy) playbackControl).setStatusFlags(true, true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (commandCode == 5) {
            this.stopPlayback();
        }
    }

    /** Runs the command of the given code (see handleCommand). */
    public final void setState(int commandCode) {
        handleCommand(commandCode);
    }

    /** A ringtone starts: the device status flags show that the app plays sound (command 4). */
    public final void onRingtoneStarted() {
        handleCommand(4);
    }

    /**
     * Performs the same steps as releaseFocus; handleCommand reaches it with code 2.
     */
    public final void abandonFocus() {
        try {
            audioManager.abandonAudioFocus(focusListener);
            Thread.sleep(0x96L);
            int[] listOfClustersToSubscribe = new int[0];
            ((ContextManagerProxy) focusControl).setSubscriptions(false, listOfClustersToSubscribe);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        focusRequested = false;
    }

    /**
     * Follows the connection listener's code 1; turning it false releases focus.
     */
    public boolean focusHeld = false;
    public boolean mediaAudioOut = false;
    /**
     * contextReady and contextActive are both set by context listener code 2 and read together by
     * code 4.
     */
    public boolean contextReady = false;
    public boolean contextActive = false;
    public boolean focusRequested = false;
    public boolean connected = false;
}
