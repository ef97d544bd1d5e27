/*
 * One object serves as many different callbacks: the int kind fixed at construction picks which
 * branch runs in the methods that switch on it (item taps, item selection, ringtone strings, swipe
 * checks, deletes, object construction and toString). Each branch casts target to the type it
 * expects, so a caller must pair a kind with a matching target, or the cast throws
 * ClassCastException when the callback fires. Methods without a switch ignore kind and act on
 * target directly, often reaching through a holder's field to the fragment they update. Several
 * branches hand this same handler on to new listeners, tasks and holder fragments, so their
 * results come back to the same target.
 */
package app.admin2;

import android.view.View;
import app.access.AccessListAdapter;
import app.task.BaseAccessTask;
import app.adapter.DeviceItem;
import app.adapter.ItemActions;
import app.adapter.SwipeDeleteAdapter;
import app.adapter.TriggerCallback;
import app.admin.ChangeListener;
import app.admin.ImageItem;
import app.admin.ImageSelectListener;
import app.admin.ItemSelectListener;
import app.admin.ListenerFragment;
import app.admin.keypad.AccessItemDeleteTask;
import app.device.IntercomDevice;
import app.device.RelayOption;
import app.device2.DeviceModule;
import app.fenbevik.FenbevikStation;
import app.fenbevik.HisMenuTile;
import app.fenbevik.core.DiskBitmapCache;
import app.fenbevik.core.TimetableEditor;
import app.enroll.BaseDeleteTask;
import app.enroll.DeleteOutputTask;
import app.enroll.OnCompletedListener;
import app.enroll.TaskListener;
import app.installation.Action;
import config.Peripheral2;
import app.qrcode.AccessItemRemoveTask;
import app.ui.ActionClickListener3;
import app.ui.AdminSettingsFragment;
import app.ui.ClickDispatcher;
import app.ui.DialogClickListener3;
import app.ui.ResultCallback;
import app.ui.peripheral.PeripheralCreateClickListener;
import app.ui.peripheral.RebootClickListener;
import peripheral.HisMenuClickListener;
import peripheral.DoorChimeDetailClickListener;
import peripheral.HisPeripheralClickListener;
import app.util.DialogUtils;
import app.util.FenbevikUtils;
import app.util.StringCallback;
import app.util.TextCallback;

import android.content.Context;

import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralCreateFragment;
import de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralEditUserPwdFragment;
import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigureDetailPeripheralHisFragment;
import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralHisFragment;
import de.solnotia.intercomlib.models.admin.DtmfInput;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.view.InputViewListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Shared callback object. {@code kind} selects the role it plays and
 * {@code target} holds the object it acts on.
 */
public final class CallbackHandler
        implements ItemActions, TriggerCallback, Refreshable2, ItemProvider, InputViewListener,
        ObjectConstructor,
        ItemSelectListener, TextCallback, OnCompletedListener, TaskListener, StringCallback,
        ImageSelectListener {

    /**
     * Public and mutable. Every method reads it at call time, so a later assignment changes what
     * the callback acts on.
     */
    public Object target;
    /**
     * Final selector for the switch methods. Any value without its own case falls to that method's
     * default branch, so the same kind can mean different roles in different methods.
     */
    public final int kind;

    /**
     * Leaves target null, so it must be assigned before any method that dereferences it is called.
     */
    public CallbackHandler(int kind) {
        super();
        this.kind = kind;
    }

    public CallbackHandler(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    /**
     * Only kinds 0 and 5 have their own branches here; every other kind treats target as an
     * AccessListAdapter.
     */
    private void dispatchSelectItem(int position) {
        switch (kind) {
            case 0: {
                // Hide the keyboard, then open the holder fragment for the tapped item.
                FavoritesFragment fragment = (FavoritesFragment) target;
                InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(fragment.rootView.getWindowToken(), 0);
                // Without a provider there is nothing to open, but the keyboard has already been
                // hidden.
                if (fragment.itemProvider == null) {
                    return;
                }
                // The position is checked against the backing list, which guards against negative
                // positions and positions past the end before the adapter is read.
                if (position >= 0 && position < fragment.items.size()) {
                    DeviceItem item = fragment.adapter.getItem(position);
                    if (fragment instanceof CodeListFragment && ((CodeListFragment) fragment).selectionListener != null) {
                        // Read-only lists report the tapped item instead of opening an editor.
                        ((CodeListFragment) fragment).selectionListener.onItemSelected(item, position);
                        return;
                    }
                    // The provider decides what to open. A null holder leaves the tap without
                    // effect.
                    ListenerFragment frag = fragment.itemProvider.createHolder(item, position);
                    if (frag != null) {
                        // Both listeners wrap this handler, so results from the holder come back
                        // to the same fragment. The forwarding callback also carries the tapped
                        // position.
                        frag.addListener(new ForwardingCallback(this, position, 0));
                        frag.addSelectionListener(new ResultCallback(this, 2));
                        // The controller is optional; without it the holder is shown without being
                        // connected to the peripheral.
                        if (fragment.controller != null) {
                            fragment.controller.connectPeripheral(frag, fragment.peripheral);
                        }
                    }
                }
                return;
            }
            case 5: {
                // While removals are pending, commit them and show progress instead of opening the item.
                TimeBasedActionsFragment fragment = (TimeBasedActionsFragment) target;
                // Only the upper bound is checked here.
                if (position < fragment.actions.size()) {
                    SwipeDeleteAdapter adapter = fragment.adapter;
                    // A tap after a swipe first commits the pending removal and shows the progress
                    // toast; only a tap with nothing pending opens the detail.
                    if (adapter != null && adapter.hasPendingItems()) {
                        adapter.commitPendingRemovals();
                        DialogUtils.makeToast(fragment.getActivity(),
                                fragment.getString(R.string.progress), 0);
                    } else {
                        fragment.openDetail(position);
                    }
                }
                return;
            }
            default: {
                // Hide the keyboard, then show the tapped access item.
                AccessListAdapter adapter = (AccessListAdapter) target;
                // When there is no root view, the keyboard step is skipped but the item is still
                // edited.
                if (adapter.rootView != null) {
                    InputMethodManager imm = (InputMethodManager) adapter.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(adapter.rootView.getWindowToken(), 0);
                }
                // Unlike kind 0, the position is not range-checked before the item is fetched.
                AccessItem accessItem = (AccessItem) adapter.accessItems.getItem(position);
                adapter.controller.editAccessItem(accessItem, adapter.params, adapter.navigator);
                return;
            }
        }
    }

    private void dispatchOnItemSelected(Object value, int extra) {
        switch (kind) {
            case 16: {
                // Selected device becomes the fragment's viewer user.
                PeripheralCreateFragment fragment = ((PeripheralCreateClickListener) target).fragment;
                // Here value must be an IntercomDevice. The header shows its device id and the
                // subtitle its admin name.
                IntercomDevice device = (IntercomDevice) value;
                fragment.createdViewerUser = device;
                fragment.selectedUserHeader.setText(device.deviceId);
                fragment.selectedUserSubtitle.setText(fragment.createdViewerUser.adminName);
                return;
            }
            case 17: {
                AccessItem accessItem = (AccessItem) value;
                PeripheralCreateFragment fragment = (PeripheralCreateFragment) target;
                fragment.selectedAccessItem = accessItem;
                // The label is refreshed after the field is set so that it reflects the new
                // selection.
                fragment.refreshDoorbellLabel();
                return;
            }
            case 24: {
                // Selected device sets the station's user and password.
                IntercomDevice device = (IntercomDevice) value;
                ActionClickListener3 holder = (ActionClickListener3) target;
                // The holder carries the detail fragment as caller and the TextView that shows the
                // user as object.
                FenbevikStation station = ((ConfigureDetailPeripheralHisFragment) holder.caller).config3;
                station.user = device.deviceId;
                station.password = device.password;
                ((TextView) holder.object).setText(station.user);
                return;
            }
            case 26: {
                // Selected device is added as a new station with default settings.
                if (!(value instanceof IntercomDevice)) {
                    return;
                }
                ConfigurePeripheralHisFragment f = ((HisMenuClickListener) target).fragment;
                IntercomDevice intercom = (IntercomDevice) value;
                String partnerUser = intercom.deviceId;
                FenbevikStation station = new FenbevikStation();
                station.user = partnerUser;
                station.password = intercom.password;
                // The MAC address is derived from the prefix of the partner user name through the
                // utility helpers.
                station.mac = FenbevikUtils.nameToMac(FenbevikUtils.getMacPrefix(partnerUser));
                station.originalUser = partnerUser;
                // New stations start with icon 4, the ripple colour as ring LED colour,
                // repeatDoorbell 1 and the default tiles.
                station.stationIcon = 4;
                station.ringLedColor = ContextCompat.getColor(IntercomApp.appContext, R.color.ripple_color);
                station.repeatDoorbell = 1;
                station.tiles.add(FenbevikStation.defaultTiles(true));
                // Two hardware buttons: a type 4 tile with parameter "1" and a type 1 tile with no
                // parameter.
                ArrayList<HisMenuTile> hwButtons = new ArrayList<>();
                hwButtons.add(new HisMenuTile(4, "1"));
                hwButtons.add(new HisMenuTile(1, (String) null));
                station.hwBtns = hwButtons;
                f.peripheral.configs.add(station);
                // The available users are recomputed after the add, so the result already accounts
                // for the new station.
                f.matchingItems = ConfigurePeripheralHisFragment.findAvailableUsers(f.controller, f.peripheral, null);
                f.refreshIntercomList();
                // The add button is hidden when the peripheral has no name or no users remain; it
                // is not shown again here.
                if (f.peripheral.name == null || f.matchingItems.size() <= 0) {
                    f.addButton.setVisibility(View.GONE);
                }
                f.refreshContent();
                return;
            }
            default: {
                // Selected relay option becomes the tile's trigger key.
                if (value instanceof RelayOption) {
                    HisMenuTile tile = (HisMenuTile) target;
                    String key = HisMenuTile.tileKey((RelayOption) value);
                    tile.param = key;
                }
                return;
            }
        }
    }

    @Override
    public boolean isEnabled() {
        // Because this is always true, a list backed by this handler always shows its add button.
        return true;
    }

    @Override
    public void selectItem(int position) {
        dispatchSelectItem(position);
    }

    @Override
    public void onItemSelected(Object value, int extra) {
        dispatchOnItemSelected(value, extra);
    }

    @Override
    public void onString(String text) {
        // Both branches apply the same mapping; kind 21 writes to the door chime fragment's
        // config2, and any other kind writes to the HIS fragment's config3.
        switch (kind) {
            case 21: {
                // Store the mapped value, turning the "dingdong8times" alias back into "8dingdong".
                DoorChimeDetailClickListener holder = (DoorChimeDetailClickListener) target;
                Peripheral2 peripheral = holder.fragment.config2;
                String mapped = Peripheral2.normalizeValue(text);
                // If normalizeValue returns null, the ringtone is stored as null.
                peripheral.ringtone = mapped != null ? mapped.replace("dingdong8times", "8dingdong") : mapped;
                // The label shows the text as received, not the stored mapped value.
                holder.fragment.ringtoneText.setText(text);
                return;
            }
            default: {
                // Same mapping as above.
                HisPeripheralClickListener holder = (HisPeripheralClickListener) target;
                Peripheral2 peripheral = holder.fragment.config3;
                String mapped = Peripheral2.normalizeValue(text);
                peripheral.ringtone = mapped != null ? mapped.replace("dingdong8times", "8dingdong") : mapped;
                holder.fragment.ringtoneText.setText(text);
                return;
            }
        }
    }

    @Override
    public void onEdit(String deviceId, String password) {
        ((PeripheralEditUserPwdFragment) target).showCredentialsPdf(deviceId, password);
    }

    @Override
    public void refresh() {
        // The path runs through two holders: the RemoteActionListener's owner handler holds the
        // click listener, whose fragment is marked as changed.
        AdminActionClickListener cb = (AdminActionClickListener) ((RemoteActionListener) target).owner.target;
        cb.fragment.setChanges(true);
    }

    @Override
    public boolean isSwipeable(int position) {
        // Kind 0 returns the fragment's hasItems flag; the default blocks swiping while the access
        // list shows a BLE fob module (type 6).
        switch (kind) {
            case 0: return ((FavoritesFragment) target).hasItems;
            // Rows of time-based actions can always be swiped.
            case 5: return true;
            default: return ((AccessListAdapter) target).params.revision != 6;
        }
    }

    @Override
    public String getName() {
        // The list title is the DTMF string resource of the SIP settings fragment.
        return ((AdminActionClickListener) target).fragment.getString(R.string.admin_sip_settings_dtmf);
    }

    @Override
    public void onHandle(String userPwd, String password) {
        FenbevikUtils.shareCredentials(((PeripheralEditUserPwdFragment) target).getContext(), userPwd, password);
    }

    @Override
    public BaseDeleteTask createTask(DeviceItem item) {
        // Items of any other type get no task, so the caller's delete does nothing for them.
        if (item instanceof DtmfInput) {
            DtmfInput partnerSchedule = (DtmfInput) item;
            ArrayList listeners = new ArrayList<>();
            // The change listener wraps this handler, so task completion is reported back through
            // it.
            listeners.add(new ChangeListener(this, 2));
            SipSettingsFragment fragment = ((AdminActionClickListener) target).fragment;
            // The index comes from indexOf, which is -1 when the input is not in the model's list.
            return new DeleteOutputTask(partnerSchedule,
                    fragment.model.dtmfInputs.indexOf(partnerSchedule),
                    fragment.navigator, false, listeners, fragment.context);
        }
        return null;
    }

    @Override
    public void onDone() {
        ((RebootClickListener) ((DialogClickListener3) target).target).fragment.refreshContent();
    }

    @Override
    public void onClose() {
        PeripheralEditUserPwdFragment fragment = (PeripheralEditUserPwdFragment) target;
        // Closing clears the typed password and resets the pending-send flag.
        fragment.passwordField.setText("");
        fragment.pendingSend = false;
    }

    @Override
    public void deleteItem(int position) {
        switch (kind) {
            case 0: {
                // Run the provider's delete task; the forwarding callback reports completion.
                FavoritesFragment fragment = (FavoritesFragment) target;
                // The count is raised for each delete attempt; FavoritesFragment.onItemRemoved
                // lowers it and starts a reload once it reaches zero.
                fragment.pendingCount += 1;
                DeviceItem item = fragment.adapter.getItem(position);
                ItemProvider provider = fragment.itemProvider;
                if (provider == null) {
                    return;
                }
                BaseDeleteTask task = provider.createTask(item);
                if (task != null) {
                    // The callback carries the position so that the removal can be mapped back to
                    // the right row.
                    ForwardingCallback captured = new ForwardingCallback(this, position, 1);
                    List listeners = task.listeners;
                    // The listener is added only when an equal one is not already in the task's
                    // list.
                    if (!listeners.contains(captured)) {
                        listeners.add(captured);
                    }
                    task.execute(new Void[0]);
                }
                return;
            }
            case 5: {
                // Time-based actions are not deleted through a task here; the entry is refreshed
                // with the flag set to false.
                TimeBasedActionsFragment.refreshEntry((TimeBasedActionsFragment) target, position, false);
                return;
            }
            default: {
                // Pick the remove task by module type and run it.
                AccessListAdapter adapter = (AccessListAdapter) target;
                // The same pending counter pattern applies to the access list adapter.
                adapter.pendingCount += 1;
                AccessItem accessItem = (AccessItem) adapter.accessItems.getItem(position);
                // The controller must be an AdminSettingsFragment; it supplies the device, info,
                // current door and context that every remove task needs.
                AdminSettingsFragment owner = ((AdminSettingsFragment) adapter.controller);
                DeviceModule module = adapter.params;
                BaseAccessTask task;
                int mode = module.revision;
                // Module types 5, 6 and 7 (fingerprint, BLE fob, QR code) use the remove task with
                // flags 2, 1 and 0; any other type uses the keypad delete task.
                if (mode == 5) {
                    task = new AccessItemRemoveTask(owner.device, owner.info, accessItem, false, owner.currentDoor, owner.context, 2);
                } else if (mode == 6) {
                    task = new AccessItemRemoveTask(owner.device, owner.info, accessItem, false, owner.currentDoor, owner.context, 1);
                } else if (mode == 7) {
                    task = new AccessItemRemoveTask(owner.device, owner.info, accessItem, false, owner.currentDoor, owner.context, 0);
                } else {
                    task = new AccessItemDeleteTask(owner.device, owner.info, accessItem, false, owner.currentDoor, owner.context);
                }
                // The result listener gets this handler, the position and the item, so completion
                // can find the row that was removed.
                task.resultListener = new DiskBitmapCache(this, position, accessItem);
                task.execute(new Void[0]);
                return;
            }
        }
    }

    @Override
    public ListenerFragment createHolder(DeviceItem item, int position) {
        // Opens the editor for an existing entry; null when the position is past the list.
        AdminActionClickListener holder = (AdminActionClickListener) target;
        SipSettingsFragment parent = holder.fragment;
        List items = parent.model.dtmfInputs;
        // A null list skips the check. For example, with 3 entries, position 3 returns null, while
        // position 2 opens an editor.
        if (items != null && position >= items.size()) {
            return null;
        }
        DtmfPinEditFragment fragment = new DtmfPinEditFragment();
        SipSettingsFragment owner = holder.fragment;
        // The editor copies the owner's dirty2 flag.
        fragment.lightRequested = owner.dirty2;
        // Two separate listener objects wrap this same handler, one for actions and one for the
        // general callback.
        fragment.actionCallback = new RemoteActionListener(this);
        fragment.callback = new RemoteActionListener(this);
        // Other item types open the editor without a model.
        if (item instanceof DtmfInput) {
            DtmfInput pinItem = (DtmfInput) item;
            // The editor's pinMode is the entry's index in the model list.
            int pinMode = owner.model.dtmfInputs.indexOf(item);
            fragment.pinModel = pinItem;
            fragment.initialized = false;
            fragment.pinMode = pinMode;
        }
        return fragment;
    }

    @Override
    public void onCompleted() {
        ((PeripheralEditUserPwdFragment) ((ClickDispatcher) target).target).refreshContent();
    }

    @Override
    public void trigger(TimetableEditor editor, String noun, String permission, String extra, boolean isPeripheralSpecific) {
        RelaysFragment fragment = (RelaysFragment) target;
        // Only the editor, noun and permission are passed on; the save gets a null fourth argument
        // and an Action of kind 15 that holds this handler and the editor.
        fragment.controller.saveBasics(editor, noun, permission, null,
                new Action(15, this, editor, false), false);
    }

    @Override
    public void onImageSelected(ImageItem item) {
        HisPeripheralClickListener field = (HisPeripheralClickListener) target;
        // The item's tag must be an Integer icon id. It is stored on config3, and the preview
        // shows the item's drawable.
        field.fragment.config3.stationIcon = (Integer) item.tag;
        field.fragment.stationIcon.setImageDrawable(item.icon);
    }

    @Override
    public Object construct() {
        // Kind 9 builds instances through a held no-argument constructor; any other kind builds an
        // empty EnumSet.
        switch (kind) {
            case 9: {
                // Instantiate the no-arg constructor held in target.
                Constructor<?> constructor = (Constructor<?>) target;
                try {
                    return constructor.newInstance();
                } catch (InstantiationException e) {
                    // Exceptions are wrapped with the constructor in the message. For an
                    // InvocationTargetException, the constructor's own exception becomes the
                    // cause.
                    throw new RuntimeException("Failed to invoke " + constructor + " with no args", e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException("Failed to invoke " + constructor + " with no args", e.getTargetException());
                } catch (IllegalAccessException e) {
                    // An access failure is treated as impossible and raised as an AssertionError.
                    throw new AssertionError(e);
                }
            }
            default: {
                // target must be a parameterized EnumSet type; create an empty set of its element class.
                Type type = (Type) target;
                if (!(type instanceof ParameterizedType)) {
                    throw new JsonIOException("Invalid EnumSet type: " + type.toString());
                }
                // For example, EnumSet<Color> yields Color.class and an empty set, a raw EnumSet
                // fails the check above, and EnumSet<T> fails here because T is not a Class.
                Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (!(elementType instanceof Class<?>)) {
                    throw new JsonIOException("Invalid EnumSet type: " + type.toString());
                }
                return EnumSet.noneOf((Class) elementType);
            }
        }
    }

    /**
     * target must be a non-null Context; sets up the shared transport runtime (the event
     * transport of the messaging library) for it.
     */
    public void r() {
        Context appContext = (Context) target;
        // Casting null does not throw, so this check turns a missing context into an
        // IllegalStateException that names Context.
        if (appContext == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        TransportRuntime.initialize(appContext);
    }

    @Override
    public String toString() {
        switch (kind) {
            case 6:
                // Kind 6 needs a String target and wraps it in angle brackets, so "abc" prints as
                // "<abc>".
                return "<" + (String) target + ">";
            default:
                return super.toString();
        }
    }
}
