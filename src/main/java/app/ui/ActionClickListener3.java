/*
 * Routes clicks from many admin, live-view and settings screens through one listener whose integer
 * action, fixed at construction, picks the branch in onClick. Each branch casts caller and object
 * to the types that branch expects, so the code and the two objects must be supplied as a matching
 * set, or the cast throws ClassCastException. Branches either act on the screen directly (dialogs,
 * toasts, fragment navigation, adapter refreshes) or hand a follow-up to a TypedHolder,
 * CallbackHandler or ActionRunnable built around this listener with a further code. Several
 * branches also write state back into the caller, such as the last action time, the
 * pending-removal map or an entry's enabled flag.
 */
package app.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.fenbevik.fenbevik.R;

import app.action.TypedHolder;
import app.adapter.ConfigureMenuAdapter;
import app.adapter.DeviceItem;
import app.adapter.RelayAdapter;
import app.adapter.SwipeDeleteAdapter;
import app.admin.CustomSmartlockCallbacks;
import app.admin.ListDialogFragment;
import app.admin.ListPickerDialogFragment;
import app.admin2.CallbackHandler;
import app.device.IntercomDevice;
import app.fragments.LiveFragment;
import app.device.IntercomInfo;
import app.fenbevik.FenbevikStation;
import app.fenbevik.HisMenuTile;
import app.intercom.model.IntercomEntry;
import app.model.IntercomRegistry;
import app.peripheral.settings.TileConfigFragment;
import app.fenbevik.core.ActionGroup;
import app.fenbevik.core.ActionItem;
import app.fenbevik.core.TimetableEditor;
import app.util.DialogShowListener;
import app.util.DialogUtils;
import app.util.PasswordDialogListener;
import app.util.ShowKeyboardOnShowListener;

import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigureDetailPeripheralHisFragment;
import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralHisFragment;
import de.solnotia.intercomlib.fragments.admin.peripheral.configure.his.ConfigurePeripheralHisMenuFragment;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralHis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ActionClickListener3 implements View.OnClickListener {

    /**
     * The screen or helper that owns the click; its expected type depends on action.
     */
    public final Object caller;
    /**
     * Selects the branch in onClick; a value with no case of its own opens the peripheral detail.
     */
    public final int action;
    /**
     * The payload the branch works on, such as a device, intent, dialog, tile, relay or list item.
     */
    public final Object object;

    /**
     * Live-view shortcut: the device is captured from the registry now, at construction, not when
     * the click happens.
     */
    public ActionClickListener3(final LiveFragment caller) {
        action = 3;
        this.caller = caller;
        object = IntercomRegistry.getInstance().getCurrentDevice();
    }

    /**
     * The fragment manager is kept as caller so that branch 5 can show the picker with it.
     */
    public ActionClickListener3(final ListPickerDialogFragment picker, final FragmentManager fragmentManager) {
        action = 5;
        object = picker;
        caller = fragmentManager;
    }

    public ActionClickListener3(final Object caller, final Object object, final int action) {
        this.action = action;
        this.caller = caller;
        this.object = object;
    }

    @Override
    public void onClick(final View view) {
        switch (action) {
            case 0:
                final AdminSettingsFragment settings = (AdminSettingsFragment) caller;
                final String doorbellValue = (String) object;
                // Records the doorbell value locally, then applies it to the current door before
                // saving, so the save sends the updated door; the TypedHolder with code 1 receives
                // the save result.
                settings.addSetting("doorbell", doorbellValue);
                settings.currentDoor.tryOpen("doorbell", doorbellValue, null, null);
                settings.saveBasics(settings.currentDoor, "notify", "", null, new TypedHolder(this, 1), false);
                break;
            case 1:
                ((AdminSettingsFragment) caller).context.startActivity((Intent) object);
                break;
            case 2:
                final FragmentManager fragmentManager = ((AdminSettingsFragment) caller).getActivity().getFragmentManager();
                ((ListDialogFragment) object).show(fragmentManager, null);
                break;
            case 3:
                final long now = System.currentTimeMillis();
                final LiveFragment live = (LiveFragment) caller;
                // Ignore repeated clicks within ten seconds.
                if (now > live.lastActionTime + 10000L) {
                    live.lastActionTime = now;
                    live.onDeviceSelected((IntercomDevice) object);
                    (new Handler()).postDelayed(new ActionRunnable(this, 24), 400L);
                }
                break;
            case 4:
                final DialogShowListener listener = (DialogShowListener) caller;
                // Both fields are lowercased and trimmed before comparing, so "Admin@X " and
                // "admin@x" count as equal.
                if (listener.nameInput.getText().toString().toLowerCase().trim().equals(listener.confirmInput.getText().toString().toLowerCase().trim())) {
                    ((DialogInterface) object).dismiss();
                    final FirewallSettingsCallbacks callbacks = listener.owner;
                    // The dialog closes even when no callbacks are attached; only the owner's flag
                    // reset and save depend on them.
                    if (callbacks != null) {
                        final AdminSettingsFragment owner = callbacks.owner;
                        owner.confirmOwnerEmail = false;
                        owner.save();
                    }
                } else {
                    DialogUtils.showShortToastRes(listener.activity, R.string.common_not_matching);
                }
                break;
            case 5:
                final ListPickerDialogFragment picker = (ListPickerDialogFragment) object;
                // The shown flag keeps a second tap from opening the same picker again while it is
                // up.
                if (!picker.shown) {
                    picker.show((FragmentManager) caller, null);
                }
                break;
            case 6:
                final ShowKeyboardOnShowListener inputDialog = (ShowKeyboardOnShowListener) caller;
                final String firstText = inputDialog.inputField.getText().toString();
                final EditText secondInput = inputDialog.nameField;
                final String secondText;
                if (secondInput == null) {
                    secondText = null;
                } else {
                    secondText = secondInput.getText().toString();
                }
                final EditText thirdInput = inputDialog.detailField;
                String thirdText = null;
                if (thirdInput != null) {
                    thirdText = thirdInput.getText().toString();
                }
                final Activity activity = inputDialog.activity;
                // The first field must be non-empty; the second only when it exists; the third is
                // always optional and may be passed on as null.
                if (firstText.length() != 0 && (secondText == null || secondText.length() != 0)) {
                    final int minLength = inputDialog.mode;
                    // mode serves as a minimum length for the first field and is enforced only
                    // when a message is set; with mode 4 and "abc" the toast shows and the dialog
                    // stays open.
                    if (minLength > 0) {
                        final String minLengthMessage = inputDialog.title;
                        if (minLengthMessage != null && firstText.length() < minLength) {
                            DialogUtils.makeToast(activity, minLengthMessage, 0);
                            return;
                        }
                    }
                    final PasswordDialogListener inputListener = inputDialog.listener;
                    if (!inputListener.validate(firstText, secondText, thirdText)) {
                        final String errorMessage = inputDialog.value1;
                        // The primary error text falls back to value2 when value1 is absent.
                        DialogUtils.makeToast(activity, errorMessage == null ? inputDialog.value2 : errorMessage, 0);
                    } else {
                        ((DialogInterface) object).dismiss();
                        inputListener.onSubmit(firstText, secondText, thirdText);
                    }
                } else {
                    DialogUtils.showShortToastRes(activity, R.string.common_check_inputs);
                }
                break;
            case 7:
                final CallbackHandler handler = ((ConfigureMenuAdapter) caller).callback;
                final HisMenuTile tile = (HisMenuTile) object;
                // Only tiles with their own icon are editable; the built-in default tiles are not.
                final boolean needsRefresh = tile.icon == null;
                final boolean editable = tile.usesCustomIcon;
                final ConfigurePeripheralHisMenuFragment his = (ConfigurePeripheralHisMenuFragment) handler.target;
                if (editable) {
                    final TileConfigFragment tileConfig = new TileConfigFragment();
                    // The tile's icon is loaded again before it is handed to the config fragment,
                    // only when it is editable and has none.
                    if (needsRefresh) {
                        tile.setIconId(tile.iconId);
                    }
                    tileConfig.menuFragment = his;
                    tileConfig.tileConfig = tile;
                    // The config fragment reports back through a new handler that wraps the
                    // adapter's callback with code 28.
                    tileConfig.menuAdapter = new CallbackHandler(handler, 28);
                    his.openFragment(tileConfig);
                } else {
                    DialogUtils.showShortToastRes(his.getActivity(), R.string.admin_peripheral_his_configuration_menu_not_changeable);
                }
                break;
            case 8:
                final RelayAdapter relayAdapter = (RelayAdapter) caller;
                // Nothing happens without a controller, so no default is saved then.
                if (relayAdapter.controller != null) {
                    final String relay = String.valueOf(((RelayModel) object).getId());
                    final TimetableEditor editor = relayAdapter.controller;
                    editor.tryOpen("relay", relay, null, null);
                    final Iterator iterator = editor.groups.iterator();
                    // These defaults are what gets saved when no group holds any item.
                    String mode = "1";
                    String event = "relay";

                    // Use the first configured action item, if any.
                    boolean flag = true;
                    while (iterator.hasNext()) {
                        // Every group is still walked after the first match; the flag only stops
                        // later items from overwriting the first one.
                        for (final ActionItem item : (List<ActionItem>) ((ActionGroup) iterator.next()).items) {
                            if (flag) {
                                event = item.action;
                                mode = item.param;
                                flag = false;
                            }
                        }
                    }

                    // The save result comes back through a TypedHolder with code 21.
                    relayAdapter.app.saveBasics(relayAdapter.controller, event, mode, null, new TypedHolder(this, 21), false);
                }
                break;
            case 9:
                final SwipeDeleteAdapter swipeAdapter = (SwipeDeleteAdapter) caller;
                final HashMap pendingRemovals = swipeAdapter.itemStates;
                final DeviceItem deviceItem = (DeviceItem) object;
                // Undoing a swipe: the scheduled removal for this item is read before the map
                // entry is dropped, so its runnable can still be cancelled on the adapter's
                // handler.
                final Runnable runnable = (Runnable) pendingRemovals.get(deviceItem);
                swipeAdapter.itemStates.remove(deviceItem);
                if (runnable != null) {
                    swipeAdapter.handler.removeCallbacks(runnable);
                }

                // Clearing the selection and refreshing the row redraws the item in its normal,
                // non-deleting state.
                swipeAdapter.selected.remove(deviceItem);
                swipeAdapter.notifyItemChanged(swipeAdapter.items.indexOf(deviceItem));
                break;
            case 10:
                ((IntercomEntry) object).enabled ^= true;
                final CustomSmartlockCallbacks smartlockCallbacks = (CustomSmartlockCallbacks) caller;
                smartlockCallbacks.owner.adapter.notifyDataSetChanged();
                final DeviceSettingsFragment selectionCallback = smartlockCallbacks.owner.pendingTask;
                if (selectionCallback != null) {
                    // Only an attached settings fragment is told that unsaved changes exist.
                    selectionCallback.setChanges(true);
                }
                smartlockCallbacks.owner.repository.refreshEnabledItems();
                break;
            case 11:
                final ConfigureDetailPeripheralHisFragment detailFragment = (ConfigureDetailPeripheralHisFragment) caller;
                // The candidate users are computed for this peripheral, given the config's current
                // user.
                final ArrayList menuItems = ConfigurePeripheralHisFragment.findAvailableUsers(detailFragment.controller, (PeripheralHis) detailFragment.peripheral, detailFragment.config3.user);
                // The current user is wrapped as a device so the dialog can mark it; the choice
                // returns through code 24.
                detailFragment.controller.showSelectUserDialog(menuItems, new IntercomDevice(detailFragment.config3.user), true, new CallbackHandler(this, 24));
                break;
            default:
                // A station linked to the indoor station: its detail opens read-only, with the
                // account it was resolved to (none when its password did not match).
                final ConfigurePeripheralHisFragment hisFragment = (ConfigurePeripheralHisFragment) caller;
                final HashMap resolvedKeys = hisFragment.resolvedKeys;
                final FenbevikStation station = (FenbevikStation) object;
                // A station with no entry in the map yields null here, and that null is passed on
                // to the detail screen as is.
                final IntercomInfo stationInfo = (IntercomInfo) resolvedKeys.get(station);
                final PeripheralHis peripheralHis = hisFragment.peripheral;
                AdminSettingsFragment.openPeripheralDetail((AdminSettingsFragment) hisFragment.controller, peripheralHis, station, false, stationInfo);
        }
    }
}
