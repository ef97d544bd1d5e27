/*
 * Runs one of two background jobs, chosen by mode. In mode 0 it connects a live view to an
 * intercom: it builds a camera config from the device and its info, resolves the device address
 * and starts a login thread. It then creates an audio or streaming session plus a UDP source,
 * replaces the static session held by LiveViewFragment and wires the fragment's listeners into it.
 * In mode 1 it serves a Bluetooth pairing, reading queued GATT characteristics one at a time until
 * the pairing's worker thread is interrupted. The generic owner, target and extra fields carry
 * different types in each mode and are cast back in run and connectCamera.
 */
package app.ui;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.action.TypedHolder;
import app.camera.AudioPlayer;
import app.camera.AutoCamera;
import app.camera.CameraConfig;
import app.camera.CameraUdp;
import app.camera.SessionContext;
import app.fenbevik.core.BluetoothPairing;
import app.device.DemoAccountManager;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.messaging.Logger;
import app.model.AddressResolver;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import app.util.AppUtils;
import app.util.GattReadListener;
import net.digest.Encoding;
import net.veltavo.StreamSession;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class CameraConnector implements Runnable {
    /**
     * Set by the constructor: 0 for a live view connection, 1 for the Bluetooth read loop.
     */
    public final int mode;
    public final Object owner;
    /**
     * Holds the IntercomDevice in mode 0. The mode 1 constructor leaves it null, and it must hold
     * a BluetoothGatt before any characteristic is queued, because the loop casts it to one.
     */
    public Object target;
    /**
     * Holds the IntercomInfo in mode 0, or in mode 1 the queue of BluetoothGattCharacteristic
     * objects waiting to be read.
     */
    public final Object extra;
    /**
     * In mode 1, true while a read is outstanding, so no second read is started; in mode 0 it is
     * forwarded to handleConnectionResult.
     */
    public boolean flag;
    /** Mode 0: the live view (as fragment and as view), the account and the device it connects. */
    public final Object fragment;
    public final Object view;
    public final Object device;
    public final Object info;

    public CameraConnector(final LiveViewFragment owner, final IntercomDevice target, final IntercomInfo extra, final boolean flag) {
        this.mode = 0;
        this.owner = owner;
        this.target = target;
        this.extra = extra;
        this.flag = flag;
        this.fragment = owner;
        this.view = owner;
        this.device = target;
        this.info = extra;
    }

    @Override
    public final void run() {
        // Mode 1 falls to the default branch, whose loop leaves only through return, so
        // connectCamera runs only for mode 0.
        switch (this.mode) {
            default: {
                final BluetoothPairing bluetoothPairing = (BluetoothPairing)this.owner;
                // Each pass either sleeps 100 ms, when the queue is empty or a read is in flight,
                // or takes one characteristic and starts reading it.
                while (true) {
                    try {
                        if (bluetoothPairing.workerThread.isInterrupted()) {
                            return;
                        }
                        final ConcurrentLinkedQueue queue = (ConcurrentLinkedQueue)this.extra;
                        // Flag is set before polling, which blocks further reads until it is reset
                        // to false. If readCharacteristic returns false, the pairing's
                        // readWriteCallback is told with a null characteristic and false. A null
                        // poll result starts no read.
                        if (queue.size() != 0 && !this.flag) {
                            this.flag = true;
                            final BluetoothGattCharacteristic bluetoothGattCharacteristic = (BluetoothGattCharacteristic)queue.poll();
                            if (bluetoothGattCharacteristic != null) {
                                if (!((BluetoothGatt)this.target).readCharacteristic(bluetoothGattCharacteristic)) {
                                    final GattReadListener readListener = bluetoothPairing.readWriteCallback;
                                    if (readListener != null) {
                                        readListener.onCharacteristicRead(null, false);
                                    }
                                }
                            }
                            // After a read is started, the loop goes straight back without
                            // sleeping; with flag now true, the next pass sleeps.
                            continue;
                        }
                        Thread.sleep(100L);
                    }
                    catch (InterruptedException ex) {
                        // Restores the interrupt status that the exception cleared, then leaves
                        // the loop.
                        Thread.currentThread().interrupt();
                        ex.printStackTrace();
                        return;
                    }
                }
            }
            case 0: {
                break;
            }
        }
        this.connectCamera();
    }

    private void connectCamera() {
        // Each connection attempt begins by clearing the fragment's micPermissionDenied flag.
        Logger.isEnabled();
        ((LiveViewFragment)this.owner).micPermissionDenied = false;
        try {
            // demo accounts only refresh the call state instead of connecting
            if (DemoAccountManager.getInstance().launched) {
                // Even on this early return, the finally block still renames the thread and posts
                // TaskRunnable to the UI thread.
                final LiveViewFragment fragment = (LiveViewFragment)this.owner;
                fragment.handler.postDelayed(fragment.delayedAction, 1000L);
                fragment.handleCallEnded(fragment.appState.getActiveDevice(true).hasAudioSupport);
                // VisibilityRunnable receives true only when the active device's relais value is
                // 2; any other value gives false.
                final boolean active = fragment.appState.getActiveDevice(true).relais == 2;
                fragment.handler.post(new VisibilityRunnable(fragment, active, 2));
                return;
            }
            // Video streaming is chosen only when the device is visible in the list and its
            // registry entry reports RTSP available; this choice later selects StreamSession over
            // a plain AudioPlayer.
            final boolean videoSupported = ((IntercomDevice)this.target).visibleInList
                    && IntercomRegistry.getInstance().getDeviceFor((IntercomDevice)this.target).isRtspAvailable();
            final SessionContext sessionContext = new SessionContext();
            // Published through a static field of LiveViewFragment, so each connection replaces
            // the previous context. Its view is the fragment's videoView, and hasView records
            // whether that was non-null.
            LiveViewFragment.sessionContext = sessionContext;
            final boolean hasView = (sessionContext.view = ((LiveViewFragment)this.owner).videoView) != null;
            SessionContext.applySettings(sessionContext.settings, hasView, true);
            // The config takes notification from video support, remote from whether cloud
            // recording is allowed, appId from the URL-encoded installation id and protocol from
            // the intercom type.
            final CameraConfig config = CameraConfig.getInstance(LiveViewFragment.getFragmentContext((LiveViewFragment)this.owner), ((IntercomDevice)this.target).getDeviceId(), ((IntercomInfo)this.extra).getDeviceSecret());
            config.setNotifyEnabled(((IntercomInfo)this.extra).isVideoSupported());
            config.remote = ((IntercomInfo)this.extra).isCloudRecordingAllowed();
            config.appId = Encoding.urlEncode(DoorcomClient.getInstance().installationId);
            config.protocol = ((IntercomInfo)this.extra).intercomTypeId;
            Thread.currentThread().setName("startCam thread for: " + config.mac);
            Logger.isEnabled();
            // Stops before the address lookup if the thread was interrupted; Thread.interrupted
            // clears the flag, and the catch below sets it again.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            // May return null. In that case the address falls back to config.address below, and
            // markActivity and handleConnectionResult are skipped.
            final InetAddress inetAddress = AddressResolver.getInstance().resolveAddress(LiveViewFragment.getActivityContext((LiveViewFragment)this.owner), ((IntercomDevice)this.target).getDeviceId(), ((IntercomInfo)this.extra).getDeviceSecret(), true);
            final HashMap pendingHosts = AddressResolver.getInstance().getOrCreateHost(((IntercomInfo)this.extra).getDeviceSecret()).ports;
            // Calls killAll on the config before the login thread and the new sessions start.
            config.killAll();
            // The login runs on its own thread in parallel with the rest of this setup and is
            // skipped for demo accounts; a failure to start it is only printed.
            if (!DemoAccountManager.getInstance().launched && !((IntercomInfo)this.extra).isDemoAccount()) {
                try {
                    new Thread(new LoginRunnable(this, config, pendingHosts, videoSupported, inetAddress)).start();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            final InetAddress targetAddress;
            // If resolution returned null but the config holds an address, that address is used.
            // If both are null, the frame callback, auth token and address update are all skipped.
            if (inetAddress == null) {
                targetAddress = config.address;
            }
            else {
                targetAddress = inetAddress;
            }
            if (targetAddress != null) {
                Logger.isEnabled();
                ((IntercomInfo)this.extra).getDeviceSecret();
                targetAddress.getHostAddress();
                ((LiveViewFragment)this.owner).setFrameCallback(config, (IntercomDevice)this.target, targetAddress, pendingHosts, videoSupported);
                // For non-remote configs, base64EncodeUtf8 is given deviceId, a colon and the
                // password; for example, id abc and password xyz give the encoding of abc:xyz.
                if (!config.isRemote()) {
                    config.authToken = Encoding.base64EncodeUtf8(((IntercomDevice)this.target).getDeviceId() + ":" + ((IntercomDevice)this.target).password);
                    config.updateAddress(targetAddress, pendingHosts);
                }
            }
            config.toString();
            final AudioPlayer videoSession;
            // StreamSession stands in as the AudioPlayer here and gets a StreamCallback carrying
            // the config and the port map.
            if (videoSupported) {
                videoSession = new StreamSession(config);
                ((StreamSession)videoSession).setCipherConfig(new StreamCallback(this, config, pendingHosts));
            }
            else {
                videoSession = new AudioPlayer(config);
            }
            // markActivity is called only when an address was actually resolved.
            if (inetAddress != null) {
                videoSession.markActivity();
            }
            final CameraUdp place = new CameraUdp(config);
            try {
                // The old static session is detached from its state sink before it is closed, so
                // it stops reporting to the fragment; any exception while closing is ignored and
                // setup continues.
                final AutoCamera previousSession = LiveViewFragment.intercomSession;
                if (previousSession != null) {
                    previousSession.setStateSink(null);
                    LiveViewFragment.intercomSession.close();
                }
            }
            catch (Exception ignored) {
                // failing to close the previous session does not stop the new one
            }
            final AutoCamera intercomSession;
            // With lanOnlyPref set, the previous stream is stopped and the session gets only the
            // audio or stream source; otherwise the UDP source is added as well.
            if (((LiveViewFragment)this.owner).lanOnlyPref) {
                LiveViewFragment.stopPreviousStream((LiveViewFragment)this.owner);
                intercomSession = new AutoCamera(config, videoSession);
            }
            else {
                intercomSession = new AutoCamera(config, videoSession, place);
            }
            // Stored statically, so the next connection finds it and closes it.
            LiveViewFragment.intercomSession = intercomSession;
            LiveViewFragment.intercomSession.setStatusCallback(new TypedHolder(this, 9));
            // The session starts unpaused for the alternate brand and paused otherwise.
            if (AppUtils.isAlternateBrand()) {
                LiveViewFragment.intercomSession.setPaused(false);
            }
            else {
                LiveViewFragment.intercomSession.setPaused(true);
            }
            LiveViewFragment.intercomSession.setStateSink(((LiveViewFragment)this.owner).statusListenerRef);
            // notifyEnabled was set from isVideoSupported, so this runs only for devices without
            // video. It resolves the address again with no device id and routes all sources to the
            // stream session if that succeeds, or to the UDP source if it returns null.
            if (!config.notifyEnabled) {
                final String deviceSecret = ((IntercomInfo)this.extra).getDeviceSecret();
                if (AddressResolver.getInstance().resolveAddress(LiveViewFragment.getHostContext((LiveViewFragment)this.owner), null, deviceSecret, true) != null) {
                    LiveViewFragment.intercomSession.setAllSources(videoSession);
                }
                else {
                    LiveViewFragment.intercomSession.setAllSources(place);
                }
            }
            // Devices with video get the fragment's sessionListener as data sink. Other devices
            // run ButtonEnableTask 0 on the UI thread instead, which is skipped when the fragment
            // has no activity.
            if (((IntercomInfo)this.extra).isVideoSupported()) {
                LiveViewFragment.intercomSession.setDataSink(((LiveViewFragment)this.owner).sessionListener, false);
            }
            else if (((LiveViewFragment)this.owner).getActivity() != null) {
                ((LiveViewFragment)this.owner).getActivity().runOnUiThread(new ButtonEnableTask(this, 0));
            }
            // The size listener is the fragment's lock, and handleCallEnded then gets the info's
            // audio support flag.
            LiveViewFragment.intercomSession.setSizeListener(((LiveViewFragment)this.owner).lock);
            ((LiveViewFragment)this.owner).handleCallEnded(((IntercomInfo)this.extra).isAudioSupported());
            // ButtonEnableTask 1 runs for every brand except the main one, again only while an
            // activity is attached.
            if (!AppUtils.isMainBrand() && ((LiveViewFragment)this.owner).getActivity() != null) {
                ((LiveViewFragment)this.owner).getActivity().runOnUiThread(new ButtonEnableTask(this, 1));
            }
            // For video devices, delayedAction runs one second later, the same delay used on the
            // demo path.
            if (((IntercomInfo)this.extra).isVideoSupported()) {
                ((LiveViewFragment)this.owner).handler.postDelayed(((LiveViewFragment)this.owner).delayedAction, 1000L);
            }
            // The connection result is reported, with flag, only when an address was resolved.
            if (inetAddress != null) {
                LiveViewFragment.handleConnectionResult((LiveViewFragment)this.owner, this.flag, true);
            }
            Logger.isEnabled();
            ((IntercomInfo)this.extra).getDeviceSecret();
        }
        catch (InterruptedException ex2) {
            // Both caught failure types clear the fragment's connecting flag; for an interrupt,
            // the thread's interrupt status is set again first.
            Thread.currentThread().interrupt();
            Logger.isEnabled();
            ex2.printStackTrace();
            ((LiveViewFragment)this.owner).connecting = false;
        }
        catch (IOException ex3) {
            ex3.printStackTrace();
            ((LiveViewFragment)this.owner).connecting = false;
        }
        finally {
            // Runs on every exit, including the demo return and the caught failures. The thread
            // name gets an Interrupted prefix, so "startCam thread for: X" becomes
            // "Interrupted[startCam thread for: X]". TaskRunnable 0 is then posted to the UI
            // thread if the fragment still has an activity.
            Thread.currentThread().setName("Interrupted[" + Thread.currentThread().getName() + "]");
            if (((LiveViewFragment)this.owner).getActivity() != null) {
                ((LiveViewFragment)this.owner).getActivity().runOnUiThread(new TaskRunnable(0));
            }
        }
    }

    /**
     * The mode 1 constructor starts with an empty queue and a null target, and leaves all mode 0
     * fields null.
     */
    public CameraConnector(final BluetoothPairing owner) {
        this.mode = 1;
        this.owner = owner;
        this.extra = new ConcurrentLinkedQueue();
        this.fragment = null;
        this.view = null;
        this.device = null;
        this.info = null;
    }
}
