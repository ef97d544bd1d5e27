package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Trace;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenbevik.fenbevik.R;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.EnhancedIntentService;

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
import app.cloud.CloudRecordingSession;
import app.cloud.PendingRequests;
import app.components.ComponentEntry;
import app.components.CursorMapper;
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
import app.eventlog.DropReason;
import app.events.EventContext;
import app.events.EventRecord;
import app.events.PersistedEvent;
import app.eventstore.MetadataEntry;
import app.eventstore.ResultMapper;
import app.eventstore.StoredEvent;
import app.eventstore.TaskQueue;
import app.fingerprint.FingerprintEnrollDialog;
import app.installation.Action;
import app.installation.ContextValueProvider;
import app.installation.StatusAction;
import app.intercom.model.IntercomEntry;
import app.model.IntercomRegistry;
import app.monitoring.metrics.VersionEntry;
import app.peripheral.settings.HisActionCallback;
import app.priority.EventPriority;
import app.sync.GuardedTask;
import app.transport.IntArrays;
import app.upload.EventUploader;
import app.util.AppUtils;
import app.util.BleFobController;
import app.util.BooleanPairCallback;
import app.util.CompletionCallback;
import app.util.ConnectTask;
import app.util.DataCallback;
import app.util.DeviceBondCallback;
import app.util.DeviceSelectCallback;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.io.UnsupportedEncodingException;

/**
 * One listener class for many callback interfaces; field picks the branch where a method serves
 * several uses, and both instance fields are cast per method to the types that use expects.
 */
public final class MultiEventListener implements ImageCallback, SwipeRefreshLayout.OnRefreshListener, ResultCallback,
        IndexCallback, CompletionCallback, DataCallback, OnCompleteListener, Continuation,
        CursorMapper, PairingResultListener, BooleanPairCallback, Toolbar.OnMenuItemClickListener,
        StatusCallback, AuthResultListener, GuardedTask, ResultMapper, ItemSelectListener, DeviceListCallback
{
    public final int field;
    public final Object instanceField1;
    public final Object instanceField2;

    public MultiEventListener(Object instanceField1, Object instanceField2, int field)
    {
        this.field = field;
        this.instanceField1 = instanceField1;
        this.instanceField2 = instanceField2;
    }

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

    /**
     * Loads one batch of up to loadBatchSize events, starting with the requested priority, then
     * attaches their stored metadata.
     */
    @Override
    public Object apply(Object db)
    {
        TaskQueue taskQueue = ((TaskQueue) instanceField1);
        SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) db;
        int limit = taskQueue.config.loadBatchSize;
        EventContext eventContext = (EventContext) instanceField2;
        PersistedEvent transportContext = (PersistedEvent) eventContext;

        List events =
                taskQueue.loadEvents(sqLiteDatabase, transportContext, limit);

        // Fill the remaining batch with events of the other priorities
        for (EventPriority priority : EventPriority.values())
        {
            if (priority == transportContext.priority)
            {
                continue;
            }
            int limitRemaining = limit - events.size();
            if (limitRemaining <= 0)
            {
                break;
            }

            PersistedEvent persistedEvent = (PersistedEvent) eventContext;
            String backendName = persistedEvent.backendName;
            if (backendName == null)
            {
                throw new NullPointerException("Null backendName");
            }

            if (priority == null)
            {
                throw new NullPointerException("Null priority");
            }

            events.addAll(taskQueue.loadEvents(sqLiteDatabase, new PersistedEvent(backendName, persistedEvent.data, priority), limitRemaining));
        }

        // Load metadata for the events
        Map<Long, Set<MetadataEntry>> metadataByEventId = new HashMap<>();

        // Builds "event_id IN (1,2,3)" from the event ids; with no events it becomes "event_id IN
        // ()".
        StringBuilder whereClause = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++)
        {
            whereClause.append(((StoredEvent) events.get(i)).id);
            if (i < events.size() - 1)
            {
                whereClause.append(',');
            }
        }
        whereClause.append(')');

        Cursor cursor =
                sqLiteDatabase.query("event_metadata", new String[]{"event_id", "name", "value"},
                        whereClause.toString(), null, null, null, null);
        try
        {
            while (cursor.moveToNext())
            {
                long eventId = cursor.getLong(0);
                Set<MetadataEntry> eventMetadata = metadataByEventId.get(eventId);
                if (eventMetadata == null)
                {
                    // A set per event, so a repeated name/value row is stored once.
                    eventMetadata = new HashSet<>();
                    metadataByEventId.put(eventId, eventMetadata);
                }
                eventMetadata.add(new MetadataEntry(cursor.getString(1), cursor.getString(2)));
            }
        }
        finally
        {
            cursor.close();
        }
        // Replace events that have metadata with copies carrying it
        for (ListIterator iterator = events.listIterator(); iterator.hasNext(); )
        {
            StoredEvent event = (StoredEvent) iterator.next();
            if (!metadataByEventId.containsKey(event.id))
            {
                continue;
            }
            IntercomRegistry builder = event.record.toBuilder();

            for (MetadataEntry m : metadataByEventId.get(event.id))
            {
                String name = m.name;
                String value = m.value;
                builder.setAutoMetadata(name, value);
            }
            EventRecord event2 = builder.buildEvent();
            long id = event.id;
            PersistedEvent eventType = (PersistedEvent) event.context;
            iterator.set(new StoredEvent(id, eventType, event2));
        }
        return events;
    }

    @Override
    public void onResult2(boolean field1)
    {
        BleFobController controller = (BleFobController) instanceField1;
        controller.getClass();
        FobPairingHandler pairingHandler = ((FobPairingHandler) instanceField2);
        if (pairingHandler != null)
        {
            StatusAction action = new StatusAction(pairingHandler, field1, 1);
            controller.enqueue(action);
        }
    }

    @Override
    public void onItemSelected(Object data, int position)
    {
        GeofenceFragment owner = ((AutoTriggerClickListener) instanceField1).fragment;
        if (data instanceof RelayOption)
        {
            owner.settingsState.setModified(true);
            RelayOption relayOption = ((RelayOption) data);

            List<RelayModel> relays = owner.deviceConfig.relays;
            if (relays != null)
            {
                for (RelayModel relay : relays)
                {
                    // On the first relay with latching support, every latching option is reset to
                    // state 1, then the selected one takes the state for its label position;
                    // positions outside LABELS leave it unchanged.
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
            owner.pendingDialog.setSelectedDoorbell((LinkListItem) data);
            owner.geofenceSettings.autoTriggerRelay = relayOption;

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

                    // Highlights the selected item again after the selection changed; indexOf
                    // gives -1 if it is not in the list.
                    int i = ca.items.indexOf(value);

                    ca.selectedPosition = i;
                }
                bcf.adapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    public void onData(byte[] data, boolean boolValue)
    {
        BleFob fob = (BleFob) instanceField1;
        if (boolValue)
        {
            try
            {
                // The fob reply is read as UTF-8 version text; if decoding fails the callback
                // receives false.
                Version ver = Version.parse(new String(data, "UTF-8"));
                fob.connection = ver;
                if (fob.connection != null)
                {
                    fob.connection.toString();
                }
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                boolValue = false;
            }
        }
        if (instanceField2 != null)
        {
            ((BooleanPairCallback) instanceField2).onConfirm(boolValue, false);
        }
    }

    @Override
    public void onResult(boolean enabled)
    {
        final HisActionCallback callback = (HisActionCallback) instanceField1;
        callback.getClass();

        ((IntercomEntry) instanceField2).enabled = Boolean.valueOf(enabled).booleanValue();
        callback.fragment.entryAdapter.refresh();
    }

    @Override
    public Object runTask()
    {
        switch (field)
        {
            case 19:
            {
                TaskQueue taskQueue = ((TaskQueue) ((EventUploader) instanceField1).eventStore);

                taskQueue.getClass();
                Iterable eventIds = ((Iterable) instanceField2);
                // An empty id list skips the DELETE, which would otherwise hold an empty IN
                // clause.
                if (eventIds.iterator().hasNext())
                {
                    String s = "DELETE FROM events WHERE _id in " + TaskQueue.toInClause(eventIds);
                    taskQueue.getDatabase().compileStatement(s).execute();
                }

                break;
            }
            default:
            {
                EventUploader uploader = (EventUploader) instanceField1;
                uploader.getClass();
                Set entries = ((Map) instanceField2).entrySet();
                Iterator iterator = entries.iterator();
                for (; iterator.hasNext(); )
                {
                    Map.Entry pairs = (Map.Entry) iterator.next();
                    // Each map value is taken as an event id and recorded as dropped for an
                    // invalid payload under its key.
                    long eventId = ((Integer) pairs.getValue()).longValue();
                    DropReason reason = DropReason.INVALID_PAYLOD;
                    String key = (String) pairs.getKey();
                    ((TaskQueue) uploader.healthStore).recordDroppedEvent(eventId, reason, key);

                }
            }
        }
        return null;
    }

    @Override
    public void onPairingResult(boolean success, boolean removed)
    {
        BleFobDetailFragment fragment = ((BleFobDetailFragment) instanceField1);
        if (success)
        {
            Activity activity = fragment.getActivity();
            if (activity != null)
            {
                activity.runOnUiThread(new ErrorUiRunnable(fragment, ((ModuleDescriptor) instanceField2), 17));
            }
        }
        else
        {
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
            fragment.showChildFragment((BleFobDetailFragment)
                    instanceField2);
        }
    }

    @Override
    public void onStatus(int code)
    {
        AccessKeycodeDetailFragment.onSaveResult(((AccessKeycodeDetailFragment) instanceField1), (Keycode) instanceField2, code);
    }

    @Override
    public void onSelected(int position)
    {
        BleFobController controller = (BleFobController) instanceField1;
        controller.getClass();
        // -1 means the picker was cancelled; other positions index the device map's key order,
        // which must match the order shown to the user.
        if (position != -1)
        {
            DeviceSelectCallback callback = (DeviceSelectCallback) instanceField2;
            if (callback != null && position < controller.devices.size())
            {
                Set keys = controller.devices.keySet();
                List devices = new ArrayList(keys);
                BluetoothDevice device = (BluetoothDevice) devices.get(position);
                // A missing or non-TRUE map value counts as not bonded.
                boolean bondState = Boolean.TRUE.equals(controller.devices.get(device));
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
    public Object invokeTraced(CloudRecordingSession context)
    {
        switch (this.field)
        {
            case 11:
                Context appContext = (Context) context.get(Context.class);
                String key = ((ContextValueProvider) instanceField2).getValue(appContext);
                return new VersionEntry((String) instanceField1, key);
            default:
                String tag = (String) instanceField1;
                ComponentEntry component = (ComponentEntry) instanceField2;
                try
                {
                    // Every beginSection has a matching endSection in finally, even if the factory
                    // throws.
                    Trace.beginSection(tag);
                    return component.factory.invokeTraced(context);
                }
                finally
                {
                    Trace.endSection();
                }
        }
    }

    @Override
    public void onImageLoaded(int maxTransactionDurationMs, Bitmap bmp, String cameraId)
    {
        IntercomDevice device = AdminSettingsFragment.selectedDevice;
        BaseDeviceFragment fragment = ((AdminSettingsFragment) instanceField1);
        fragment.getClass();
        HudManager.dismissHud();
        ((DisplayModule) instanceField2).backgroundBitmap = bmp;
        ScreensaverFragment screensaverFragment = new ScreensaverFragment();
        screensaverFragment.settings = ((DisplayModule) instanceField2);
        fragment.connectPeripheral(screensaverFragment, null);
    }

    @Override
    public void onComplete(Task task)
    {
        int action = EnhancedIntentService.h;
        ((EnhancedIntentService) instanceField1).a((Intent) instanceField2);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuitem)
    {
        final FingerprintEnrollDialog enrollDialog = ((FingerprintEnrollDialog) instanceField1);
        AsyncTask enrollTask = enrollDialog.enrollTask;
        if (enrollTask != null)
        {
            enrollTask.cancel(true);
        }

        Dialog dialog = (Dialog) instanceField2;
        dialog.dismiss();

        return true;
    }

    @Override
    public void onRefresh()
    {
        IntercomDevice device = AdminSettingsFragment.selectedDevice;
        BaseDeviceFragment fragment = (AdminSettingsFragment) instanceField1;
        CloudRecordingSession session = fragment.currentUser;
        if (session != null)
        {
            IntercomDevice device2 = fragment.intercomDevice;
            IntercomInfo intercomInfo = fragment.intercomInfo;
            PairedDevice pairedDevice = new PairedDevice((FavoritesFragment) instanceField2, 0);
            // Refresh runs only with a signed-in session; the new listener uses branch 23.
            new ConnectTask2(device2, intercomInfo, new MultiEventListener(session, pairedDevice, 23)).execute(new Void[0]);
        }
    }

    @Override
    public Object then(Task task)
    {
        PendingRequests pendingRequests = (PendingRequests) this.instanceField1;
        // Removes the request under the same lock other users of PendingRequests take, and passes
        // the task through unchanged.
        synchronized (pendingRequests)
        {
            ((ArrayMap) pendingRequests.requests).remove(((String) instanceField2));
            return task;
        }
    }
}
