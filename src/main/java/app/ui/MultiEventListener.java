/*
 * Relays results from Bluetooth fob pairing, keypad saves, display and geofence screens,
 * fingerprint enrollment and device-list refreshes back to the screens and controllers that wait
 * for them. A background component reports a flag, index, status or payload, and the matching
 * method converts it. It then queues a follow-up task on a fob controller, updates a model field
 * and redraws a list or chooser, or shows or dismisses the HUD. The only state is what the
 * constructor fixed, so an instance works only with the methods whose casts match its two objects;
 * the others throw ClassCastException. onRefresh hands a second instance of this class, built
 * around the session, to a background task.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;
import de.solnotia.intercomlib.models.admin.devicemodules.Keycode;

import app.admin.DoorbellChooserFragment;
import app.admin.ItemSelectListener;
import app.admin.keypad.AccessKeycodeDetailFragment;
import app.admin.display.ScreensaverFragment;
import app.admin2.FavoritesFragment;
import app.adapter.ChooserAdapter;
import app.adapter.LinkListItem;
import app.session.CloudRecordingSession;
import app.fenbevik.core.AuthResultListener;
import app.fenbevik.core.DeviceListCallback;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.RelayOption;
import app.device.Version;
import app.device2.DisplayModule;
import app.device2.ImageCallback;
import app.device2.ModuleDescriptor;
import app.device2.StatusCallback;
import app.dialog.HudManager;
import app.fingerprint.FingerprintEnrollDialog;
import app.installation.Action;
import app.installation.StatusAction;
import app.intercom.model.IntercomEntry;
import app.model.IntercomRegistry;
import app.peripheral.settings.HisActionCallback;
import app.transport.IntArrays;
import app.util.AppUtils;
import app.util.BleFobController;
import app.util.BooleanPairCallback;
import app.util.CompletionCallback;
import app.util.ConnectTask;
import app.util.DataCallback;
import app.util.DeviceBondCallback;
import app.util.DeviceCallback;
import app.util.DfuStepTask;
import app.util.FobDeviceHandler;
import app.util.FobPairingHandler;
import app.util.IndexCallback;
import app.util.PairingResultListener;
import app.util.ResultCallback;

import admin.ble.fob.BleFobDetailFragment;
import admin.ble.fob.BleFobDetailFragment2;

import settings.AutoTriggerClickListener;
import settings.GeofenceFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.io.UnsupportedEncodingException;

/**
 * One listener class for many callback interfaces; field picks the branch where a method serves
 * several uses, and both instance fields are cast per method to the types that use expects. The
 * library lambdas that R8 had merged in here (datatransport's event store and uploader, Firebase's
 * component tracing, EnhancedIntentService and request de-duplication) are not kept: those
 * libraries run their own copies.
 */
public final class MultiEventListener implements ImageCallback, SwipeRefreshLayout.OnRefreshListener, ResultCallback,
        IndexCallback, CompletionCallback, DataCallback,
        PairingResultListener, BooleanPairCallback, Toolbar.OnMenuItemClickListener,
        StatusCallback, AuthResultListener, ItemSelectListener, DeviceListCallback
{
    /**
     * Only onComplete2 reads this: 5 queues a DfuStepTask and 6 a ConnectTask on a
     * BleFobController, and any other value queues a ConnectTask through a FobDeviceHandler's
     * manager; onRefresh passes 23.
     */
    public final int field;
    /**
     * Most methods dereference this object without a null check, e.g. as the CloudRecordingSession
     * in onDevices or the BleFobController in onSelected.
     */
    public final Object instanceField1;
    /**
     * In several methods null here means no follow-up: onDevices skips forwarding, and onResult2
     * and onComplete2 skip enqueueing.
     */
    public final Object instanceField2;

    public MultiEventListener(Object instanceField1, Object instanceField2, int field)
    {
        this.field = field;
        this.instanceField1 = instanceField1;
        this.instanceField2 = instanceField2;
    }

    /**
     * The list is stored on the session before it is forwarded, so the session already holds it
     * when the downstream callback runs.
     */
    @Override
    public void onDevices(List list)
    {
        ((CloudRecordingSession) instanceField1).devices = list;
        DeviceListCallback cb = (DeviceListCallback) instanceField2;
        if (cb != null)
        {
            cb.onDevices(list);
        }
    }

    @Override
    public void onResult2(boolean field1)
    {
        BleFobController controller = (BleFobController) instanceField1;
        // getClass() throws NullPointerException when the controller is missing, even if no action
        // would be queued afterwards.
        controller.getClass();
        FobPairingHandler pairingHandler = ((FobPairingHandler) instanceField2);
        if (pairingHandler != null)
        {
            // The pairing result flag travels inside the StatusAction, and the controller runs the
            // action later.
            StatusAction action = new StatusAction(pairingHandler, field1, 1);
            controller.enqueue(action);
        }
    }

    @Override
    public void onItemSelected(Object data, int position)
    {
        GeofenceFragment owner = ((AutoTriggerClickListener) instanceField1).fragment;
        // Only RelayOption items are handled; any other selection leaves the geofence fragment
        // untouched.
        if (data instanceof RelayOption)
        {
            // The settings are marked changed before any option state is touched.
            owner.settings.setChanges(true);
            RelayOption relayOption = ((RelayOption) data);

            List<RelayModel> relays = owner.geofenceRepository.relayElements;
            if (relays != null)
            {
                for (RelayModel relay : relays)
                {
                    // If at least one repository relay latches, every listed option with a
                    // latching relay is reset to state 1, and a latching chosen option then takes
                    // the array entry at position. The break stops after the first latching relay,
                    // because the reset does not depend on which relay matched.
                    if (relay.hasLatchingSupport())
                    {
                        // Latching output detected

                        for (Object object : (List) instanceField2)
                        {
                            RelayOption option = (RelayOption) object;
                            RelayModel model = option.relay;
                            if (model != null && model.hasLatchingSupport())
                            {
                                option.state = 1;
                            }
                        }

                        RelayModel selectedRelay = relayOption.relay;
                        if (selectedRelay != null && selectedRelay.hasLatchingSupport())
                        {
                            int labelCount = RelayOption.LABELS.length;
                            // Positions outside 0..LABELS.length-1, e.g. -1, leave the chosen
                            // option's state as it already is.
                            if (!(position >= labelCount || position < 0))
                            {
                                int[] states = IntArrays.copyPrefix(4);
                                relayOption.state = states[position];
                            }
                        }
                        break;
                    }
                }
            }
            // With or without latching relays, the option is recorded as the dialog's selection,
            // cached as the geofence status and shown by its header in the chooser.
            owner.pendingDialog.setSelectedDoorbell((LinkListItem) data);
            owner.geofenceSettings.statusCache = relayOption;

            owner.autoTriggerChooser.setText(relayOption.getHeader());

            DoorbellChooserFragment bcf = owner.pendingDialog;
            ChooserAdapter adapter = bcf.adapter;
            if (adapter != null)
            {
                List list = adapter.items;
                if (list != null)
                {
                    ChooserAdapter ca = bcf.adapter;
                    LinkListItem value = bcf.selectedItem;

                    // indexOf returns -1 when the selected item is not among the adapter items,
                    // and that -1 is stored as the selected position unchanged.
                    int i = ca.items.indexOf(value);

                    ca.selectedPosition = i;
                }
                // The redraw runs even when the item list is null, in which case the adapter keeps
                // its previous selected position.
                bcf.adapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    public void onData(byte[] data, boolean boolValue)
    {
        // The payload is parsed as a UTF-8 version string only when the transfer reported success,
        // and the result stays in the fob's connection field.
        BleFob fob = (BleFob) instanceField1;
        if (boolValue)
        {
            try
            {
                Version ver = Version.parse(new String(data, "UTF-8"));
                fob.connection = ver;
                if (fob.connection != null)
                {
                    fob.connection.toString();
                }
            }
            catch (UnsupportedEncodingException e)
            {
                // An encoding failure turns the reported outcome into failure, so the callback is
                // told false and not given a partly read version.
                e.printStackTrace();
                boolValue = false;
            }
        }
        // The callback's second flag is always false here, e.g. a successful read gives
        // onConfirm(true, false).
        if (instanceField2 != null)
        {
            ((BooleanPairCallback) instanceField2).onConfirm(boolValue, false);
        }
    }

    @Override
    public void onResult(boolean enabled)
    {
        final HisActionCallback callback = (HisActionCallback) instanceField1;
        // Throws NullPointerException before the entry is changed if the callback is missing, so
        // no half-applied update remains.
        callback.getClass();

        ((IntercomEntry) instanceField2).enabled = Boolean.valueOf(enabled).booleanValue();
        // The refresh comes after the flag is set, so the redrawn list shows the new value.
        callback.fragment.refreshList();
    }

    @Override
    public void onPairingResult(boolean success, boolean removed)
    {
        BleFobDetailFragment fragment = ((BleFobDetailFragment) instanceField1);
        if (success)
        {
            // On success the UI update is posted to the UI thread; it is dropped when
            // getActivity() returns null because the fragment is detached.
            Activity activity = fragment.getActivity();
            if (activity != null)
            {
                activity.runOnUiThread(new ErrorUiRunnable(fragment, ((ModuleDescriptor) instanceField2), 17));
            }
        }
        else
        {
            // A failure shows an error HUD only when the device was not removed; a removed device
            // ends without any message.
            if (!removed)
            {
                HudManager.showErrorHud(fragment.getActivity(), AppUtils.getAppString(R.string.admin_configure_doorcom_ble_fob_prepared_device_remove_failed));
            }
            else
            {
                fragment.getClass();
            }
        }
    }

    @Override
    public void onConfirm(boolean success, boolean focusRemove)
    {
        BleFobDetailFragment2 fragment = (BleFobDetailFragment2) instanceField1;
        fragment.getClass();
        // A failure with focusRemove set ends silently; success dismisses the HUD before showing
        // the detail fragment held in the second field.
        if (!success)
        {
            if (!focusRemove)
            {
                HudManager.showErrorHud(fragment.getActivity(), AppUtils.getAppString(R.string.admin_configure_doorcom_ble_module_ble_fob_connection_error));
            }
        }
        else
        {
            HudManager.dismissHud();
            fragment.showFragment((BleFobDetailFragment)
                    instanceField2);
        }
    }

    @Override
    public void onStatus(int code)
    {
        // The status code is passed on unchanged to the fragment's save handler, together with the
        // keycode that was being saved.
        AccessKeycodeDetailFragment.onSaveResult(((AccessKeycodeDetailFragment) instanceField1), (Keycode) instanceField2, code);
    }

    @Override
    public void onSelected(int position)
    {
        BleFobController controller = (BleFobController) instanceField1;
        controller.getClass();
        // -1 means the choice was cancelled: the HUD is dismissed and the controller's selection
        // listener is told.
        if (position != -1)
        {
            DeviceCallback callback = (DeviceCallback) instanceField2;
            // Any other position indexes the pending-device map in its key iteration order, so it
            // must come from a list built in that same order. Positions at or past the map size
            // are ignored, and so is a missing callback.
            if (callback != null && position < controller.pendingDevices.size())
            {
                Set keys = controller.pendingDevices.keySet();
                List devices = new ArrayList(keys);
                BluetoothDevice device = (BluetoothDevice) devices.get(position);
                // A device mapped to null or false counts as not bonded.
                boolean bondState = Boolean.TRUE.equals(controller.pendingDevices.get(device));
                callback.onDevice(device, bondState, true);
            }
        }
        else
        {
            HudManager.dismissHud();
            controller.selectionListener.onCancelled();
        }
    }

    @Override
    public void onComplete2()
    {
        switch (field)
        {
            case 5:
            {
                BleFobController controller = ((BleFobController) instanceField1);
                controller.getClass();
                Action action = ((Action) instanceField2);
                if (action != null)
                {
                    DfuStepTask stepTask = new DfuStepTask(action, 1);
                    controller.enqueue(stepTask);
                }
                break;
            }
            case 6:
            {
                BleFobController controller1 = ((BleFobController) instanceField1);
                controller1.getClass();
                DeviceBondCallback bondCallback = ((DeviceBondCallback) instanceField2);
                if (bondCallback != null)
                {
                    controller1.enqueue(new ConnectTask(bondCallback, 0));
                }
                return;
            }
            default:
            {
                // Every field value other than 5 and 6 lands here, and the task is queued through
                // the handler's manager instead of a controller.
                FobDeviceHandler handler = (FobDeviceHandler) instanceField1;

                handler.getClass();
                DeviceBondCallback bondCallback2 = ((DeviceBondCallback) instanceField2);
                if (bondCallback2 != null)
                {
                    ConnectTask connectTask = new ConnectTask(bondCallback2, 2);
                    handler.manager.enqueue(connectTask);
                }
            }
        }
    }

    @Override
    public void onImageLoaded(int maxTransactionDurationMs, Bitmap bmp, String cameraId)
    {
        IntercomDevice device = AdminSettingsFragment.sharedDevice;
        BaseDeviceFragment fragment = ((AdminSettingsFragment) instanceField1);
        fragment.getClass();
        // The bitmap goes onto the display module, and the screensaver fragment is given that same
        // module object, so it sees the loaded background.
        HudManager.dismissHud();
        ((DisplayModule) instanceField2).backgroundBitmap = bmp;
        ScreensaverFragment screensaverFragment = new ScreensaverFragment();
        screensaverFragment.settings = ((DisplayModule) instanceField2);
        fragment.connectPeripheral(screensaverFragment, null);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuitem)
    {
        final FingerprintEnrollDialog enrollDialog = ((FingerprintEnrollDialog) instanceField1);
        AsyncTask enrollTask = enrollDialog.enrollTask;
        if (enrollTask != null)
        {
            // cancel(true) allows the running enrollment task to be interrupted; afterwards the
            // dialog closes and returning true consumes the click.
            enrollTask.cancel(true);
        }

        Dialog dialog = (Dialog) instanceField2;
        dialog.dismiss();

        return true;
    }

    @Override
    public void onRefresh()
    {
        IntercomDevice device = AdminSettingsFragment.sharedDevice;
        BaseDeviceFragment fragment = (AdminSettingsFragment) instanceField1;
        CloudRecordingSession session = fragment.currentUser;
        // Without a current session, no refresh task is started.
        if (session != null)
        {
            IntercomDevice device2 = fragment.device;
            IntercomInfo intercomInfo = fragment.info;
            MultiCallbackHandler pairedDevice = new MultiCallbackHandler((FavoritesFragment) instanceField2, 0);
            // The new listener holds the session first and the favorites handler second. A device
            // list it receives through onDevices is stored on that session and then forwarded to
            // the handler.
            new BackgroundTask3(device2, intercomInfo, new MultiEventListener(session, pairedDevice, 23)).execute(new Void[0]);
        }
    }
}
