/*
 * Handles the positive button of many dialogs across the admin and intercom screens, choosing its
 * behaviour from the action code fixed at construction. Each code casts the stored target to one
 * type and reacts in one way. The reactions include flagging changes, launching an audio picker,
 * starting a background task (upload, login, delete, keypad, multi-step), storing a list choice,
 * or closing a screen. Some cases chain further callbacks by wrapping this listener in a
 * TypedHolder or CallbackHandler with their own codes. Every case from 0 to 28 returns inside the
 * switch, so any other code falls through to the tile-saving steps after it.
 */
package app.ui;

import android.view.View;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.fragments.admin.peripheral.configure.his.ConfigurePeripheralHisMenuFragment;

import app.admin.ListDialogFragment;
import app.admin.ListPickerDialogFragment;
import app.admin.keypad.KeycodeDeleteClickListener;
import app.admin.keypad.KeypadUserTask;
import app.admin2.CallbackHandler;
import app.admin2.ConfirmDialogClickListener;
import app.admin2.DeleteWhitelistClickListener;
import app.admin2.DtmfRemoveClickListener;
import app.admin2.RemoveRuleTask;
import app.admin2.ResolutionClickListener;
import app.admin2.SipSettingsFragment;
import app.admin2.TimeBasedActionFragmentBase;
import app.admin2.TrialRequestClickListener;
import app.admin2.FirewallFragment;
import app.action.TypedHolder;
import peripheral.RemovePeripheralClickListener;
import app.device.DemoAccountManager;
import app.device.FirstLaunchDialog;
import app.fenbevik.HisMenuTile;
import app.fenbevik.core.ScheduleType;
import app.fenbevik.core.TimetableEditor;
import app.enroll.CustomSoundUploadTask;
import app.enroll.DeleteOutputTask;
import app.enroll.LoginTask;
import app.enroll.OnCompletedListener;
import app.enroll.VersionCheckTask;
import app.peripheral.settings.ClickListener;
import app.peripheral.settings.TileClickListener;
import app.peripheral.settings.TileConfigFragment;
import app.transport.IntArrays;
import app.ui.peripheral.ChangePwdClickListener;
import app.ui.peripheral.PeripheralRemoveClickListener;
import app.ui.peripheral.RebootClickListener;
import app.util.PasswordDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public final class DialogClickListener3 implements DialogInterface.OnClickListener {
    /**
     * Its runtime type must match what the chosen action code casts it to, or the cast throws
     * ClassCastException; only cases 0 and 19 catch exceptions, and they only log them.
     */
    public final Object target;
    public final int action;

    public DialogClickListener3(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0: {
                // Marks the link for removal, flags unsaved changes and hides the link view; any
                // failure is only logged.
                try {
                    ((QiviconRemoveListener) this.target).owner.removeQivicon = true;
                    ((QiviconRemoveListener) this.target).owner.setChanges(true);
                    ((QiviconRemoveListener) this.target).owner.qiviconLink.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            case 1: {
                // Asks the chooser for any app that can return an openable MP3 file; the result
                // reaches the settings fragment with request code 4.
                Intent intent = new Intent().setType("audio/mpeg").setAction("android.intent.action.GET_CONTENT").addCategory("android.intent.category.OPENABLE");
                AdminSettingsFragment fragment = ((SoundSelectListener) this.target).owner.settings;
                fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(R.string.pick_custom_sound)), 4);
                return;
            }
            case 2: {
                // The upload starts only when the helper's enabled flag is false; otherwise the
                // click does nothing.
                if (!((FavoriteDetailHelper) this.target).enabled) {
                    AdminSettingsFragment currentDevice = (AdminSettingsFragment) ((FavoriteDetailHelper) this.target).holder;
                    new CustomSoundUploadTask(currentDevice.selectedUri, currentDevice.device, currentDevice.info, currentDevice.configSync, currentDevice.settings, true, currentDevice.context, new FavoriteDetailHelper(currentDevice, true)).execute(new Void[0]);
                    return;
                }
                return;
            }
            case 3: {
                AdminSettingsFragment fragment = ((RebootDialogClickListener) this.target).owner;
                // Running on the thread pool executor keeps the login from queuing behind other
                // AsyncTasks on the default serial executor; a TypedHolder with code 4 wraps this
                // listener as the login's callback.
                new LoginTask(fragment.device, fragment.info, fragment.getContext(), null, new TypedHolder(this, 4)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
            case 4: {
                ((Switch) this.target).setChecked(true);
                // Cases 4 to 7 update the target first and then dismiss the dialog themselves;
                // case 8 dismisses first and then moves focus to the edit field.
                dialog.dismiss();
                return;
            }
            case 5: {
                ((AdminSettingsFragment) this.target).onFinishRequested();
                dialog.dismiss();
                return;
            }
            case 6: {
                ((GainSeekBarListener) this.target).page.pendingReload = false;
                dialog.dismiss();
                return;
            }
            case 7: {
                ((SecondarySpeakerSeekBarListener) this.target).page.pendingReload = false;
                dialog.dismiss();
                return;
            }
            case 8: {
                dialog.dismiss();
                ((EditText) this.target).requestFocus();
                return;
            }
            case 9: {
                ((PasswordDialogListener) this.target).onDismiss(dialog);
                return;
            }
            case 10: {
                // When the host has no activity, neither the tab switch nor the dismiss happens,
                // and the first-launch dialog stays open.
                if (((MainContainerActivity) DemoAccountManager.host.getActivity()) != null) {
                    ((MainContainerActivity) DemoAccountManager.host.getActivity()).selectTab(2);
                    ((FirstLaunchDialog) this.target).dismiss();
                }
                return;
            }
            case 11: {
                // The new RequestTask reuses the context, data, extra and listener held by the
                // LoginTask target.
                new RequestTask((Context) ((LoginTask) this.target).context, (String) ((LoginTask) this.target).data, (String) ((LoginTask) this.target).extra, (OnCompletedListener) ((LoginTask) this.target).listener).execute(new Void[0]);
                return;
            }
            case 12: {
                ((VersionCheckTask) this.target).progressDialog.dismiss();
                return;
            }
            case 13: {
                ((ListDialogFragment) this.target).info.handleResult((HashMap) ((ListDialogFragment) this.target).state.target);
                return;
            }
            // The index is first stored as selected; a negative or out-of-range index then selects
            // null instead of an item, so index 3 with three items selects null.
            case 14: {
                ((ListPickerDialogFragment) this.target).config.setSelected(((ListPickerDialogFragment) this.target).selection.index);
                if (((ListPickerDialogFragment) this.target).selection.index >= 0 && (((ListPickerDialogFragment) this.target).selection.index < (((ListPickerDialogFragment) this.target).config.items.length))) {
                    ((ListPickerDialogFragment) this.target).config.select(((ListPickerDialogFragment) this.target).config.items[(((ListPickerDialogFragment) this.target).selection.index)]);
                }
                else {
                    ((ListPickerDialogFragment) this.target).config.select(null);
                }
                return;
            }
            case 15: {
                // The delete task tells the PIN screen's result listeners (the PIN list), as a delete task does.
                new DeleteOutputTask(((DtmfRemoveClickListener) this.target).fragment.pinModel, ((DtmfRemoveClickListener) this.target).fragment.pinMode, ((DtmfRemoveClickListener) this.target).fragment.editor, true, ((DtmfRemoveClickListener) this.target).fragment.listeners, ((DtmfRemoveClickListener) this.target).fragment.context).execute(new Void[0]);
                return;
            }
            case 16: {
                FirewallFragment fragment = ((DeleteWhitelistClickListener) this.target).fragment;
                new RemoveRuleTask(fragment.deviceInfo, fragment.cloudSession, true, fragment.listeners, fragment.context).execute(new Void[0]);
                return;
            }
            case 17: {
                ((ResolutionClickListener) this.target).fragment.progress.setBusy(true);
                // The checked position is 0-based and reads element position + 1 of the
                // copyPrefix(4) array, so position 0 stores element 1. The label shown is indexed
                // by minusOne of that stored value, minus 1.
                int checkedItemPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                ((ResolutionClickListener) this.target).fragment.resolution.value = IntArrays.copyPrefix(4)[checkedItemPosition + 1];
                ((ResolutionClickListener) this.target).fragment.resolutionText.setText(((ResolutionClickListener) this.target).labels[IntArrays.minusOne(((ResolutionClickListener) this.target).fragment.resolution.value) - 1]);
                return;
            }
            case 18: {
                new MultiTask(((TrialRequestClickListener) this.target).fragment, 6).execute(new Void[0]);
                return;
            }
            case 19: {
                try {
                    // Position 1 turns hang-up on button press on, and any other position turns it
                    // off. If an exception occurs before dismiss, it is only logged and the dialog
                    // stays open.
                    int checkedItemPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    ((SipSettingsFragment) this.target).setBusy(true);
                    ((SipSettingsFragment) this.target).settings.hangupOnButtonPress = checkedItemPosition == 1;
                    dialog.dismiss();
                    ((SipSettingsFragment) this.target).updateHangupOnPressText();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                return;
            }
            case 20: {
                // Without model2 nothing happens; otherwise the busy flag is cleared before the
                // favourite and the result listeners go to updateItems.
                if (((ConfirmDialogClickListener) this.target).owner.model2 != null) {
                    ((ConfirmDialogClickListener) this.target).owner.setBusy(false);
                    // The delete task tells the result listeners (the favourites list), as a delete task does.
                    ((ConfirmDialogClickListener) this.target).owner.model2.updateItems(((ConfirmDialogClickListener) this.target).owner.favorite,
                            ((ConfirmDialogClickListener) this.target).owner.listeners);
                }
                return;
            }
            case 21: {
                // The checked position indexes typeValues directly, so typeValues must hold an
                // entry for every list row.
                int checked = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                ((TimeBasedActionFragmentBase) this.target).validityType = ((TimeBasedActionFragmentBase) this.target).typeValues[checked];
                TimetableEditor.keepScheduledOutputs(((TimeBasedActionFragmentBase) this.target).editor.workingConfig);
                // Missing dates get defaults: "from" is now with seconds set to 0, and "to" is one
                // week later with seconds set to 59. For example, at 10:15:42 they become 10:15:00
                // today and 10:15:59 a week later.
                if (((TimeBasedActionFragmentBase) this.target).fromDate == null) {
                    ((TimeBasedActionFragmentBase) this.target).fromDate = DateTime.now().withSecondOfMinute(0).toDate();
                }
                if (((TimeBasedActionFragmentBase) this.target).toDate == null) {
                    ((TimeBasedActionFragmentBase) this.target).toDate = DateTime.now().withSecondOfMinute(59).plusWeeks(1).toDate();
                }
                // ONCE turns the validity switch on, the two AT_ types realign their times, and
                // ON_WEEKDAYS ensures an editor entry for this source. Any other type gets only
                // the visibility and busy updates below.
                if (((TimeBasedActionFragmentBase) this.target).validityType == ScheduleType.ONCE) {
                    ((TimeBasedActionFragmentBase) this.target).validSwitch.setChecked(true);
                }
                else if ((((TimeBasedActionFragmentBase) this.target).validityType == ScheduleType.AT_WEEKLY) || (((TimeBasedActionFragmentBase) this.target).validityType == ScheduleType.AT_SINGLE)) {
                    ((TimeBasedActionFragmentBase) this.target).alignTimes(((TimeBasedActionFragmentBase) this.target).validityType);
                }
                else if (((TimeBasedActionFragmentBase) this.target).validityType == ScheduleType.ON_WEEKDAYS) {
                    ((TimeBasedActionFragmentBase) this.target).editor.ensureEntry(((TimeBasedActionFragmentBase) this.target).getSourceKey(), ((TimeBasedActionFragmentBase) this.target).getSubtitle(), null, null);
                }

                ((TimeBasedActionFragmentBase) this.target).updateVisibility();
                ((TimeBasedActionFragmentBase) this.target).setBusy(true);
                return;
            }
            case 22: {
                new KeypadUserTask(((KeycodeDeleteClickListener) this.target).owner.module, ((KeycodeDeleteClickListener) this.target).owner.getActivity(), ((KeycodeDeleteClickListener) this.target).owner.editor, ((KeycodeDeleteClickListener) this.target).owner.getAppContext(), ((KeycodeDeleteClickListener) this.target).owner.accessItem, (ArrayList) ((KeycodeDeleteClickListener) this.target).owner.users, ((KeycodeDeleteClickListener) this.target).owner.sortedUsers, true).execute(new Void[0]);
                return;
            }
            // The fragment is marked busy before MultiTask runs with code 10, whereas case 18
            // starts MultiTask with code 6 without that step.
            case 23: {
                ((PeripheralRemoveClickListener) this.target).fragment.setBusy(true);
                new MultiTask(((PeripheralRemoveClickListener) this.target).fragment, 10).execute(new Void[0]);
                return;
            }
            case 24: {
                // Logs in on the thread pool with the fragment's edited peripheral; a
                // CallbackHandler with code 20 wraps this listener as the login's callback.
                new LoginTask(((RebootClickListener) this.target).fragment.controller.device, ((RebootClickListener) this.target).fragment.controller.info, ((RebootClickListener) this.target).fragment.getContext(), ((RebootClickListener) this.target).fragment.editedPeripheral, new CallbackHandler(this, 20)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
            case 25: {
                ((ChangePwdClickListener) this.target).fragment.generatePassword();
                return;
            }
            // Removes the fragment's config from its peripheral's config list, then asks the
            // fragment to finish.
            case 26: {
                ((RemovePeripheralClickListener) this.target).fragment.peripheral.configs.remove(((RemovePeripheralClickListener) this.target).fragment.config);
                ((RemovePeripheralClickListener) this.target).fragment.onFinishRequested();
                return;
            }
            // Removes the current page and shows the one before it; on the first page the index
            // passed is -1.
            case 27: {
                ((ClickListener) this.target).fragment.pages.remove(((ClickListener) this.target).fragment.currentPage);
                ((ClickListener) this.target).fragment.showPage(((ClickListener) this.target).fragment.currentPage - 1);
                return;
            }
            case 28: {
                ((TileClickListener) this.target).fragment.tileSaved = true;
                // Only when a menu adapter exists is the edited tile's row reset and the menu
                // redrawn. The row is found by indexOf on the menu's current page, so the tile
                // config must be on that page.
                if (((TileClickListener) this.target).fragment.menuAdapter != null) {
                    // the callback wraps another callback that holds the menu fragment
                    ConfigurePeripheralHisMenuFragment menuFragment = (ConfigurePeripheralHisMenuFragment) ((CallbackHandler) ((TileClickListener) this.target).fragment.menuAdapter.target).target;
                    int index = ((List) menuFragment.pages.get(menuFragment.currentPage)).indexOf(((TileClickListener) this.target).fragment.tileConfig);
                    ((HisMenuTile) menuFragment.adapter.items.get(index)).reset();
                    menuFragment.adapter.notifyDataSetChanged();
                }

                ((TileClickListener) this.target).fragment.onFinishRequested();
                return;
            }
        }

        ((TileConfigFragment) this.target).tileSaved = true;
        ((TileConfigFragment)(this.target)).onFinishRequested();

    }
}
