/*
 * Runs one of several unrelated jobs, chosen by the kind number passed to the constructor, against
 * an owner object and up to two inputs that each branch casts to the types it expects. Some kinds
 * do blocking network or socket work and must run off the main thread: refreshing an intercom
 * account, probing a host for forwarded devices, starting or preparing a camera stream, parsing
 * monitor broadcasts and resolving a station's credentials. Kinds 1, 2 and 6 change views and must
 * run on the main thread. Background branches that need the UI afterwards post a follow-up
 * runnable that receives this instance. Kinds 1 and 6 branch on CameraStatus ordinals, so they
 * depend on the order in which that enum declares its constants.
 */
package ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.app.C2DMLibReceiver;
import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralHisFragment;
import de.solnotia.intercomlib.services.BroadcastMonitorService;
import de.solnotia.intercomlib.view.ZoomableImageView;

import app.camera.AudioPlayer;
import app.camera.AutoCamera;
import app.camera.CameraConfig;
import app.camera.CameraStatus;
import app.camera.CameraUdp;
import app.camera.JpegDecoder;
import app.camera.StreamSession;
import app.camera.TransportType;
import app.fenbevik.core.SmartlockListController;
import app.device.BroadcastMonitorPackage;
import app.device.DemoAccountManager;
import app.device.DiscoveredDevice;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import net.digest.CipherType;
import net.digest.Encoding;
import app.fenbevik.FenbevikStation;
import app.errors.ConnectException;
import app.errors.DeviceException;
import app.fragments.FragmentCallbacks;
import app.fragments.LiveFragment;
import app.fragments.VisibilityTask;
import app.messaging.Logger;
import app.model.AddressResolver;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import app.ui.ActionRunnable;
import app.ui.AddressCallback;
import app.ui.BackgroundTask3;
import app.ui.CallStateListener;
import app.ui.DeviceTask;
import app.ui.ErrorUiRunnable;
import app.ui.IntercomFragment;
import app.ui.IntercomListFragment;
import app.ui.IoItemsLoader;
import app.ui.RefreshTimer;
import app.ui.TaskRunnable;
import app.ui.TaskRunnable2;
import app.util.AppUtils;
import app.util.StringUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every branch reads only the four final fields, so an instance keeps no state between runs. The
 * same instance can be run again or handed to the follow-up runnables the branches post.
 */
public class ConnectionRunnable implements Runnable {
    /**
     * Selects the branch in run: values 0 to 8 each have their own case, and any other value falls
     * to the default station lookup. Only 7 gets its own toString text.
     */
    public final int kind;
    /**
     * Object the job acts on, cast per kind: IntercomListFragment (0), CallStateListener (1),
     * IntercomFragment (2), MainContainerActivity (3), AddressResolver (4), LiveFragment (5),
     * FragmentCallbacks (6), IntercomApp (7), BroadcastMonitorService (8),
     * ConfigurePeripheralHisFragment (any other kind).
     */
    public final Object owner;
    /**
     * Main input, cast per kind: an IntercomDevice (0, 5, 7), a CameraStatus (1, 6), a Bitmap
     * frame (2), an InetAddress (4), a DatagramPacket (8) or a FenbevikStation (default). Kind 3
     * ignores it.
     */
    public final Object data;
    /**
     * Secondary input, cast per kind: IntercomInfo (0, 2, 5, 7), the retry text String used by
     * status 7 of kinds 1 and 6, a DiscoveredDevice (4), the receiving DatagramSocket (8) or an
     * error TextView (default). Kind 0 accepts null here.
     */
    public final Object extra;

    /**
     * Stores the references without any checks. A type that does not match the kind only fails
     * when run casts it, as a ClassCastException on whichever thread runs the job.
     */
    public ConnectionRunnable(final Object owner, final Object data, final Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
        this.extra = extra;
    }

    /**
     * Only kind 7 has a readable name, the same text kind 7 gives its thread at the start of the
     * work. All other kinds keep Object's class-and-hash form.
     */
    @Override
    public String toString() {
        switch (kind) {
            case 7:
                return "runCameraInit";
            default:
                return super.toString();
        }
    }

    /**
     * Dispatches on kind. Each case ends with break or return, so exactly one job runs per call.
     * Exceptions a branch does not catch propagate to the executor or handler that called run.
     */
    @Override
    public void run() {
        switch (kind) {
            // Background refresh of one intercom account for the list screen. It blocks on the
            // network, so it must not run on the main thread.
            case 0: {
                IntercomListFragment owner = (IntercomListFragment) this.owner;
                try {
                    DoorcomClient client = DoorcomClient.instance;
                    IntercomDevice device = (IntercomDevice) data;
                    IntercomInfo info = (IntercomInfo) extra;
                    Context context = owner.context;
                    // The fourth argument is true when no earlier info is supplied or the earlier
                    // info allows cloud recording. For example, info == null gives true, and info
                    // with cloud recording disallowed gives false.
                    IntercomInfo fetched = client.fetchUser(device.deviceId, device.password, info,
                            info == null || info.isCloudRecordingAllowed(), false, context);
                    // A fetched result replaces the device in the shared registry. When the fetch
                    // returns nothing, the registry's current values are saved again, so the
                    // stored list still matches memory.
                    if (fetched != null) {
                        IntercomRegistry.getInstance().addDevice(owner.getAppContext(), fetched);
                    } else {
                        IntercomRegistry registry = IntercomRegistry.getInstance();
                        // The cast requires devicesById to be a TreeMap, so values are saved in
                        // key order. A failed cast lands in the generic catch below and nothing is
                        // saved.
                        registry.saveDevices(owner.getAppContext(), ((TreeMap) registry.devicesById).values());
                    }
                } catch (ConnectException e) {
                    // A ConnectException is reported on the UI thread through ActionRunnable kind
                    // 13, which receives this instance. The report is skipped if the fragment has
                    // no activity. Any other exception is dropped without a trace.
                    if (owner.getActivity() != null) {
                        owner.getActivity().runOnUiThread(new ActionRunnable(this, 13));
                    }
                } catch (Exception e) {
                }
            }
            break;
            // Main-thread rendering of a camera status on the IntercomFragment reached through
            // owner.owner. It updates the connection label, overlay views and control buttons, and
            // all view fields are null-checked because layouts can omit them.
            case 1: {
                CallStateListener owner = (CallStateListener) this.owner;
                // This lookup only guards against layouts without a connection-state view. The
                // label then shows the enum constant's toString text.
                View stateView = owner.owner.findView(R.id.connectionState);
                CameraStatus status = (CameraStatus) data;
                if (stateView != null) {
                    ((TextView) owner.owner.findView(R.id.connectionState)).setText(status.toString());
                }


                owner.owner.registry.getActiveDevice(true).getDeviceSecret();

                // The active device and peripheral are read once and reused by every branch. Later
                // calls to getActiveDevice(true) fetch them again.
                IntercomInfo activeDevice = owner.owner.registry.getActiveDevice(true);
                IntercomDevice activePeripheral = owner.owner.registry.getActivePeripheral();
                // b records whether a talk is in progress. The branches below enable open, light
                // and call buttons only when b is false.
                boolean b = activeDevice.isTalking();

                // With the brand check true and the ring timed out, the status is ignored. Only
                // the connection-state label set above reflects it.
                if (AppUtils.isFenbevikBrand() && owner.owner.isRingTimedOut(activePeripheral, true)) {
                    return;
                }

                // On a detached fragment nothing else happens. This check also protects the
                // getActivity() dereference at the end of the switch.
                if (owner.owner.getActivity() != null) {
                    // The cases are ordinals, not constants, so adding or reordering CameraStatus
                    // constants changes which branch a status takes. Ordinals 0, 4 and 10, and any
                    // above 11, land in default.
                    switch (status.ordinal()) {
                        // Ordinal 1 clears the status text, dismisses an open dialog, hides every
                        // overlay and re-enables controls as far as the talking state allows. Its
                        // break leads on to removeDialog(2).
                        case 1: {
                            // Clears the flag that ordinal 5 sets.
                            owner.owner.micPermissionDenied = false;

                            owner.owner.setStatusText("");
                            if (owner.owner.dialog != null && owner.owner.dialog.isShowing()) {
                                try {
                                    owner.owner.dialog.dismiss();
                                } catch (Exception e3) {
                                }
                            }
                            if (owner.owner.progressView != null) {
                                owner.owner.progressView.setVisibility(View.INVISIBLE);
                            }
                            if (owner.owner.paymentTitleView != null) {
                                owner.owner.paymentTitleView.setVisibility(View.GONE);
                            }
                            if (owner.owner.paymentTextView != null) {
                                owner.owner.paymentTextView.setVisibility(View.GONE);
                            }
                            if (owner.owner.videoDisabledTextView != null) {
                                owner.owner.videoDisabledTextView.setVisibility(View.GONE);
                            }
                            if (owner.owner.nfrTextView != null) {
                                owner.owner.nfrTextView.setVisibility(View.GONE);
                            }
                            // open1Button is enabled only when no talk is running and
                            // IoItemsLoader finds at least one item for the active device and
                            // peripheral. This builds a fresh loader and SmartlockListController
                            // on every such status. When the test fails, the button keeps its
                            // previous state rather than being disabled.
                            if (owner.owner.open1Button != null && !b
                                    && new IoItemsLoader(owner.owner.registry.getActiveDevice(true),
                                            owner.owner.registry.getActivePeripheral(), false,
                                            new SmartlockListController(owner.owner.context, activeDevice, activePeripheral),
                                            owner.owner.context).items.length > 0) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.open1Button, true);
                            }
                            if (owner.owner.open2Button != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.open2Button, !b);
                            }
                            if (owner.owner.openButton4 != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.openButton4, !b);
                            }
                            if (owner.owner.lightButton != null) {
                                // The light button also needs irLedMode other than -1. For
                                // example, an idle device with irLedMode -1 leaves it disabled.
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.lightButton, !b && activeDevice.irLedMode != -1);
                            }
                            // Hangup and pickup are only managed here for devices that are not
                            // SIP-registrable, and then need audio support as well. For
                            // SIP-registrable devices they keep whatever state they had.
                            if (!activeDevice.isSipRegistrable()) {
                                if (owner.owner.hangupButton != null) {
                                    IntercomListFragment.setEnabledWithAlpha(owner.owner.hangupButton, (!b && activeDevice.hasAudioSupport));
                                }
                                if (owner.owner.pickupButton != null) {
                                    IntercomListFragment.setEnabledWithAlpha(owner.owner.pickupButton, (!b && activeDevice.hasAudioSupport));
                                }
                            }

                            // Stopping the timeout and hide timers keeps a timer already scheduled
                            // from overriding the connected state just shown.
                            owner.owner.cancelTimeout();
                            owner.owner.cancelHideTimer();

                            // Checked again just before the break because removeDialog(2) after
                            // the switch dereferences getActivity().
                            if (owner.owner.getActivity() == null) {
                                return;
                            }
                            break;
                        }
                        // Ordinal 2 shows the licence message and the payment views, disables
                        // every control, cancels all timers and stops the call. It returns without
                        // removing dialog 2.
                        case 2: {
                            owner.owner.showStatus(2131231186, owner.owner.getString(R.string.common_app_licence_not_valid));

                            if (owner.owner.progressView != null) {
                                owner.owner.progressView.setVisibility(View.INVISIBLE);
                            }
                            if (owner.owner.paymentTitleView != null) {
                                owner.owner.paymentTitleView.setVisibility(View.VISIBLE);
                            }
                            if (owner.owner.paymentTextView != null) {
                                owner.owner.paymentTextView.setVisibility(View.VISIBLE);
                            }
                            if (owner.owner.videoDisabledTextView != null) {
                                owner.owner.videoDisabledTextView.setVisibility(View.INVISIBLE);
                            }
                            if (owner.owner.nfrTextView != null) {
                                owner.owner.nfrTextView.setVisibility(View.GONE);
                            }

                            // Unlike ordinal 1, every button is disabled here whatever the talking
                            // state and the device's SIP setting.
                            if (owner.owner.open1Button != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.open1Button, false);
                            }
                            if (owner.owner.open2Button != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.open2Button, false);
                            }
                            if (owner.owner.openButton4 != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.openButton4, false);
                            }
                            if (owner.owner.lightButton != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.lightButton, false);
                            }
                            if (owner.owner.hangupButton != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.hangupButton, false);
                            }
                            if (owner.owner.pickupButton != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.pickupButton, false);
                            }

                            owner.owner.cancelTimers();
                            owner.owner.stopCall();

                            return;
                        }
                        // Ordinal 3 sets the info_nfrdevice text. With the brand check true it
                        // only shows nfrIconView and returns, leaving the progress view and the
                        // buttons as they were. That icon is not null-checked, unlike the other
                        // views.
                        case 3: {
                            owner.owner.setStatusText(owner.owner.getString(R.string.info_nfrdevice));
                            owner.owner.showStatus(2131231186, null);

                            if (owner.owner.paymentTitleView != null) {
                                owner.owner.paymentTitleView.setVisibility(View.GONE);
                            }
                            if (owner.owner.paymentTextView != null) {
                                owner.owner.paymentTextView.setVisibility(View.GONE);
                            }
                            if (owner.owner.videoDisabledTextView != null) {
                                owner.owner.videoDisabledTextView.setVisibility(View.GONE);
                            }
                            if (AppUtils.isFenbevikBrand()) {
                                owner.owner.nfrIconView.setVisibility(View.VISIBLE);
                                return;
                            }
                            if (owner.owner.progressView != null) {
                                owner.owner.progressView.setVisibility(View.INVISIBLE);
                            }
                            if (owner.owner.nfrTextView != null) {
                                owner.owner.nfrTextView.setVisibility(View.VISIBLE);
                            }
                            if (owner.owner.open1Button != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.open1Button, false);
                            }
                            if (owner.owner.open2Button != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.open2Button, false);
                            }
                            if (owner.owner.openButton4 != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.openButton4, false);
                            }
                            if (owner.owner.lightButton != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.lightButton, false);
                            }
                            // As in ordinal 1, hangup and pickup are only disabled for devices
                            // that are not SIP-registrable.
                            if (!activeDevice.isSipRegistrable()) {
                                if (owner.owner.hangupButton != null) {
                                    IntercomListFragment.setEnabledWithAlpha(owner.owner.hangupButton, false);
                                }
                                if (owner.owner.pickupButton != null) {
                                    IntercomListFragment.setEnabledWithAlpha(owner.owner.pickupButton, false);
                                }
                            }
                            return;
                        }
                        // With video support, ordinal 5 stops the timers, sets
                        // micPermissionDenied, hangs up a running talk and shows the
                        // video-disabled text, then re-enables controls like ordinal 1 but without
                        // the IoItemsLoader check. Without video support, control passes into the
                        // ordinal 6 check.
                        case 5: {
                            if (activeDevice.videoSupport) {
                                owner.owner.cancelTimers();

                                owner.owner.micPermissionDenied = true;

                                if (owner.owner.registry.getActiveDevice(true).isTalking) {
                                    owner.owner.hangUp((View) null);
                                }
                                // videoSupport is already known true here, so only a peripheral
                                // that does not allow watching shows the watch-always text. The
                                // permanent variant of the text is chosen when
                                // watchAlwaysPermanentDisabled is set.
                                if (activeDevice.videoSupport && !activePeripheral.allowWatch) {
                                    owner.owner.setStatusText(owner.owner.getString(activeDevice.watchAlwaysPermanentDisabled ? R.string.watch_always_permanent_info : R.string.watch_always_info));
                                    if (AppUtils.isFenbevikBrand()) {
                                        owner.owner.showStatus(2131231381, null);
                                    } else {
                                        owner.owner.showStatus(2131231186, null);
                                    }
                                }

                                if (owner.owner.progressView != null) {
                                    owner.owner.progressView.setVisibility(View.INVISIBLE);
                                }
                                if (owner.owner.paymentTitleView != null) {
                                    owner.owner.paymentTitleView.setVisibility(View.GONE);
                                }
                                if (owner.owner.paymentTextView != null) {
                                    owner.owner.paymentTextView.setVisibility(View.GONE);
                                }
                                if (owner.owner.videoDisabledTextView != null) {
                                    owner.owner.videoDisabledTextView.setVisibility(View.VISIBLE);
                                }
                                if (owner.owner.nfrTextView != null) {
                                    owner.owner.nfrTextView.setVisibility(View.GONE);
                                }
                                if (owner.owner.open1Button != null) {
                                    IntercomListFragment.setEnabledWithAlpha(owner.owner.open1Button, !b);
                                }
                                if (owner.owner.open2Button != null) {
                                    IntercomListFragment.setEnabledWithAlpha(owner.owner.open2Button, !b);
                                }
                                if (owner.owner.openButton4 != null) {
                                    IntercomListFragment.setEnabledWithAlpha(owner.owner.openButton4, !b);
                                }
                                if (owner.owner.lightButton != null) {
                                    IntercomListFragment.setEnabledWithAlpha(owner.owner.lightButton, !b && activeDevice.irLedMode != -1);
                                }
                                if (!activeDevice.isSipRegistrable()) {
                                    if (owner.owner.hangupButton != null) {
                                        IntercomListFragment.setEnabledWithAlpha(owner.owner.hangupButton, (!b && activeDevice.hasAudioSupport));
                                    }
                                    if (owner.owner.pickupButton != null) {
                                        IntercomListFragment.setEnabledWithAlpha(owner.owner.pickupButton, (!b && activeDevice.hasAudioSupport));
                                    }
                                }

                                owner.owner.cancelHideTimer();

                                if (owner.owner.getActivity() == null) {
                                    return;
                                }
                                break;
                            }
                            // without video support this falls through to the UDP check below
                        }
                        // Acts only for devices without video whose shared
                        // IntercomFragment.intercomSession uses UDP: it hangs up, stops the call
                        // and offers the watch-always dialog. In every other case nothing changes,
                        // and it returns without removing dialog 2.
                        case 6: {
                            if (!activeDevice.videoSupport && IntercomFragment.intercomSession.getTransport() == TransportType.UDP) {
                                owner.owner.hangUp((View) null);
                                owner.owner.stopCall();
                                owner.owner.showWatchAlwaysDialog();
                            }
                            return;
                        }
                        // Ordinal 7 clears the status only when video is supported and the ring
                        // has not timed out. It then hides overlays, disables all controls, starts
                        // a retry timer with the text from extra, stops the call and shows error
                        // 2.
                        case 7: {
                            if (activeDevice.videoSupport && !owner.owner.isRingTimedOut(activePeripheral, true)) {
                                owner.owner.setStatusText("");
                                owner.owner.showStatus(2131231186, null);
                                if (owner.owner.progressView != null) {
                                    owner.owner.progressView.setVisibility(View.INVISIBLE);
                                }
                            }
                            if (owner.owner.paymentTitleView != null) {
                                owner.owner.paymentTitleView.setVisibility(View.INVISIBLE);
                            }
                            if (owner.owner.paymentTextView != null) {
                                owner.owner.paymentTextView.setVisibility(View.INVISIBLE);
                            }
                            if (owner.owner.videoDisabledTextView != null) {
                                owner.owner.videoDisabledTextView.setVisibility(View.INVISIBLE);
                            }
                            if (owner.owner.nfrTextView != null) {
                                owner.owner.nfrTextView.setVisibility(View.GONE);
                            }

                            if (owner.owner.open1Button != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.open1Button, false);
                            }
                            if (owner.owner.open2Button != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.open2Button, false);
                            }
                            if (owner.owner.openButton4 != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.openButton4, false);
                            }
                            if (owner.owner.lightButton != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.lightButton, false);
                            }
                            if (owner.owner.hangupButton != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.hangupButton, false);
                            }
                            if (owner.owner.pickupButton != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.pickupButton, false);
                            }

                            // All timers are cancelled before the new RefreshTimer starts, so only
                            // the new one runs. It is stored in dialogHelper before start(), so a
                            // later cancel through that field reaches it.
                            owner.owner.cancelTimers();
                            IntercomFragment fragment = owner.owner;
                            // extra must be a String for this status; any other type throws
                            // ClassCastException here.
                            String text = (String) extra;
                            fragment.cancelHideTimer();
                            (fragment.dialogHelper = new RefreshTimer(fragment, text, 1)).start();
                            owner.owner.stopCall();
                            owner.owner.showError(2);

                            return;
                        }
                        // Ordinals 8 and 9 share this branch. It stops the call first, then
                        // enables the open and light buttons without checking the talking state or
                        // irLedMode.
                        case 8:
                        case 9: {
                            // The call is stopped before any view work, so it ends even if a later
                            // view call throws.
                            owner.owner.stopCall();

                            if (activeDevice.videoSupport && !owner.owner.isRingTimedOut(activePeripheral, true)) {
                                owner.owner.setStatusText("");
                                owner.owner.showStatus(2131231186, null);
                            }
                            if (owner.owner.progressView != null) {
                                owner.owner.progressView.setVisibility(View.INVISIBLE);
                            }
                            if (owner.owner.paymentTitleView != null) {
                                owner.owner.paymentTitleView.setVisibility(View.INVISIBLE);
                            }
                            if (owner.owner.paymentTextView != null) {
                                owner.owner.paymentTextView.setVisibility(View.INVISIBLE);
                            }
                            if (owner.owner.videoDisabledTextView != null) {
                                owner.owner.videoDisabledTextView.setVisibility(View.INVISIBLE);
                            }
                            if (owner.owner.nfrTextView != null) {
                                owner.owner.nfrTextView.setVisibility(View.GONE);
                            }

                            // Buttons are enabled unconditionally here, unlike ordinal 1, so the
                            // user can act again after the failure.
                            if (owner.owner.open1Button != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.open1Button, true);
                            }
                            if (owner.owner.open2Button != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.open2Button, true);
                            }
                            if (owner.owner.openButton4 != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.openButton4, true);
                            }
                            if (owner.owner.lightButton != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.lightButton, true);
                            }
                            if (!activeDevice.isSipRegistrable()) {
                                if (owner.owner.hangupButton != null) {
                                    IntercomListFragment.setEnabledWithAlpha(owner.owner.hangupButton, activeDevice.hasAudioSupport);
                                }
                                if (owner.owner.pickupButton != null) {
                                    IntercomListFragment.setEnabledWithAlpha(owner.owner.pickupButton, activeDevice.hasAudioSupport);
                                }
                            }

                            // For example, TIMEOUT_LOCAL shows error 4, and any other status that
                            // reaches this branch shows error 1.
                            owner.owner.showError(status == CameraStatus.TIMEOUT_LOCAL ? 4 : 1);

                            return;
                        }
                        // Ordinal 11 sets the fragment state to PLAYING whatever constant arrived.
                        // It enables controls like ordinal 1 but without the IoItemsLoader check,
                        // then reports the call end with the device's audio support.
                        case 11: {
                            owner.owner.setStatusText("");
                            // This field is written only by this branch in this method.
                            owner.owner.state = CameraStatus.PLAYING;
                            if (owner.owner.progressView != null) {
                                owner.owner.progressView.setVisibility(View.INVISIBLE);
                            }
                            if (owner.owner.paymentTitleView != null) {
                                owner.owner.paymentTitleView.setVisibility(View.GONE);
                            }
                            if (owner.owner.paymentTextView != null) {
                                owner.owner.paymentTextView.setVisibility(View.GONE);
                            }
                            if (owner.owner.videoDisabledTextView != null) {
                                owner.owner.videoDisabledTextView.setVisibility(View.GONE);
                            }
                            if (owner.owner.nfrTextView != null) {
                                owner.owner.nfrTextView.setVisibility(View.GONE);
                            }
                            if (owner.owner.open1Button != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.open1Button, !b);
                            }
                            if (owner.owner.open2Button != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.open2Button, !b);
                            }
                            if (owner.owner.openButton4 != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.openButton4, !b);
                            }
                            if (owner.owner.lightButton != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.lightButton, (!b && activeDevice.irLedMode != -1));
                            }

                            if (!activeDevice.isSipRegistrable()) {
                                if (owner.owner.hangupButton != null) {
                                    IntercomListFragment.setEnabledWithAlpha(owner.owner.hangupButton, (!b && activeDevice.hasAudioSupport));
                                }

                                if (owner.owner.pickupButton != null) {
                                    IntercomListFragment.setEnabledWithAlpha(owner.owner.pickupButton, (!b && activeDevice.hasAudioSupport));
                                }
                            }

                            // Both timers are stopped before handleCallEnded so neither fires
                            // against the new state.
                            owner.owner.cancelTimeout();
                            owner.owner.cancelHideTimer();
                            // Audio support comes from a fresh registry lookup rather than the
                            // activeDevice read above.
                            owner.owner.handleCallEnded(owner.owner.registry.getActiveDevice(true).hasAudioSupport);

                            if (owner.owner.getActivity() == null) {
                                return;
                            }
                            break;
                        }
                        // All other ordinals are treated as connecting or failing. Controls are
                        // disabled, the quality bar shows connecting and, for ERROR, every pending
                        // app task is submitted again.
                        default: {
                            if (activeDevice.videoSupport && !owner.owner.isRingTimedOut(activePeripheral, true)) {
                                owner.owner.setStatusText("");
                                owner.owner.showStatus(2131231186, null);
                                // The spinner appears only when video is supported, the ring has
                                // not timed out and the device is not a demo account.
                                if (owner.owner.progressView != null && !activeDevice.isDemoAccount()) {
                                    owner.owner.progressView.setVisibility(View.VISIBLE);
                                }
                            }

                            if (owner.owner.paymentTitleView != null) {
                                owner.owner.paymentTitleView.setVisibility(View.GONE);
                            }
                            if (owner.owner.paymentTextView != null) {
                                owner.owner.paymentTextView.setVisibility(View.GONE);
                            }
                            if (owner.owner.videoDisabledTextView != null) {
                                owner.owner.videoDisabledTextView.setVisibility(View.GONE);
                            }
                            if (owner.owner.nfrTextView != null) {
                                owner.owner.nfrTextView.setVisibility(View.GONE);
                            }

                            // open1Button and lightButton are disabled only for video devices and
                            // otherwise keep their state. open2Button and openButton4 are always
                            // disabled.
                            if (owner.owner.open1Button != null && activeDevice.videoSupport) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.open1Button, false);
                            }
                            if (owner.owner.open2Button != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.open2Button, false);
                            }
                            if (owner.owner.openButton4 != null) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.openButton4, false);
                            }
                            if (owner.owner.lightButton != null && activeDevice.videoSupport) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.lightButton, false);
                            }
                            // Matches the other branches: call buttons of SIP-registrable devices
                            // are left alone.
                            if (owner.owner.hangupButton != null && !activeDevice.isSipRegistrable()) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.hangupButton, false);
                            }
                            if (owner.owner.pickupButton != null && !activeDevice.isSipRegistrable()) {
                                IntercomListFragment.setEnabledWithAlpha(owner.owner.pickupButton, false);
                            }

                            // The quality bar is optional and only shown as connecting when the
                            // layout has one.
                            if (owner.owner.qualityBar != null) {
                                owner.owner.qualityBar.showConnecting();
                            }

                            // For ERROR the application context must be an IntercomApp.
                            // submitAllTasks then re-queues its pending work.
                            if (status == CameraStatus.ERROR) {
                                ((IntercomApp) owner.owner.getAppContext()).submitAllTasks();
                            }
                            return;
                        }
                    }
                    // Reached only through the breaks of ordinals 1, 5 (with video support) and
                    // 11. Every other branch returns before it, so dialog 2 stays open there.
                    owner.owner.getActivity().removeDialog(2);
                }
            }
            break;
            // Main-thread display of one decoded frame in the IntercomFragment. data is the Bitmap
            // and extra the IntercomInfo used for cropping.
            case 2: {
                IntercomFragment owner = (IntercomFragment) this.owner;
                if (owner.progressView != null) {
                    owner.progressView.setVisibility(View.INVISIBLE);
                }
                // With the brand check true the image uses MATRIX scaling, so the zoomable view's
                // own matrix decides placement.
                if (AppUtils.isFenbevikBrand()) {
                    owner.imageView.setScaleType(ImageView.ScaleType.MATRIX);
                }
                // The frame is always shown fully opaque, whatever alpha the view had before.
                owner.imageView.setAlpha(1.0f);
                if (AppUtils.isFenbevikBrand()) {
                    owner.setStatusText("");
                    IntercomFragment.showFrame(owner, AppUtils.cropBitmap((Bitmap) data, (IntercomInfo) extra, true));
                    // The touch listener is reattached on every frame. The matrix is reset only
                    // while opened is false, so only the first frame after opening recentres and
                    // later frames keep the user's zoom.
                    if (owner.imageView instanceof ZoomableImageView) {
                        ZoomableImageView imageView = (ZoomableImageView) owner.imageView;
                        imageView.setOnTouchListener(imageView.touchListener);
                        if (!owner.opened) {
                            ((ZoomableImageView) owner.imageView).resetMatrix();
                            owner.opened = true;
                        }
                    }
                } else {
                    IntercomFragment.showFrame(owner, (Bitmap) data);
                }
            }
            break;
            // Background delay of 400 ms, then the activity continues on its UI thread with
            // ActionRunnable kind 18. Running this on the main thread would block the UI for that
            // time.
            case 3: {
                try {
                    // An interrupt during the sleep is printed, the interrupt flag stays cleared
                    // and the UI runnable is still posted.
                    Thread.sleep(400L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A failed cast or post is printed and not rethrown.
                try {
                    ((MainContainerActivity) owner).runOnUiThread(new ActionRunnable(this, 18));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            break;
            // Background probe of one host for the devices it forwards. Every entry found is
            // recorded against the probed address in the AddressResolver, and its pending
            // callbacks are notified.
            case 4: {
                DoorcomClient client2 = DoorcomClient.instance;
                Context appContext = IntercomApp.appContext;
                InetAddress inetAddress = (InetAddress) data;
                String hostAddress2 = inetAddress.getHostAddress();
                List<DiscoveredDevice> list = null;
                try {
                    // The request goes straight to the host's address with the app's configured
                    // connect timeout. Any failure, including a timeout, only prints a trace and
                    // leaves list null.
                    HttpURLConnection openConnectionWithTimeout = client2.openConnectionWithTimeout(null,
                            null, "/local/Doorcom/firewall.cgi?request=forwarded-devices",
                            AppUtils.getConnectTimeout(appContext), appContext, hostAddress2,
                            4, false);
                    // Only HTTP 200 builds a list. Any other code leaves list null, so nothing
                    // below runs.
                    if (openConnectionWithTimeout.getResponseCode() == 200) {
                        JSONObject jSONObject = new JSONObject(DoorcomClient.readBody(openConnectionWithTimeout));
                        jSONObject.toString(2);
                        // Entries are parsed one at a time, and one that fails to parse is printed
                        // and skipped without losing the rest.
                        List<DiscoveredDevice> found = new ArrayList<>();
                        JSONArray jSONArray = jSONObject.getJSONArray("devices");
                        for (int i = 0; i < jSONArray.length(); ++i) {
                            try {
                                found.add(new DiscoveredDevice(jSONArray.getJSONObject(i)));
                            } catch (Exception e6) {
                                e6.printStackTrace();
                            }
                        }
                        list = found;
                    }
                } catch (Exception e7) {
                    e7.printStackTrace();
                }
                // An empty but successful list still stamps lastSeen on the device from extra,
                // while a null list leaves it untouched.
                if (list != null) {
                    DiscoveredDevice device = (DiscoveredDevice) extra;
                    device.lastSeen = System.currentTimeMillis();
                    for (DiscoveredDevice next : list) {
                        String mac = next.mac;
                        AddressResolver resolver = (AddressResolver) owner;
                        // Each found device maps to the probed address. A device already present
                        // gets the new address, as in any Map.
                        resolver.hosts.put(next, inetAddress);
                        HashMap emptyMap = new HashMap<>();
                        // Every pending callback hears about every found device, each with a new
                        // empty map and false. For example, 2 devices and 3 callbacks make 6
                        // calls.
                        for (AddressCallback addressCallback : resolver.pending) {
                            addressCallback.onAddressResolved(mac, inetAddress, emptyMap, false);
                        }
                    }
                }
            }
            break;
            // Background start of the live stream for a LiveFragment. In demo mode it only sets up
            // the UI. Otherwise it builds the camera config, resolves the device address, creates
            // the stream session under the fragment's lock and starts its helper tasks.
            case 5: {
                IntercomInfo info = (IntercomInfo) extra;
                IntercomDevice device = (IntercomDevice) data;
                try {
                    boolean demo = DemoAccountManager.getInstance().launched;
                    LiveFragment owner = (LiveFragment) this.owner;
                    // Demo mode does no network work: it schedules the hide task, applies the
                    // audio state and sets button visibility.
                    if (demo) {
                        JpegDecoder unused = LiveFragment.callState;
                        owner.handler.postAtTime(owner.hideTask, 1000L);

                        LiveFragment.applyAudioState(owner, owner.registry.getActiveDevice(true).hasAudioSupport);
                        // The flag passed to VisibilityTask is true only when the device's relais
                        // value is 2.
                        boolean z = owner.registry.getActiveDevice(true).relais == 2;
                        owner.handler.post(new VisibilityTask(owner, z, 1));
                    } else {
                        JpegDecoder unused = LiveFragment.callState;
                        // The config is looked up by device id and secret. Its remote flag comes
                        // from whether cloud recording is allowed, and it decides below between a
                        // session setup and a plain address with credentials.
                        CameraConfig config = CameraConfig.getInstance(owner.getAppContext(), device.deviceId, info.getDeviceSecret());
                        config.remote = info.isCloudRecordingAllowed();
                        DoorcomClient client = DoorcomClient.instance;
                        // The installation id is URL-encoded before it is stored as the app id.
                        config.appId = Encoding.urlEncode(DoorcomClient.installationId);
                        config.protocol = info.intercomTypeId;
                        // The thread name carries the device's mac while connecting; finally
                        // renames it on every exit.
                        Thread.currentThread().setName("startCam thread for: " + config.mac);
                        // Thread.interrupted() clears the flag, so the InterruptedException catch
                        // below sets it again.
                        if (Thread.interrupted()) {
                            throw new InterruptedException();
                        }

                        AddressResolver instance = AddressResolver.getInstance();
                        String deviceId = device.deviceId;
                        String deviceSecret = info.getDeviceSecret();
                        // When no address is found, the config keeps what it already held and the
                        // session is still built from it.
                        InetAddress resolveAddress = instance.resolveAddress(owner.getAppContext(), deviceId, deviceSecret, true);
                        if (resolveAddress != null) {
                            info.getDeviceSecret();
                            resolveAddress.getHostAddress();
                            // The port map belongs to the host entry for this device secret,
                            // created on first use.
                            HashMap hosts = AddressResolver.getInstance().getOrCreateHost(info.getDeviceSecret()).ports;
                            // Remote setups fetch session settings from the client. The boolean
                            // used twice is true only when the device is visible in the list and
                            // the registry's device has RTSP available.
                            if (config.remote) {
                                boolean z2 = device.visibleInList && IntercomRegistry.getInstance().getDeviceFor(device).isRtspAvailable();
                                config.applySession(resolveAddress, hosts,
                                        client.fetchBhaSettings(owner.getAppContext(), device, resolveAddress.getHostAddress(), z2, z2), z2);
                            } else {
                                // Local setups use basic credentials. For example, id "abc" and
                                // password "xyz" become the Base64 of "abc:xyz".
                                config.authToken = Encoding.base64EncodeUtf8(device.deviceId + ":" + device.password);
                                config.updateAddress(resolveAddress, hosts);
                            }
                        }
                        config.toString();
                        // Audio and UDP video sessions share one config and are driven together by
                        // the AutoCamera below.
                        StreamSession[] streamSessionArr = {
                                new AudioPlayer(config),
                                new CameraUdp(config)
                        };
                        // closeSession's interrupt is checked only at the start (a settings commit swallows it), so a
                        // screen left while this connected is seen here, under the lock closeSession takes: no stream
                        synchronized (owner) {
                            if (!owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                                throw new InterruptedException();
                            }
                            // All wiring happens inside the lock, so code synchronized on the
                            // fragment sees either no new session or one with its state, data and
                            // size sinks set. The session starts paused.
                            owner.session = new AutoCamera(config, streamSessionArr);
                            owner.session.setPaused(true);
                            owner.session.setStateSink(owner.currentCallback);
                            owner.session.setDataSink(owner.pollTask, false);
                            owner.session.setSizeListener(owner.updateQueue);
                        }

                        LiveFragment.applyAudioState(owner, owner.registry.getActiveDevice(true).hasAudioSupport);
                        // The session is captured before posting so the handler records this exact
                        // session even if owner.session is replaced later. Kind 6 compares
                        // audioStateSession with session to decide whether a status updates state.
                        final StreamSession made = owner.session;
                        owner.handler.post(() -> owner.audioStateSession = made);
                        // Unlike the demo branch, the visibility flag is also true for type-six
                        // devices.
                        boolean z3 = owner.registry.getActiveDevice(true).relais == 2 || owner.registry.getActiveDevice(true).isTypeSix();
                        owner.handler.post(new VisibilityTask(owner, z3, 1));
                        // Both tasks receive the device and run in parallel on the shared thread
                        // pool, independently of the stream start.
                        new BackgroundTask3(owner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device);
                        new DeviceTask(owner, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device);
                        owner.handler.postAtTime(owner.hideTask, 1000L);
                        // An Unlock from a notification or shortcut (the main screen's pendingIntent) needs no
                        // stream; a Talk is done once the stream plays (kind 6).
                        MainContainerActivity host = owner.containerActivity;
                        // Only a pending intent whose action extra is "unlock" is handled here,
                        // through TaskRunnable2 kind 3.
                        if (host != null && host.pendingIntent != null && "unlock".equals(host.pendingIntent.getStringExtra("action"))) {
                            owner.handler.post(new TaskRunnable2(owner, host.pendingIntent, 3));
                        }
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that Thread.interrupted() or the catch cleared,
                    // so the caller can still see the cancellation.
                    Thread.currentThread().interrupt();
                    JpegDecoder unused = LiveFragment.callState;
                } catch (IOException e2) {
                    // IO failures end the start without a stream or any UI change from this
                    // branch.
                    JpegDecoder unused = LiveFragment.callState;
                } finally {
                    // Runs for demo, success and failure alike, so the name always gets the
                    // Interrupted prefix after this branch.
                    Thread currentThread = Thread.currentThread();
                    currentThread.setName("Interrupted[" + Thread.currentThread().getName() + "]");
                }
            }
            break;
            // Main-thread rendering of a camera status on the LiveFragment reached through
            // FragmentCallbacks.host. Unlike kind 1, views are not null-checked and getActivity()
            // is dereferenced directly, so the fragment must be attached with a complete layout.
            case 6: {
                FragmentCallbacks fragmentCallbacks = (FragmentCallbacks) owner;
                JpegDecoder unused = LiveFragment.callState;
                CameraStatus cameraStatus = (CameraStatus) data;

                ((TextView) fragmentCallbacks.host.findView(R.id.connectionState)).setText(cameraStatus.toString());
                // The talking state is read once and decides the enabled state of all six buttons
                // in the branches that depend on it.
                LiveFragment liveFragment = fragmentCallbacks.host;
                boolean isTalking = liveFragment.registry.getActiveDevice(true).isTalking();
                // The same ordinal-order dependency as kind 1. Here ordinal 9 falls to default
                // instead of sharing the ordinal 8 branch.
                switch (cameraStatus.ordinal()) {
                    case 1:
                        liveFragment.progressBar.setVisibility(View.INVISIBLE);
                        liveFragment.paymentTitleView.setVisibility(View.GONE);
                        liveFragment.paymentTextView.setVisibility(View.GONE);
                        liveFragment.videoDisabledTextView.setVisibility(View.GONE);
                        liveFragment.nfrTextView.setVisibility(View.GONE);
                        // Here hangup and pickup follow the talking state like the other buttons,
                        // with no SIP or audio-support condition.
                        boolean z2 = !isTalking;
                        liveFragment.openButton1.setEnabled(z2);
                        liveFragment.openButton2.setEnabled(z2);
                        liveFragment.openButton4.setEnabled(z2);
                        liveFragment.lightButton.setEnabled(z2);
                        liveFragment.hangupButton.setEnabled(z2);
                        liveFragment.pickupButton.setEnabled(z2);
                        // The timeout, the retry timer and dialog 2 are all cleared once the
                        // stream is connected.
                        liveFragment.cancelTimeout();
                        if (liveFragment.dialogHelper != null) {
                            liveFragment.dialogHelper.cancel();
                        }
                        // After the UI is ready, a talk that was waiting for the stream is
                        // started.
                        liveFragment.getActivity().removeDialog(2);
                        // BackgroundTask3 does it when the paid-WAN check answers later
                        liveFragment.talkIfPending();
                        break;
                    // Ordinal 2 shows the payment views and disables every control. The stream is
                    // stopped before the session is closed.
                    case 2:
                        liveFragment.scheduleHideTask();
                        liveFragment.progressBar.setVisibility(View.INVISIBLE);
                        liveFragment.paymentTitleView.setVisibility(View.VISIBLE);
                        liveFragment.paymentTextView.setVisibility(View.VISIBLE);
                        liveFragment.videoDisabledTextView.setVisibility(View.INVISIBLE);
                        liveFragment.nfrTextView.setVisibility(View.GONE);
                        liveFragment.openButton1.setEnabled(false);
                        liveFragment.openButton2.setEnabled(false);
                        liveFragment.openButton4.setEnabled(false);
                        liveFragment.lightButton.setEnabled(false);
                        liveFragment.hangupButton.setEnabled(false);
                        liveFragment.pickupButton.setEnabled(false);
                        // stopStream comes before closeSession, matching the order of ordinal 7.
                        liveFragment.stopStream();
                        liveFragment.closeSession();
                        break;
                    // Ordinal 3 shows the nfr text and disables controls but keeps the stream and
                    // session running.
                    case 3:
                        liveFragment.scheduleHideTask();
                        liveFragment.progressBar.setVisibility(View.INVISIBLE);
                        liveFragment.paymentTitleView.setVisibility(View.GONE);
                        liveFragment.paymentTextView.setVisibility(View.GONE);
                        liveFragment.videoDisabledTextView.setVisibility(View.GONE);
                        liveFragment.nfrTextView.setVisibility(View.VISIBLE);
                        liveFragment.openButton1.setEnabled(false);
                        liveFragment.openButton2.setEnabled(false);
                        liveFragment.openButton4.setEnabled(false);
                        liveFragment.lightButton.setEnabled(false);
                        liveFragment.hangupButton.setEnabled(false);
                        liveFragment.pickupButton.setEnabled(false);
                        break;
                    // Ordinal 5 shows the video-disabled text, lets controls follow the talking
                    // state and clears the retry timer and dialog 2 without closing the session.
                    case 5:
                        liveFragment.scheduleHideTask();
                        liveFragment.progressBar.setVisibility(View.INVISIBLE);
                        liveFragment.paymentTitleView.setVisibility(View.GONE);
                        liveFragment.paymentTextView.setVisibility(View.GONE);
                        liveFragment.videoDisabledTextView.setVisibility(View.VISIBLE);
                        liveFragment.nfrTextView.setVisibility(View.GONE);
                        boolean z = !isTalking;
                        liveFragment.openButton1.setEnabled(z);
                        liveFragment.openButton2.setEnabled(z);
                        liveFragment.openButton4.setEnabled(z);
                        liveFragment.lightButton.setEnabled(z);
                        liveFragment.hangupButton.setEnabled(z);
                        liveFragment.pickupButton.setEnabled(z);
                        // dialogHelper can be null here and in the other branches, so each cancel
                        // is guarded.
                        if (liveFragment.dialogHelper != null) {
                            liveFragment.dialogHelper.cancel();
                        }
                        liveFragment.getActivity().removeDialog(2);
                        break;
                    // Ordinal 7 stops the stream, replaces any retry timer with one carrying the
                    // extra text, closes the session and shows error 2.
                    case 7:
                        liveFragment.scheduleHideTask();
                        liveFragment.progressBar.setVisibility(View.INVISIBLE);
                        liveFragment.paymentTitleView.setVisibility(View.INVISIBLE);
                        liveFragment.paymentTextView.setVisibility(View.INVISIBLE);
                        liveFragment.videoDisabledTextView.setVisibility(View.INVISIBLE);
                        liveFragment.nfrTextView.setVisibility(View.GONE);
                        liveFragment.openButton1.setEnabled(false);
                        liveFragment.openButton2.setEnabled(false);
                        liveFragment.openButton4.setEnabled(false);
                        liveFragment.lightButton.setEnabled(false);
                        liveFragment.hangupButton.setEnabled(false);
                        liveFragment.pickupButton.setEnabled(false);
                        liveFragment.stopStream();
                        if (liveFragment.dialogHelper != null) {
                            liveFragment.dialogHelper.cancel();
                        }
                        // The previous timer is cancelled first so that only one RefreshTimer is
                        // ever active. extra must be a String here.
                        liveFragment.dialogHelper = new RefreshTimer(liveFragment, (String) extra, 1);
                        liveFragment.dialogHelper.start();
                        liveFragment.closeSession();
                        liveFragment.showError(2);
                        break;
                    // Ordinal 8 closes the session before any view changes, then enables all
                    // controls and shows error 1.
                    case 8:
                        liveFragment.closeSession();
                        liveFragment.scheduleHideTask();
                        liveFragment.progressBar.setVisibility(View.INVISIBLE);
                        liveFragment.paymentTitleView.setVisibility(View.INVISIBLE);
                        liveFragment.paymentTextView.setVisibility(View.INVISIBLE);
                        liveFragment.videoDisabledTextView.setVisibility(View.INVISIBLE);
                        liveFragment.nfrTextView.setVisibility(View.GONE);
                        // All buttons are enabled regardless of the talking state so the user can
                        // retry or open the door.
                        liveFragment.openButton1.setEnabled(true);
                        liveFragment.openButton2.setEnabled(true);
                        liveFragment.openButton4.setEnabled(true);
                        liveFragment.lightButton.setEnabled(true);
                        liveFragment.hangupButton.setEnabled(true);
                        liveFragment.pickupButton.setEnabled(true);
                        // Error 1 is used here, while ordinal 7 uses error 2.
                        liveFragment.showError(1);
                        break;
                    // Ordinal 11 marks the fragment as playing and applies the audio state from a
                    // fresh registry lookup.
                    case 11:
                        // State can be overwritten again just below when this session owns the
                        // audio state.
                        liveFragment.state = CameraStatus.PLAYING;
                        liveFragment.progressBar.setVisibility(View.INVISIBLE);
                        liveFragment.paymentTitleView.setVisibility(View.GONE);
                        liveFragment.paymentTextView.setVisibility(View.GONE);
                        liveFragment.videoDisabledTextView.setVisibility(View.GONE);
                        liveFragment.nfrTextView.setVisibility(View.GONE);
                        boolean z3 = !isTalking;
                        liveFragment.openButton1.setEnabled(z3);
                        liveFragment.openButton2.setEnabled(z3);
                        liveFragment.openButton4.setEnabled(z3);
                        liveFragment.lightButton.setEnabled(z3);
                        liveFragment.hangupButton.setEnabled(z3);
                        liveFragment.pickupButton.setEnabled(z3);
                        liveFragment.cancelTimeout();
                        if (liveFragment.dialogHelper != null) {
                            liveFragment.dialogHelper.cancel();
                        }
                        // Audio state is applied only here and when the session starts, not on
                        // every status.
                        LiveFragment.applyAudioState(liveFragment, liveFragment.registry.getActiveDevice(true).hasAudioSupport);
                        liveFragment.getActivity().removeDialog(2);
                        break;
                    // All other ordinals show the spinner and disable controls. For ERROR, the
                    // session registry is refreshed before every app task is submitted again.
                    default:
                        liveFragment.scheduleHideTask();
                        liveFragment.progressBar.setVisibility(View.VISIBLE);
                        liveFragment.paymentTitleView.setVisibility(View.GONE);
                        liveFragment.paymentTextView.setVisibility(View.GONE);
                        liveFragment.videoDisabledTextView.setVisibility(View.GONE);
                        liveFragment.nfrTextView.setVisibility(View.GONE);
                        liveFragment.openButton1.setEnabled(false);
                        liveFragment.openButton2.setEnabled(false);
                        liveFragment.openButton4.setEnabled(false);
                        liveFragment.lightButton.setEnabled(false);
                        liveFragment.hangupButton.setEnabled(false);
                        liveFragment.pickupButton.setEnabled(false);
                        // The registry is refreshed before the tasks are resubmitted, so they run
                        // against refreshed sessions.
                        if (cameraStatus == CameraStatus.ERROR) {
                            liveFragment.sessionRegistry.refresh(liveFragment.getAppContext());
                            ((IntercomApp) liveFragment.getAppContext()).submitAllTasks();
                        }
                        break;
                }
                // a status queued by a closed session, or by a new one before its audio state, leaves the state
                if (cameraStatus != CameraStatus.LANTAKEN && liveFragment.audioStateSession == liveFragment.session) {
                    // For example, a status from a session replaced at creation, or one delivered
                    // before the posted audioStateSession assignment runs, is rendered but does
                    // not change state. LANTAKEN is never stored.
                    liveFragment.state = cameraStatus;
                }
                // With the brand check true, lightButton and open1Button are shown and openButton4
                // hidden. For type-six devices the two open buttons are swapped, and then the
                // layout is refreshed.
                if (AppUtils.isFenbevikBrand(liveFragment.context.getResources())) {
                    liveFragment.lightButton.setVisibility(View.VISIBLE);
                    liveFragment.openButton4.setVisibility(View.GONE);
                    liveFragment.openButton1.setVisibility(View.VISIBLE);
                    // The null checks let the swap be skipped when the registry or the active
                    // device is missing.
                    if (!(liveFragment.registry == null || liveFragment.registry.getActiveDevice(true) == null || !liveFragment.registry.getActiveDevice(true).isTypeSix())) {
                        liveFragment.openButton4.setVisibility(View.VISIBLE);
                        liveFragment.openButton1.setVisibility(View.GONE);
                    }

                    // Runs after every status with the brand check true, not only when the buttons
                    // changed.
                    liveFragment.updateLayout(true);
                }
            }
            break;
            // Background preparation of a camera config for the application. It builds the
            // device's info URL and fetches the config, and in every case removes the pending
            // entry kept under the device secret.
            case 7: {
                IntercomDevice intercomDevice = (IntercomDevice) data;
                IntercomApp app = (IntercomApp) owner;
                IntercomInfo intercomInfo = (IntercomInfo) extra;
                // Uses the same name toString returns for this kind. The mac-based name replaces
                // it once the config is known.
                Thread.currentThread().setName("runCameraInit");
                try {
                    CameraConfig config = CameraConfig.getInstance(app, intercomDevice.deviceId, intercomInfo.getDeviceSecret());
                    Thread.currentThread().setName("startCam thread for: " + config.mac);
                    // isInterrupted() leaves the flag set. The catch sets it again anyway, so
                    // callers see the interrupt either way.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    // The info URL depends on the intercom's SIP, phone-number, video, SIP-user
                    // and peripheral settings.
                    config.baseUrl = intercomDevice.buildInfoUrl(app, intercomInfo.getDeviceSecret(),
                            intercomInfo.isSipRegistrable(), intercomInfo.isSip, intercomInfo.hasNoSipAccount(),
                            intercomInfo.getPhoneNumberList(), intercomInfo.isVideoSupported(), intercomInfo.sipUser,
                            intercomInfo.peripherals);
                    // The lanonly preference lives in the shared preferences file named after the
                    // package and defaults to false.
                    boolean lanOnly = IntercomApp.appContext.getSharedPreferences(app.getPackageName(), 0)
                            .getBoolean("lanonly", false);
                    // A fresh DiscoveredDevice for the config's mac supplies the ports map given
                    // to fetchConfig.
                    DiscoveredDevice discovered = new DiscoveredDevice(config.mac);
                    String localIp = intercomInfo.staticAddress;
                    // The first flag is true only with a non-empty static address and lanonly set.
                    // For example, staticAddress "" with lanonly true gives false.
                    config.fetchConfig(localIp != null && localIp.length() > 0 && lanOnly, false, false, discovered.ports);
                } catch (InterruptedException e) {
                    // Malformed-URL and IO failures are dropped, so a failed fetch leaves the
                    // config as it was.
                    Thread.currentThread().interrupt();
                } catch (MalformedURLException e) {
                } catch (IOException e) {
                } finally {
                    // Runs on success and on every failure, including uncaught runtime exceptions,
                    // so the entry for this secret never outlives the job.
                    app.pendingFutures.remove(intercomInfo.getDeviceSecret());
                }
            }
            break;
            // Handles one UDP packet received by the broadcast monitor. Plain three-field text
            // only updates sequence and loss counters. Anything else is tried as an encrypted
            // packet against each known device, and a match is delivered as a push message.
            case 8: {
                DatagramPacket datagramPacket = (DatagramPacket) data;
                // getData() returns the whole receive buffer, so only the first getLength() bytes
                // belong to this packet.
                byte[] data2 = datagramPacket.getData();
                datagramPacket.getAddress().getHostAddress();
                int length = datagramPacket.getLength();
                // The socket is only queried for its local port, and that value is not used.
                DatagramSocket socket = (DatagramSocket) extra;
                BroadcastMonitorService broadcastMonitorService = (BroadcastMonitorService) owner;

                // plain broadcast: "<sequence>:<intercom id>:<number>"
                String[] split;
                try {
                    // For example, "17:ABC:5" splits into three fields. "17:ABC", or a third field
                    // that is not a long, makes split null and sends the packet to the encrypted
                    // path.
                    split = new String(Arrays.copyOfRange(data2, 0, length), "UTF8").split(":");
                    if (split.length == 3) {
                        Long.valueOf(split[2]);
                    } else {
                        split = null;
                    }
                } catch (Exception ex) {
                    split = null;
                }
                // A valid plain packet always ends here with return, even when no intercom's
                // shortId matches, so it is never tried as an encrypted packet.
                if (split != null) {
                    try {
                        // A copy of the registry is iterated, and every intercom whose shortId
                        // equals field 1 is updated.
                        for (IntercomInfo next : IntercomRegistry.getInstance().getDevicesCopy()) {
                            String id = next.shortId;
                            if (split[1].equals(id)) {
                                next.markUpdated();
                                // A non-numeric sequence throws, the catch below swallows it and
                                // the counters are left as they were.
                                int int1 = Integer.parseInt(split[0]);
                                // The first packet from an id seeds the last sequence one lower,
                                // so it counts no loss.
                                if (!broadcastMonitorService.lastSequence.containsKey(id)) {
                                    broadcastMonitorService.lastSequence.put(id, int1 - 1);
                                }
                                if (!broadcastMonitorService.lostPackets.containsKey(id)) {
                                    broadcastMonitorService.lostPackets.put(id, 0);
                                }
                                // For example, a last sequence of 10 and a new one of 14 add 3
                                // lost packets. A new value of 10 or lower adds nothing but still
                                // becomes the last sequence.
                                if (int1 > ((Integer) broadcastMonitorService.lastSequence.get(id)) + 1) {
                                    int n4 = int1 - ((Integer) broadcastMonitorService.lastSequence.get(id)) - 1;
                                    broadcastMonitorService.lostPackets.put(id, ((Integer) broadcastMonitorService.lostPackets.get(id)) + n4);
                                }
                                // The last sequence is always overwritten, even when it goes
                                // backwards.
                                broadcastMonitorService.lastSequence.put(id, int1);
                                socket.getLocalPort();
                                // The received count is a static map shared by all service
                                // instances and only grows while statistics are enabled.
                                if (BroadcastMonitorService.statisticsEnabled) {
                                    if (!BroadcastMonitorService.receivedCount.containsKey(id)) {
                                        BroadcastMonitorService.receivedCount.put(id, 0);
                                    }
                                    BroadcastMonitorService.receivedCount.put(id, ((Integer) BroadcastMonitorService.receivedCount.get(id)) + 1);
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                    return;
                }

                // encrypted broadcast: 0xDE 0xAD 0xBE header, key type, nonce and ChaCha20-Poly1305 payload
                datagramPacket.getAddress().getHostAddress();
                // Every device of every intercom is tried in turn, and the first one whose key
                // decrypts the packet and whose label and doorbell match wins.
                length = datagramPacket.getLength();
                // One package object is reused. A decryption that fails moves on before filling
                // it, so only a successful decryption writes its fields.
                BroadcastMonitorPackage broadcastMonitorPackage = new BroadcastMonitorPackage();
                BroadcastMonitorPackage match = null;
                // The label lets a match leave both loops at once.
                search:
                for (IntercomInfo next2 : IntercomRegistry.getInstance().getDevicesCopy()) {
                    for (IntercomDevice next3 : next2.devices) {
                        // Only 70- and 46-byte packets are considered. The test is repeated for
                        // each device although it does not depend on the device.
                        if (length != 70 && length != 46) {
                            continue;
                        }
                        try {
                            // Anything without the three-byte header is skipped for this device.
                            if (data2[0] != -34 || data2[1] != -83 || data2[2] != -66) {
                                continue;
                            }
                            // Byte 3 selects how the key is obtained; data starts at offset 4
                            // unless the key type moves it.
                            byte type = data2[3];
                            int n = 4;
                            byte[] bytes;
                            // Key type 1 suits only devices with no owner string: the key is
                            // derived from the password, the two ints at offsets 4 and 8, and the
                            // 16 bytes at 12 to 28. Data then starts at 28.
                            if (type == 1 && (next3.owner == null || next3.owner.length() == 0)) {
                                int b0 = Logger.readInt(4, data2);
                                int b2 = Logger.readInt(8, data2);
                                byte[] copyOfRange = Arrays.copyOfRange(data2, 12, 28);
                                bytes = Logger.deriveKey(next3.password, copyOfRange, b0, b2, true);
                                n = 28;
                            } else if (type == 2 && next3.owner != null && next3.owner.length() > 0) {
                                // Key type 2 suits only devices with an owner string, whose bytes
                                // in the platform charset are the key. Data starts at 4.
                                bytes = next3.owner.getBytes();
                            } else {
                                continue;
                            }

                            // Eight nonce bytes follow the data start, then 34 ciphertext bytes.
                            // For example, type 1 reads the nonce from 28 to 36 and the ciphertext
                            // from 36 to 70, and type 2 from 4 to 12 and 12 to 46, which matches
                            // the two allowed lengths.
                            int n2 = n + 8;
                            byte[] copyOfRange2 = Arrays.copyOfRange(data2, n, n2);
                            n += 42;
                            byte[] cipherText = Arrays.copyOfRange(data2, n2, n);
                            // A failed key derivation skips this device instead of decrypting with
                            // no key.
                            if (bytes == null) {
                                continue;
                            }
                            // A null result means the key did not fit, so the next device is
                            // tried.
                            final byte[] q = Logger.decrypt(CipherType.CHACHA20_POLY1305, cipherText, copyOfRange2, bytes);
                            if (q == null) {
                                continue;
                            }
                            // The plaintext holds a 6-byte ASCII label, an 8-byte ASCII doorbell
                            // from offset 6, and from offset 14 the int used as push id. Padding
                            // is trimmed.
                            broadcastMonitorPackage.label = new String(Arrays.copyOfRange(q, 0, 6), "US-ASCII").trim();
                            broadcastMonitorPackage.doorbell = new String(Arrays.copyOfRange(q, 6, 14), "US-ASCII").trim();
                            // Logger.readInt reads this value from the decrypted bytes starting at
                            // offset 14.
                            broadcastMonitorPackage.timestamp = Logger.readInt(14, q);
                            broadcastMonitorPackage.intercom = next2;
                            broadcastMonitorPackage.monitorInfo = next3;
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        // The label must equal the intercom's shortId. The doorbell must equal the
                        // device's resolved doorbell or be purely numeric.
                        if (broadcastMonitorPackage.label.equals(next2.shortId)
                                && (broadcastMonitorPackage.doorbell.equals(next3.resolveDoorbell(next2.isSipRegistrable(), next2.isSip, next2.hasNoSipAccount(), next2.getPhoneNumberList(), next2.isVideoSupported(), next2.sipUser))
                                || StringUtils.isNumeric(broadcastMonitorPackage.doorbell))) {
                            match = broadcastMonitorPackage;
                            break search;
                        }
                    }
                }
                // Without a match the packet is dropped silently.
                if (match != null) {
                    IntercomInfo intercomInfo2 = match.intercom;
                    IntercomDevice monitorInfo = match.monitorInfo;
                    socket.getLocalPort();
                    // The intent mimics a push message so that C2DMLibReceiver handles a LAN
                    // broadcast the same way.
                    Intent intent = new Intent();
                    intent.putExtra("intercom", intercomInfo2.shortId);
                    String s;
                    // A numeric doorbell is sent as it is. Otherwise the resolved doorbell is
                    // split on commas. For example, "gate,u1" adds the extra gate=true and user=u1
                    // and sends "gate" as the value.
                    if (StringUtils.isNumeric(match.doorbell)) {
                        s = match.doorbell;
                    } else {
                        // The resolved doorbell is computed again from the intercom's settings
                        // rather than taken from the decrypted text.
                        String[] split2 = monitorInfo.resolveDoorbell(intercomInfo2.isSipRegistrable(), intercomInfo2.isSip, intercomInfo2.hasNoSipAccount(), intercomInfo2.getPhoneNumberList(), intercomInfo2.isVideoSupported(), intercomInfo2.sipUser).split(",");
                        String str5 = split2[0];
                        // Only a non-numeric first part becomes a boolean extra named after
                        // itself.
                        if (!str5.matches("\\d+")) {
                            intent.putExtra(split2[0], true);
                        }
                        // A second comma-separated part, if present, becomes the user extra.
                        if (split2.length > 1) {
                            intent.putExtra("user", split2[1]);
                        }
                        s = str5;
                    }
                    // Type-six intercoms send the value under "value" with externalcontact set.
                    // Others use "doorbell".
                    String s2 = "doorbell";
                    if (intercomInfo2.isTypeSix()) {
                        intent.putExtra("externalcontact", true);
                        s2 = "value";
                    }
                    intent.putExtra(s2, s);
                    // The push id is the decrypted int written as decimal text.
                    intent.putExtra("pushid", Long.toString(match.timestamp));
                    // The intercom is flagged before the message is handled, so the receiver
                    // already sees the flag set.
                    intercomInfo2.portActive = true;
                    // The message is handled with the service's application context.
                    C2DMLibReceiver.handleMessage(broadcastMonitorService.getApplicationContext(), intent, null);
                }
            }
            break;
            // Background lookup of a station's account for the peripheral configuration screen. A
            // found device with an admin name is stored in resolvedKeys and shown through
            // TaskRunnable2 kind 17. Failures are reported through TaskRunnable kind 12 or
            // ErrorUiRunnable kind 22.
            default: {
                FenbevikStation fenbevikStation = (FenbevikStation) data;
                ConfigurePeripheralHisFragment fragment = (ConfigurePeripheralHisFragment) owner;
                // Checked before the network call and again before each UI post, because the
                // fragment can detach while the call blocks.
                if (fragment.getActivity() != null) {
                    try {
                        // Both flags are true and no earlier info is passed, unlike kind 0.
                        IntercomInfo fetchUser = DoorcomClient.instance.fetchUser(fenbevikStation.user,
                                fenbevikStation.password, null, true, true, fragment.context);
                        // A null fetch result fails at this call and is reported through the
                        // generic catch below.
                        IntercomDevice findDevice = fetchUser.findDevice(fenbevikStation.user);
                        // A device that is missing or has no admin name ends the lookup without
                        // any UI update.
                        if (findDevice != null && findDevice.adminName != null) {
                            fragment.resolvedKeys.put(fenbevikStation, fetchUser);
                            // resolvedKeys is filled before the UI post, so the posted task can
                            // already read the result.
                            if (fragment.getActivity() != null) {
                                fragment.getActivity().runOnUiThread(new TaskRunnable2(this, findDevice, 17));
                            }
                        }
                    } catch (DeviceException e11) {
                        // Device errors take their own UI path, and only while the fragment is
                        // attached.
                        if (fragment.getActivity() != null) {
                            fragment.getActivity().runOnUiThread(new TaskRunnable(this, 12));
                        }
                    } catch (Exception e12) {
                        // Every other failure goes to ErrorUiRunnable with the TextView from
                        // extra. The trace is printed only when the fragment is still attached.
                        if (fragment.getActivity() != null) {
                            fragment.getActivity().runOnUiThread(new ErrorUiRunnable(this, (TextView) extra, 22));
                            e12.printStackTrace();
                        }
                    }
                }
            }
            break;
        }
    }
}
