package app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityManagerCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.fenbevik.fenbevik.R;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.search.SearchBar;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;

import app.admin.display.DisplayTilesFragment;
import app.admin2.FavoritesFragment;
import app.admin2.Refreshable;
import app.data.CursorMapper;
import app.dialog.DateListener;
import app.fenbevik.core.AuthResultListener;
import app.fenbevik.core.DeviceListCallback;
import app.fenbevik.core.SmartlockCallback;
import app.fenbevik.core.SmartlockListController;
import app.fenbevik.core.ScheduleType;
import app.enroll.AccessDataTask;
import app.fingerprint.FingerprintAccessFragment;
import app.fragments.LiveFragment;
import app.intercom.model.IntercomEntry;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import app.device.IntercomDevice;
import app.qrcode.RemoveQrClickListener;
import app.admin2.DatePickerClickListener;

import messaging.CloudRecordingSession;
import messaging.IntentDispatcher;
import messaging.PendingIntentResult;
import cache.CacheBackend;
import mapping.MappingCallback;
import persistence.ApplySchedulesAction;
import persistence.TaskQueue;
import persistence.QueueHolder;
import persistence.RuntimeContext;
import scheduling.ViewHolderTask;
import scheduling.StateHolder;
import transport.TransportContext;
import metrics.QueryResult;
import sync.TargetProvider;
import results.ResultCallback;
import logging.Logger;
import textinput.TextInputHelper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import org.joda.time.DateTime;

/**
 * One class standing in for many callbacks; mode selects the target type and branch inside methods
 * that serve several callers, so target must match the mode it was created with.
 */
public final class MultiCallbackHandler implements DeviceListCallback, OnSuccessListener, SmartlockCallback, InputConnectionCompat.OnCommitContentListener, AccessibilityManagerCompat.TouchExplorationStateChangeListener, AccessibilityViewCommand, Refreshable, Continuation, OnCompleteListener, Logger, AuthResultListener, ResultCallback, DateListener, CacheBackend, MappingCallback, PopupMenu.OnMenuItemClickListener, TargetProvider {
    public final int mode;
    public final Object target;

    public MultiCallbackHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public void onDevices(List devices) {
        FavoritesFragment f = (FavoritesFragment) this.target;
        f.data = devices;
        f.refreshList(true);
    }

    /**
     * Replaces the device's smartlock list, empty when there is no controller, then saves every
     * registered device.
     */
    public void onFinished() {
        IoItemsLoader f = (IoItemsLoader) this.target;
        f.deviceInfo.getClass();
        IntercomDevice l = f.deviceInfo;
        SmartlockListController ctrl = f.itemProvider;
        Object smartlocks;
        if (ctrl != null) {
            smartlocks = ctrl.setAddButtonVisible(false);
        } else {
            smartlocks = new ArrayList();
        }
        l.smartlocks = (List) smartlocks;
        IntercomRegistry registry = IntercomRegistry.getInstance();
        Context ctx = f.contextRef.get();
        registry.saveDevices(ctx, registry.getDevicesById().values());
    }

    public void onConfirm(boolean confirmed) {
        switch (this.mode) {
            default: {
                FingerprintAccessFragment f = (FingerprintAccessFragment) this.target;
                if (confirmed) {
                    f.applyItem(f.originalItem, null);
                    return;
                }

                f.getClass();
                return;
            }
            // Mode 21 on confirm restores the original access item, clears the changed flag and
            // sends that item to the controller; declining does nothing.
            case 21: {
                RemoveQrClickListener h = (RemoveQrClickListener) this.target;
                if (confirmed) {
                    AccessItem item = h.fragment.originalItem;
                    h.fragment.setChanges(false);
                    h.fragment.onFinishRequested();
                    h.fragment.refreshState();
                    h.fragment.controller.update(h.fragment.itemId, item, null, h.fragment.callback);
                    return;
                }
                h.getClass();
                return;
            }
        }
    }

    public void onResult(boolean result) {
        ((IntercomEntry) this.target).enabled = result;
    }

    public Object runQuery() {
        Object target = this.target;

        switch (this.mode) {
            default: {
                ViewHolderTask holder = (ViewHolderTask) target;
                // Reads inside a transaction, then dispatches each context that has events after
                // the transaction ends, so dispatching never runs with the database locked.
                SQLiteDatabase db = ((TaskQueue) holder.queue).openDatabase();
                db.beginTransaction();

                List<TransportContext> contexts;
                try {
                    contexts = (List) TaskQueue.query(db.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), new CursorMapper(1));
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                for (TransportContext tc : contexts) {
                    holder.dispatcher.dispatch(tc, 1, false);
                }
                return null;
            }
            // Mode 26 collects the dropped-event counts through EventDropMapper into the map and
            // session and returns its QueryResult.
            case 26: {
                int count = QueryResult.code;
                TaskQueue queue = (TaskQueue) ((QueueHolder) target);
                CloudRecordingSession session = new CloudRecordingSession(4);
                HashMap map = new HashMap<>();

                SQLiteDatabase db = queue.openDatabase();
                db.beginTransaction();

                QueryResult result;
                try {
                    result = (QueryResult) TaskQueue.query(db.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new EventDropMapper(queue, map, session, 13));
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                return result;
            }
            // Mode 28 clears dropped-event counters and stamps the upload time in one transaction,
            // so either both happen or neither.
            case 28: {
                TaskQueue queue = (TaskQueue) ((StateHolder) target).queue;
                SQLiteDatabase db = queue.openDatabase();
                db.beginTransaction();

                try {
                    db.compileStatement("DELETE FROM log_event_dropped").execute();
                    db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + queue.clock.now()).execute();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                return null;
            }
            // Mode 27 removes events older than retentionMs. With now 1,000,000 and retention
            // 600,000 the cutoff is 400,000. Per-transport counts are read before the delete in
            // the same transaction so they match the rows deleted; the deleted row count is
            // returned.
            case 27: {
                TaskQueue queue = (TaskQueue) ((RuntimeContext) target);
                long cutoff = queue.clock.now() - queue.config.retentionMs;
                SQLiteDatabase db = queue.openDatabase();
                db.beginTransaction();

                int deleted;
                try {
                    String[] args = {String.valueOf(cutoff)};
                    TaskQueue.query(db.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", args), new ApplySchedulesAction(queue));
                    deleted = db.delete("events", "timestamp_ms < ?", args);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                return deleted;
            }
        }
    }

    public void refresh() {
        AccessDataTask task = (AccessDataTask) this.target;
        task.view.reload();
    }

    /**
     * Mode 18 sets the start date with seconds set to 0; other modes set the end date with seconds
     * set to 59 so the whole minute is included.
     */
    public void onDateChanged(Date date) {
        switch (this.mode) {
            case 18: {
                DatePickerClickListener h = (DatePickerClickListener) this.target;
                h.getClass();
                DateTime dt = new DateTime(date);
                final DateTime newFrom = dt.withSecondOfMinute(0);
                final Date newFromDate = newFrom.toDate();
                if (h.owner.validityType == ScheduleType.FROM_TO) {
                    // When start is before end, the end moves by the same amount as the start to
                    // keep the window length. With start 10:00, end 12:00 and new start 11:00 the
                    // end becomes 13:00:59.
                    if (h.owner.fromDate.compareTo(h.owner.toDate) == -1) {
                        Date prevFrom = h.owner.fromDate;
                        DateTime prevTo = new DateTime(h.owner.toDate);
                        DateTime updatedTo = prevTo.plus((long) newFromDate.getTime() - (long) prevFrom.getTime());
                        Date updatedToDate = updatedTo.toDate();
                        DateTime endOfTo = (new DateTime(updatedToDate)).withSecondOfMinute(59);
                        h.owner.toDate = endOfTo.toDate();
                    }

                    // The start is stored only after the shift, which needs the previous start.
                    h.owner.fromDate = newFromDate;
                }

                h.owner.markChanged(true);
                h.owner.updateVisibility();
                return;
            }
            default: {
                DatePickerClickListener h = (DatePickerClickListener) this.target;
                h.getClass();
                DateTime dt = new DateTime(date);
                final DateTime newTo = dt.withSecondOfMinute(59);
                final Date newToDate = newTo.toDate();
                // Dates are kept only for FROM_TO validity, but the change is always marked.
                if (h.owner.validityType == ScheduleType.FROM_TO) {
                    h.owner.toDate = newToDate;
                }

                h.owner.markChanged(true);
                h.owner.updateVisibility();
                return;
            }
        }
    }

    public Object getTarget(CloudRecordingSession session) {
        return this.target;
    }

    public boolean onCommitContent(InputContentInfoCompat info, int flags, Bundle opts) {
        View view = (View) this.target;
        return InputConnectionCompat.a(view, info, flags, opts);
    }

    /**
     * Mode 12 dispatches an intent, 13 completes a pending result with null, any other mode
     * cancels a scheduled future without interrupting it.
     */
    public void onComplete(Task task) {
        switch (this.mode) {
            default: {
                ScheduledFuture future = (ScheduledFuture) this.target;
                future.cancel(false);
                return;
            }
            case 12: {
                Intent intent = (Intent) this.target;
                IntentDispatcher.dispatch(intent);
                return;
            }
            case 13: {
                PendingIntentResult res = (PendingIntentResult) this.target;
                res.source.trySetResult(null);
                return;
            }
        }
    }

    public boolean onMenuItemClick(MenuItem item) {
        DisplayTilesFragment f = (DisplayTilesFragment) this.target;
        f.getClass();
        int id = item.getItemId();

        if (id == R.id.upload) {
            f.pickImage("main_background");
            return true;
        } else if (id == R.id.delete) {
            f.backgroundCleared = true;
            f.pendingBackground = null;
            if (f.pendingLogo == null) {
                f.previewView.setImageDrawable(ResourcesCompat.getDrawable(f.context.getResources(), R.drawable.logo_placeholder, null));
            }
            f.backgroundPreview.setImageBitmap(null);
            f.updateLogoPreview();
            return true;
        } else if (id == R.id.extra_item) {
            // Each press inverts scaleDown.
            f.scaleDown = f.scaleDown ^ true;
            f.updateBackgroundVisibility();
            return true;
        } else {
            return false;
        }
    }

    public void onSuccess(Object result) {
        Object target = this.target;
        String value = (String) result;
        int mode = this.mode;
        switch (mode) {
            case 1: {
                IntercomFragment fragment = (IntercomFragment) target;
                fragment.getClass();
                DoorcomClient.instance.saveInstallationId(fragment.getAppContext(), value);
                return;
            }
            default: {
                LiveFragment fragment = (LiveFragment) target;
                fragment.getClass();
                DoorcomClient.instance.saveInstallationId(fragment.getAppContext(), value);
            }
        }
    }

    /**
     * Mode 7 makes the search bar focusable in touch mode only while touch exploration is on.
     */
    public void onTouchExplorationStateChanged(boolean enabled) {
        Object target = this.target;
        switch (this.mode) {
            case 7: {
                SearchBar searchBar = (SearchBar) target;
                int searchBarField = SearchBar.r;
                searchBar.setFocusableInTouchMode(enabled);
                return;
            }
            default: {
                com.google.android.material.textfield.h delegate = (com.google.android.material.textfield.h) target;
                AutoCompleteTextView textView = delegate.h;
                if (textView != null && !TextInputHelper.isEditable(textView)) {
                    // While touch exploration is on, a non-editable dropdown gets importance 2
                    // (no), otherwise 1 (yes).
                    int importance = enabled ? 2 : 1;
                    ViewCompat.setImportantForAccessibility(delegate.d, importance);
                    return;
                }
                return;
            }
        }
    }

    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        Object target = this.target;
        BottomSheetDragHandleView handle = (BottomSheetDragHandleView) target;
        int dragHandleField = BottomSheetDragHandleView.l;
        return handle.a();
    }

    /**
     * Converts the registration reply into a value or IOException: registration_id first, then
     * unregistered, then the error field, where "RST" becomes INSTANCE_ID_RESET; a missing bundle
     * or no field gives SERVICE_NOT_AVAILABLE.
     */
    public Object then(Task task) throws Exception {
        IntercomRegistry registry = (IntercomRegistry) this.target;
        registry.getClass();

        Bundle result = (Bundle) task.getResult(IOException.class);

        if (result != null) {
            String value = result.getString("registration_id");
            if (value != null) {
                return value;
            } else {
                value = result.getString("unregistered");
                if (value != null) {
                    return value;
                } else {
                    String error = result.getString("error");
                    if ("RST".equals(error)) {
                        throw new IOException("INSTANCE_ID_RESET");
                    } else if (error != null) {
                        throw new IOException(error);
                    } else {
                        result.toString();
                        IOException exception = new IOException("SERVICE_NOT_AVAILABLE");
                        throw exception;
                    }
                }
            }
        } else {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
    }
}
