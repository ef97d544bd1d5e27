/*
 * Dispatches callbacks from many interfaces to the single object in target, casting it to the type
 * each callback expects. Only commit, onDateSelected and onSuccess branch on mode. Every other
 * callback casts target to one fixed type whatever the mode, so a handler must only be registered
 * for the interface its target fits, or the cast throws. All work goes straight to the target's
 * fields and methods; the handler keeps no state beyond target and mode.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;

import com.fenbevik.fenbevik.R;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;

import app.admin.display.DisplayTilesFragment;
import app.admin2.FavoritesFragment;
import app.admin2.Refreshable;
import app.dialog.DateListener;
import app.dialog.WeekdaysDialog;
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

import app.cache.CacheBackend;
import app.weekdays.WeekdayListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

/**
 * One class standing in for many callbacks; mode selects the target type and branch inside methods
 * that serve several callers, so target must match the mode it was created with. The library
 * lambdas that R8 had merged in here (datatransport's event store queries, the InputConnectionCompat
 * content receiver, Material's drag handle, search bar and dropdown accessibility hooks, Firebase's
 * task completions) are not kept: those libraries run their own copies.
 */
public final class MultiCallbackHandler implements DeviceListCallback, OnSuccessListener, SmartlockCallback, Refreshable, Continuation, AuthResultListener, DateListener, CacheBackend, PopupMenu.OnMenuItemClickListener, ActivityProvider, WeekdayListener {
    public final int mode;
    public final Object target;

    public MultiCallbackHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /** The day picker of a {@link WeekdaysDialog}: the tapped day becomes the only selected one. */
    @Override
    public void onChange(android.view.View view, int clickedDayOfWeek, List<Integer> selectedDays) {
        ((WeekdaysDialog) target).weekdaysPicker.setSelectedDays(java.util.Collections.singletonList(clickedDayOfWeek));
    }

    /**
     * The delivered list is stored as given, not copied, before refreshList redraws the favorites.
     */
    public void onDevices(List devices) {
        FavoritesFragment f = (FavoritesFragment) this.target;
        f.items = devices;
        f.refreshList(true);
    }

    /**
     * Stores the result of setAddButtonVisible(false) as this device's smartlocks, or an empty
     * list when no item provider exists. It then persists the registry's device list through the
     * context held in contextRef.
     */
    public void onFinished() {
        IoItemsLoader f = (IoItemsLoader) this.target;
        // getClass here only makes a null deviceInfo fail with a NullPointerException before any
        // state changes.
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
        Context ctx = (Context) f.contextRef.get();
        registry.saveDevices(ctx, registry.getDevicesCopy());
    }

    /**
     * Mode 21 works on a RemoveQrClickListener's fragment and every other mode on a
     * FingerprintAccessFragment. A false argument changes nothing in either case.
     */
    public void commit(boolean confirmed) {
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
            case 21: {
                RemoveQrClickListener h = (RemoveQrClickListener) this.target;
                if (confirmed) {
                    // originalItem is read before setChanges, onFinishRequested and hideKeyboard
                    // run, and that value is what updateAccessItem receives.
                    AccessItem item = h.fragment.originalItem;
                    h.fragment.setChanges(false);
                    h.fragment.onFinishRequested();
                    h.fragment.hideKeyboard();
                    h.fragment.controller.updateAccessItem(h.fragment.module, item, null, h.fragment.accessItems);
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

    public void refresh() {
        AccessDataTask task = (AccessDataTask) this.target;
        task.view.reload();
    }

    @Override
    public void onDateSelected(Date date) {
        // Mode 18 handles a new from date and any other mode a new to date. Dates change only when
        // validityType is FROM_TO, but both branches always mark changes and refresh visibility.
        switch (this.mode) {
            case 18: {
                DatePickerClickListener h = (DatePickerClickListener) this.target;
                h.getClass();
                DateTime dt = new DateTime(date);
                // From dates get second 0 and to dates second 59; milliseconds are kept as picked.
                final DateTime newFrom = dt.withSecondOfMinute(0);
                final Date newFromDate = newFrom.toDate();
                if (h.kind.validityType == ScheduleType.FROM_TO) {
                    // The end moves by the same amount as the start, but only when a start exists
                    // and lies strictly before the end. Example: from 10:00:00, to 12:00:59,
                    // picking 11:30:45 sets from to 11:30:00. That adds 5,400,000 ms to the end,
                    // giving 13:30:59, and forcing second 59 leaves it there.
                    if (h.kind.fromDate != null && h.kind.fromDate.compareTo(h.kind.toDate) == -1) {
                        Date prevFrom = h.kind.fromDate;
                        DateTime prevTo = new DateTime(h.kind.toDate);
                        DateTime updatedTo = prevTo.plus(newFromDate.getTime() - prevFrom.getTime());
                        Date updatedToDate = updatedTo.toDate();
                        DateTime endOfTo = (new DateTime(updatedToDate)).withSecondOfMinute(59);
                        h.kind.toDate = endOfTo.toDate();
                    }

                    h.kind.fromDate = newFromDate;
                }

                h.kind.setChanges(true);
                h.kind.updateVisibility();
                return;
            }
            default: {
                DatePickerClickListener h = (DatePickerClickListener) this.target;
                h.getClass();
                DateTime dt = new DateTime(date);
                final DateTime newTo = dt.withSecondOfMinute(59);
                final Date newToDate = newTo.toDate();
                if (h.kind.validityType == ScheduleType.FROM_TO) {
                    h.kind.toDate = newToDate;
                }

                h.kind.setChanges(true);
                h.kind.updateVisibility();
                return;
            }
        }
    }

    /**
     * Handles the upload, delete and extra_item ids for a DisplayTilesFragment. True marks the
     * item as handled; false passes any other id on.
     */
    public boolean onMenuItemClick(MenuItem item) {
        DisplayTilesFragment f = (DisplayTilesFragment) this.target;
        f.getClass();
        int id = item.getItemId();

        if (id == R.id.upload) {
            f.pickImage("main_background");
            return true;
        } else if (id == R.id.delete) {
            f.setChanges(true);
            f.backgroundBitmap = null;
            if (f.logoBitmap == null) {
                f.logoView.setImageDrawable(ResourcesCompat.getDrawable(f.context.getResources(), R.drawable.logo_placeholder, null));
            }
            f.backgroundView.setImageBitmap(null);
            f.updateLogoPreview();
            return true;
        } else if (id == R.id.extra_item) {
            // XOR with true flips scaleDown on each tap.
            f.scaleDown = f.scaleDown ^ true;
            f.updateBackgroundVisibility();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The result is cast to String, so this listener must be attached to a task whose result is a
     * String. Mode 1 saves it through a LiveViewFragment's app context, any other mode through a
     * LiveFragment's.
     */
    public void onSuccess(Object result) {
        Object target = this.target;
        String value = (String) result;
        int mode = this.mode;
        switch (mode) {
            case 1: {
                LiveViewFragment fragment = (LiveViewFragment) target;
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
     * Turns the Bundle of a finished task into a string. registration_id is tried first, then
     * unregistered. Otherwise an error entry becomes an IOException, with RST mapped to
     * INSTANCE_ID_RESET. A missing error entry and a null Bundle both give SERVICE_NOT_AVAILABLE.
     */
    public Object then(Task task) throws Exception {
        IntercomRegistry registry = (IntercomRegistry) this.target;
        registry.getClass();

        // getResult(IOException.class) rethrows an IOException the task failed with unchanged.
        // Other failures come out as a RuntimeExecutionException.
        Bundle result = (Bundle) ((Task<?>) task).getResult(IOException.class);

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
