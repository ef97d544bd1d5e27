/*
 * Coordinates fob flows over one shared BluetoothPairing singleton and two handlers. GATT steps
 * are queued in steps and run one at a time on a worker thread started on first use, while
 * results, HUD updates and bond watchdogs go through the main handler. A step's listener becomes
 * currentStep and the pairing's read or write callback, and its stepDone call closes the
 * connection and polls the next step. The queue advances only when the listener reports or times
 * out. finish, abortPairing and cleanUp tear down in the same order.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.ArrayAdapter;

import app.admin2.CallbackHandler;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device2.BleModule;
import app.dialog.HudManager;
import app.fenbevik.core.BluetoothPairing;
import app.fenbevik.core.FobListener;
import app.fenbevik.core.GattCallback;
import app.fenbevik.core.TimetableEditor;
import app.pairing.PairRequest;
import app.ui.BaseDeviceFragment;
import app.ui.ConfigUpdateListener;
import app.ui.MultiCallback;
import app.ui.MultiEventListener;

import admin.ble.fob.AccessCallback;
import admin.ble.fob.SaveFobTask;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

import net.digest.Encoding;

import no.nordicsemi.android.dfu.DfuServiceController;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The queue of Bluetooth LE operations on key fobs (adding, checking, pairing with door stations,
 * firmware update). A fob is first located by a scan for its service, then each GATT step
 * (connect, discover, read or write one characteristic of the fob service) runs on its own
 * connection, strictly one after the other: a step starts only when the one before has reported
 * its result or timed out. Results and HUD messages are posted to the UI thread.
 */
public final class BleFobController {

    /** Service of the fob that holds all characteristics below (same as GattCallback). */
    public static final String SERVICE_UUID = "9ba21400-9c46-4053-8bf1-9c7047c13297";
    /** List of the door stations (buttons) the fob is paired with, 14-byte records. */
    public static final String CHAR_PAIRED_LIST = "9ba21401-9c46-4053-8bf1-9c7047c13297";
    /** Pair requests written to the fob. */
    public static final String CHAR_PAIRING = "9ba21402-9c46-4053-8bf1-9c7047c13297";
    /** Commands to the fob and their answer. */
    public static final String CHAR_COMMAND = "9ba21403-9c46-4053-8bf1-9c7047c13297";
    /** Signal strength of the fob as seen by itself (one byte). */
    public static final String CHAR_SIGNAL = "9ba21404-9c46-4053-8bf1-9c7047c13297";

    /** Command byte: send the stored key of a door station again. */
    public static final int COMMAND_RESEND_KEY = 0x01;
    /** Command byte: request a firmware update of the given button serial. */
    public static final int COMMAND_UPDATE = 0x02;

    /** Time a fob has to answer one GATT step. */
    public static final int STEP_TIMEOUT = 7000;
    /** Time the user has to press the fob button while the scan runs. */
    public static final int SCAN_TIMEOUT = 20000;
    /** Time a bond has to complete before the bond step reports a failure. */
    public static final int BOND_TIMEOUT = 15000;

    /** Fobs with an open connection, by code. */
    public static final Set<String> connectedFobs = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Same object as activity.
     */
    public final Context context;
    public final Activity activity;
    /** Scan, connections and timeouts. */
    public final BluetoothPairing pairing;
    /** The same pairing object, used for scan control. */
    public final BluetoothPairing scanner;
    /** Bluetooth state of the phone (null without Bluetooth). */
    public final BluetoothPairing checker;
    /** The same pairing object, used to stop the scan before a firmware update. */
    public final BluetoothPairing scanHelper;

    public final TimetableEditor timetable;
    public final BleModule module;
    public final IntercomInfo info;
    /**
     * intercomInfo and intercom hold the same object as info.
     */
    public final IntercomInfo intercomInfo;
    public final IntercomInfo intercom;
    public final IntercomDevice device;
    /**
     * Same object as device.
     */
    public final IntercomDevice account;
    public final List portItems;
    public final BaseDeviceFragment fragment;

    /** Timetable entries per button, saved after the fob (see SaveFobTask). */
    public HashMap options;

    /** Fobs found by the current scan with their "ready to pair" flag, in the order found. */
    public HashMap<BluetoothDevice, Boolean> pendingDevices = new java.util.LinkedHashMap<>();
    /** Names shown in the device picker when several fobs were found. */
    public ArrayList deviceList;
    public ArrayAdapter adapter;
    /** Told when the user cancels the device picker. */
    public SelectionListener selectionListener;

    /** The fob whose save request is running. */
    public BleFob pendingModule;
    /** The question dialogs of the pairing flow, shown once at a time. */
    public Dialog dialog;
    public Dialog pairingDialog;

    /** Firmware update of the fob. */
    public DfuServiceController dfuController;
    /** The connection that is open during the firmware update. */
    public final FobConnection fobConnection = new FobConnection();

    /**
     * Main-thread handler; it also carries the bond watchdogs tagged with stepToken.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created by the first worker() call.
     */
    private Handler workerHandler;
    /**
     * Pending GATT steps in arrival order, guarded by their own monitor together with stepRunning
     * and currentStep.
     */
    private final ArrayDeque<Runnable> steps = new ArrayDeque<>();
    /**
     * True from the moment a step is queued on an idle queue until a nextStep runner finds the
     * queue empty.
     */
    private boolean stepRunning;
    /**
     * Listener of the running step; stepDone accepts reports only from this one.
     */
    private FobListener currentStep;
    /**
     * Tag for the watchdog posts, so they can be removed as a group without touching other posts.
     */
    private final Object stepToken = new Object();

    public BleFobController(TimetableEditor timetable, BleModule module, IntercomInfo info, IntercomDevice account,
                            List portItems, BaseDeviceFragment fragment, Activity activity) {
        this.timetable = timetable;
        this.module = module;
        this.info = info;
        this.intercomInfo = info;
        this.intercom = info;
        this.device = account;
        this.account = account;
        this.portItems = portItems;
        this.fragment = fragment;
        this.activity = activity;
        this.context = activity;
        // The pairing object is process-wide, so all controllers share its scan, callback slots
        // and connection list.
        if (BluetoothPairing.instance == null) {
            BluetoothPairing.instance = new BluetoothPairing();
        }
        this.pairing = BluetoothPairing.instance;
        this.scanner = pairing;
        this.checker = pairing;
        this.scanHelper = pairing;
    }

    /** Told when a device picker is cancelled. */
    public interface SelectionListener {
        void onCancelled();
    }

    /** The GATT connection used by the current step. */
    public static final class FobConnection {
        public BluetoothGatt gatt;

        public void disconnect() {
            // The field is cleared before closing, so it never points at a closed connection.
            BluetoothGatt g = gatt;
            gatt = null;
            BluetoothPairing.closeGatt(g);
        }
    }

    // ------------------------------------------------------------------ threads

    /** Runs a task on the UI thread. */
    public void post(Runnable task) {
        // All post variants end here; the task always runs later on the main looper, even when
        // called from the main thread.
        mainHandler.post(task);
    }

    /** See {@link #post}. */
    public void runOnUi(Runnable task) {
        post(task);
    }

    /** See {@link #post}. */
    public void enqueue(Runnable task) {
        post(task);
    }

    /** See {@link #post}. */
    public void queue(Runnable task) {
        post(task);
    }

    /** See {@link #post}. */
    public void submit(Runnable task) {
        post(task);
    }

    /** Tells the completion on the UI thread. */
    public void postTask(final CompletionCallback completion) {
        post(new Runnable() {
            @Override
            public void run() {
                completion.onComplete2();
            }
        });
    }

    /** Runs a watchdog step on the UI thread after the bond time, unless cleared before. */
    public void postPrimary(Runnable step) {
        // Tagged with stepToken so cancelPending can remove it; e.g. posted at uptime 1000 ms, it
        // runs at 16000 ms.
        mainHandler.postAtTime(step, stepToken, android.os.SystemClock.uptimeMillis() + BOND_TIMEOUT);
    }

    /** Runs a watchdog step on the worker thread after the bond time, unless cleared before. */
    public void postSecondary(Runnable step) {
        // Starts the worker thread when needed, then posts tagged like postPrimary.
        worker().postAtTime(step, stepToken, android.os.SystemClock.uptimeMillis() + BOND_TIMEOUT);
    }

    /**
     * synchronized so two first calls at once start only one HandlerThread.
     */
    private synchronized Handler worker() {
        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread("BleFobController");
            thread.start();
            workerHandler = new Handler(thread.getLooper());
        }
        return workerHandler;
    }

    /** Drops pending watchdog steps and the running timeout. */
    public void cancelPending() {
        // Removes only posts tagged with stepToken; queued steps and nextStep runners are posted
        // without it and stay.
        mainHandler.removeCallbacksAndMessages(stepToken);
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(stepToken);
        }
        pairing.cancelTimeout();
    }

    // ------------------------------------------------------------------ fob state

    /** A fob operation has reached its next state: timeouts and watchdogs of the last one end. */
    public static void clearState(BleFobController controller) {
        // Any fob state change ends every running timer of the controller, not only those of one
        // fob.
        controller.cancelPending();
    }

    /** The fob connection is up. */
    public static void onFobConnected(BleFobController controller) {
        // The connect timeout is cleared before the HUD switches to reading data.
        clearState(controller);
        HudManager.updateHudMessage(controller.context,
                FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_module_reading_data));
    }

    /** A fob answered on a connection: it counts as connected until released. */
    public static void onFobUpdated(BleFob fob) {
        if (fob != null) {
            // Keyed by code, so two BleFob objects with the same code share one entry.
            connectedFobs.add(fob.getCode());
        }
    }

    /** A new operation on the fob starts: an earlier connection state no longer counts. */
    public static void resetFob(BleFob fob) {
        if (fob != null) {
            // Same removal as releaseFob, done at the start of an operation instead of its end.
            connectedFobs.remove(fob.getCode());
        }
    }

    /** The operation on the fob has ended. */
    public static void releaseFob(BleFob fob) {
        if (fob != null) {
            connectedFobs.remove(fob.getCode());
        }
    }

    /** The fob answered with data of another format: it is not paired with this app's stations. */
    public static void handleUnexpectedResponse(BleFob fob) {
        if (fob != null) {
            // The fob is marked unpaired before it is released.
            fob.unpaired = true;
            releaseFob(fob);
        }
    }

    /** The label of a fob button in the timetable: fob user and button, e.g. "anna - Button 1". */
    public static String buttonLabel(BleFob.BleKeyFobButton button, IntercomDevice account) {
        // Without a non-empty deviceId the label is just the header, e.g. "Button 1".
        String header = button.getHeader();
        String user = account != null ? account.deviceId : null;
        return user != null && user.length() > 0 ? user + " - " + header : header;
    }

    public static boolean isConnected(BleFob fob) {
        // A null fob counts as not connected.
        return fob != null && connectedFobs.contains(fob.getCode());
    }

    // ------------------------------------------------------------------ locating and connecting

    /**
     * Locates the fob and reports it to the callback. With {@code located} the fob's known address
     * is used as it is: onDeviceResult(device, connected, false). Otherwise a scan runs until the
     * fob advertises; the found device is connected and onDeviceBond or onDeviceResult follows.
     * {@code secure} bonds the fob before it is used, {@code reconnect} lets the connection be
     * retried once.
     */
    public void connect(BleFob fob, boolean located, boolean secure, boolean reconnect,
                        DeviceResultCallback callback, ConfigUpdateListener resultHandler) {
        // With Bluetooth off, the callback gets a ConnectDeviceTask on the UI thread and no scan
        // starts.
        if (!pairing.isBluetoothEnabled()) {
            post(new ConnectDeviceTask(callback, null, 0));
            return;
        }
        // Null when the fob has no code, there is no adapter, or the code gives no valid address.
        BluetoothDevice known = deviceOf(fob);
        // When no address can be made, located is ignored and the fob is scanned for.
        if (located && known != null) {
            // the search is over
            pairing.stopScan();
            // Reported at once on the calling thread, with the connection flag taken from
            // connectedFobs.
            callback.onDeviceResult(known, isConnected(fob), false);
            return;
        }
        // Only a bond that is already complete skips the scan; a secure request for an unbonded
        // fob still scans.
        if (secure && known != null && known.getBondState() == BluetoothDevice.BOND_BONDED) {
            // a bonded fob is connected straight away, without a scan
            FobDeviceHandler handler = new FobDeviceHandler(this, fob, bondCallbackOf(callback), reconnect, null);
            // The handler goes on as if the scan had just found the known device.
            handler.onDevice(known, false, false);
            return;
        }
        // Every other case scans, and the handler receives the device that is found.
        startSearch(fob, new FobDeviceHandler(this, fob, bondCallbackOf(callback), reconnect, null));
    }

    /**
     * Connects again after a failed attempt ({@code deviceLost}: no device was found at all); the
     * fob is searched again either way, since its last connection did not last.
     */
    public void connectFob(BleFob fob, boolean deviceLost, DeviceResultCallback callback) {
        // Always scans (located false), without bonding, allowing one reconnect.
        connect(fob, false, false, true, callback, null);
    }

    /** See {@link #connect}. */
    public void connectFob(BleFob fob, boolean located, boolean secure, boolean reconnect,
                           DeviceResultCallback callback, ConfigUpdateListener resultHandler) {
        connect(fob, located, secure, reconnect, callback, resultHandler);
    }

    /** Connects the fob with a bonded (encrypted) link, see {@link #connect}. */
    public void connectSecure(BleFob fob, boolean located, boolean bond, boolean reconnect,
                              DeviceResultCallback callback, ConfigUpdateListener resultHandler) {
        // bond is passed on as connect's secure flag.
        connect(fob, located, bond, reconnect, callback, resultHandler);
    }

    private BluetoothDevice deviceOf(BleFob fob) {
        if (fob == null) {
            return null;
        }
        BluetoothDevice device = null;
        if (fob.code != null && pairing.adapter != null) {
            String mac = StringUtils.toMac(fob.code);
            // checkBluetoothAddress accepts only upper-case colon-separated six-pair addresses, so
            // getRemoteDevice is never given an address it would reject.
            if (BluetoothAdapter.checkBluetoothAddress(mac)) {
                device = pairing.adapter.getRemoteDevice(mac);
            }
        }
        return device;
    }

    private static DeviceBondCallback bondCallbackOf(final DeviceResultCallback callback) {
        // A callback that already handles bonds is used as it is; any other gets an adapter that
        // forwards onDeviceBond to onDeviceResult with the same arguments.
        if (callback instanceof DeviceBondCallback) {
            return (DeviceBondCallback) callback;
        }
        return new DeviceBondCallback() {
            @Override
            public void onDeviceBond(BluetoothDevice device, boolean valid, boolean createNew) {
                callback.onDeviceResult(device, valid, createNew);
            }
        };
    }

    /** Scans for fobs; the first fob that is ready to pair goes to {@code found}. */
    private void startSearch(BleFob fob, DeviceCallback found) {
        DeviceSetupTask setup = new DeviceSetupTask();
        setup.controller = this;
        setup.listener = fob;
        setup.reason = found;
        // The found-devices map and the pairing cache are emptied, so a fob from an earlier search
        // is not picked again.
        pendingDevices.clear();
        pairing.cache.clear();
        pairing.collectAll = false;
        // The setup task becomes the pairing's connection helper until cancelScan clears it.
        pairing.connectionHelper = setup;
        HudManager.showSpinnerHud(context,
                FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_fob_discovering_devices));
        // Scan and 20-second timeout start together, with the setup task as the timeout's
        // listener.
        pairing.startScan(BleFob.SERVICE_UUIDS, pairing.scanTimeoutRunnable);
        pairing.startTimeout(setup, null, pairing.scanner, SCAN_TIMEOUT, false);
    }

    /** Stops the scan of the current search. */
    public void cancelScan() {
        pairing.stopScan();
        pairing.connectionHelper = null;
    }

    /** Stops the running step: scan, bond watchdog and timeout. */
    public void cancel() {
        cancelPending();
        pairing.stopScan();
    }

    /** Closes every fob connection. */
    public void disconnect() {
        // The controller's own step connection closes first, then every connection the pairing
        // holds.
        fobConnection.disconnect();
        pairing.disconnectAll();
    }

    /** Drops the queued GATT steps and forgets the running one, so the next step starts at once. */
    private void clearSteps() {
        synchronized (steps) {
            steps.clear();
            // With stepRunning false, the next step call posts a fresh runner.
            stepRunning = false;
            currentStep = null;
        }
    }

    /** Forgets the found devices and closes the dialogs, before a new search. */
    public void reset() {
        cancelPending();
        pendingDevices.clear();
        deviceList = null;
        adapter = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /** Ends the fob operation: connections are closed and the completion is told on the UI thread. */
    public void finish(final CompletionCallback completion) {
        // Timers and scan stop first, then the queue empties, then the connections close.
        cancel();
        clearSteps();
        disconnect();
        post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread: the HUD goes before the completion is called.
                HudManager.dismissHud();
                if (completion != null) {
                    completion.onComplete2();
                }
            }
        });
    }

    /** Ends a firmware update: the connection is given back to the DFU service. */
    public void finishDfu() {
        fobConnection.disconnect();
        dfuController = null;
        pairing.cancelTimeout();
    }

    /** Releases everything after a failed firmware update start. */
    public void cleanUp() {
        cancel();
        clearSteps();
        disconnect();
        pairing.connectionHelper = null;
        dfuController = null;
    }

    // ------------------------------------------------------------------ GATT steps

    /**
     * Reads one characteristic of the fob service; the value (or null and false) goes to the
     * callback on the UI thread.
     */
    public void connectService(BluetoothDevice device, String characteristic, boolean notifyCancel,
                               boolean secure, DataCallback callback) {
        // The read joins the step queue and may wait for earlier steps.
        final GattReadListener listener = new GattReadListener(this, notifyCancel, callback, secure);
        step(device, null, characteristic, listener, null);
    }

    /** Writes a value to one characteristic; the GATT status goes to the callback's onResult2. */
    public void write(BluetoothDevice device, String characteristic, byte[] value, ResultCallback callback) {
        final ConnectivityListener listener = new ConnectivityListener(this, callback, false);
        // Queued like a read; the listener gets the write status.
        step(device, value, characteristic, null, listener);
    }

    private void step(final BluetoothDevice device, final byte[] value, final String characteristic,
                      final GattReadListener reader, final ConnectivityListener writer) {
        Runnable op = new Runnable() {
            @Override
            public void run() {
                synchronized (steps) {
                    // Set before anything can report, so this step's report is accepted by
                    // stepDone.
                    currentStep = reader != null ? reader : writer;
                }
                // Without a device or Bluetooth the step fails at once: a read reports null and
                // false, and a write reports GATT_FAILURE.
                if (device == null || !pairing.isBluetoothEnabled()) {
                    if (reader != null) {
                        reader.onCharacteristicRead(null, false);
                    } else {
                        writer.onStatus(BluetoothGatt.GATT_FAILURE, false);
                    }
                    return;
                }
                // Both slots are overwritten, so the pairing serves only the running step's
                // listener.
                pairing.readWriteCallback = reader;
                pairing.writeCallback = writer;
                BluetoothGattCallback callback = new GattCallback(pairing, value, Arrays.asList(characteristic));
                // A direct connect attempt (autoConnect false) over the LE transport.
                BluetoothGatt gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
                fobConnection.gatt = gatt;
                // Added under the list's own lock.
                synchronized (pairing.gattConnections) {
                    pairing.gattConnections.add(gatt);
                }
                FobListener timeout = reader != null ? reader : writer;
                // A 7-second timeout on this connection, with the step's listener as its target.
                pairing.startTimeout(timeout, gatt, null, STEP_TIMEOUT, false);
            }
        };
        // A runner starts only when none is active; e.g. a read queued while a write runs waits
        // for that write's stepDone.
        synchronized (steps) {
            steps.add(op);
            if (stepRunning) {
                return;
            }
            stepRunning = true;
        }
        worker().post(nextStep());
    }

    private Runnable nextStep() {
        return new Runnable() {
            @Override
            public void run() {
                Runnable op;
                synchronized (steps) {
                    op = steps.poll();
                    if (op == null) {
                        // The runner ends on an empty queue, so the next step call starts a new
                        // one.
                        stepRunning = false;
                        return;
                    }
                }
                // Runs outside the lock, so other threads can queue steps or report while the
                // connect starts.
                op.run();
            }
        };
    }

    /**
     * The step of this listener has its result (or timed out): its connection closes and the next
     * step starts. Later reports of the same step are ignored.
     */
    public void stepDone(FobListener listener) {
        synchronized (steps) {
            // A late report, e.g. a read result arriving after its timeout has already moved on,
            // is ignored.
            if (listener != currentStep) {
                return;
            }
            currentStep = null;
        }
        // The timeout stops before the connection closes, so it cannot fire for a finished step.
        pairing.cancelTimeout();
        fobConnection.disconnect();
        // Each finished step posts one runner, which starts the next queued step or marks the
        // queue idle.
        worker().post(nextStep());
    }

    // ------------------------------------------------------------------ bonding and pairing

    /** Reads the stations the fob is paired with, then the pairing flow goes on in MenuActionHandler. */
    public void bondDevice(BleFob fob, BluetoothDevice device, CallbackHandler state) {
        bondDevice(fob, device, new MenuActionHandler(this, fob, state, device));
    }

    /**
     * Reads the list of stations the fob is paired with into fob.buttons; the callback gets
     * onConfirm(success, false).
     */
    public void bondDevice(BleFob fob, BluetoothDevice device, BooleanPairCallback callback) {
        // The status message is posted before the read is queued.
        runOnUi(new StatusMessageTask(this, 11));
        connectService(device, CHAR_PAIRED_LIST, false, false, new MultiCallback(this, callback, fob, 1));
    }

    /** Pairs the fob with this door station: a pair request with the fob's key is written. */
    public void pairFob(BleFob fob, BluetoothDevice device, FobPairingHandler handler) {
        runOnUi(new StatusMessageTask(this, 3));
        PairRequest request = new PairRequest(PairRequest.KIND_STATION);
        // The request carries this station's BLE address as its name and the fob's OOB key.
        request.name = info.bleAddress;
        request.oobKey = fob.oobKey;
        // canRetry is not read; the paired flag alone goes to handler.onPowerChanged.
        pairWithRequest(request, device, false, new FobBondCallback(this, info.bleAddress, fob, false, new PairingResultListener() {
            @Override
            public void onPairingResult(boolean paired, boolean canRetry) {
                if (paired) {
                    // the fob holds the station now: save it on the door station
                    handler.onPowerChanged(true);
                } else {
                    handler.onPowerChanged(false);
                }
            }
        }));
    }

    /** Writes a pair request to the fob; the write result goes to the callback's onResult2. */
    public void pairWithRequest(PairRequest request, BluetoothDevice device, boolean secure, FobBondCallback callback) {
        // The request is serialised by toBytes and written as one value to the pairing
        // characteristic.
        write(device, CHAR_PAIRING, request.toBytes(), callback);
    }

    /**
     * Pairs the fob (found again by a scan) with the station at {@code stationAddress}; used when
     * saving on the station failed and the fob must learn the station again.
     */
    public void startPairing(final BleFob fob, String stationAddress, int payloadType, boolean secure, Object stateHandler) {
        final FobPairingCallback pairingCallback = new FobPairingCallback(this, fob, stationAddress, payloadType, secure,
                new PairingResultListener() {
                    @Override
                    public void onPairingResult(boolean paired, boolean canRetry) {
                        // The fob is released whatever the pairing outcome.
                        releaseFob(fob);
                    }
                });
        // With located true, a fob whose address can be made is reported at once without a scan.
        connect(fob, true, false, false, pairingCallback, null);
    }

    /** Stops a pairing run after the fob refused it. */
    public void abortPairing(Runnable report) {
        cancel();
        clearSteps();
        disconnect();
        // Posted, so the report runs on the main thread after the teardown above.
        post(report);
    }

    /**
     * Sends a command to the fob for the station with the given address: the command byte, the
     * station address (6 bytes) and the key follow each other.
     */
    public void sendFobCommand(BleFob fob, String stationAddress, byte[] key, boolean resend, BleFobPairingCallback callback) {
        BluetoothDevice device = deviceOf(fob);
        // Colons are stripped before hex decoding, so six colon-separated hex pairs give 6 bytes;
        // a null address adds none.
        byte[] address = stationAddress != null ? Encoding.hexDecode(stationAddress.replace(":", "")) : new byte[0];
        byte[] payloadKey = key != null ? key : new byte[0];
        // One command byte, then the address, then the key; e.g. 6 address bytes and a 16-byte key
        // give 23 bytes.
        byte[] command = new byte[1 + address.length + payloadKey.length];
        // With resend false the command byte is 0.
        command[0] = (byte) (resend ? COMMAND_RESEND_KEY : 0);
        System.arraycopy(address, 0, command, 1, address.length);
        System.arraycopy(payloadKey, 0, command, 1 + address.length, payloadKey.length);
        final BleFobPairingCallback result = callback;
        write(device, CHAR_COMMAND, command, new ResultCallback() {
            @Override
            public void onResult2(boolean success) {
                // canRetry is always the opposite of success.
                result.onPairingResult(success, !success);
            }
        });
    }

    /**
     * Sends the fob a command for one paired station (by serial and type); both callers pass a
     * MultiEventListener of kind 13, so the write result goes to its onPairingResult, which drops
     * the station from the list on success.
     */
    public void requestUpdate(BleFob fob, String serial, int variant, boolean secure, final MultiEventListener listener) {
        byte[] serialBytes = serial != null ? Encoding.hexDecode(serial) : new byte[0];
        // Update command byte, variant byte, then the serial; e.g. a 12-hex-digit serial gives 6
        // bytes and an 8-byte command.
        byte[] command = new byte[2 + serialBytes.length];
        command[0] = (byte) COMMAND_UPDATE;
        // Only the low 8 bits of variant are kept.
        command[1] = (byte) variant;
        System.arraycopy(serialBytes, 0, command, 2, serialBytes.length);
        write(deviceOf(fob), CHAR_COMMAND, command, new ResultCallback() {
            @Override
            public void onResult2(boolean success) {
                listener.onPairingResult(success, !success);
            }
        });
    }

    /** Saves the fob on the door station (ble.cgi) and then its timetable entries. */
    public void saveFob(BleFob fob, String deviceId, int mode, boolean add, AccessCallback callback) {
        // Remembered as the fob being saved while the request runs.
        pendingModule = fob;
        // The task's add flag is true when adding or when mode is 2.
        SaveFobTask task = new SaveFobTask(info, account, fob, add || mode == 2, timetable, context, callback);
        // The task gets options as they are at this moment, so timetable entries set later are not
        // saved.
        task.extra = options;
        task.execute();
    }
}
