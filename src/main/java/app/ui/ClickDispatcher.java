/*
 * Routes clicks for many unrelated screens through one View.OnClickListener. Kind picks a branch,
 * and target holds the object that branch works on, cast to the type that branch expects. Kinds 0
 * to 28 each have their own branch, and any other value falls to the default, which shows the
 * peripheral user name info. Some branches also read the clicked view or its tag holder, so the
 * listener must be set on a view of the matching type. The dispatcher keeps no state of its own
 * between clicks; only its targets are changed.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.view.menu.MenuItemImpl;

import com.fenbevik.fenbevik.R;
import com.dpro.widgets.WeekdaysPicker;
import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.internal.NavigationMenuPresenter;
import com.google.android.material.navigation.NavigationBarItemView;
import com.viewpagerindicator.TabPageIndicator;

import app.access.AccessListAdapter;
import app.adapter.PlayerReleaseListener;
import app.adapter.RingtoneAdapter;
import app.adapter.RingtoneAdapter2;
import app.adapter.RingtoneHolder;
import app.adapter.RingtoneViewHolder;
import app.adapter.StartOnPreparedListener;
import app.admin.BaseFragment2;
import app.admin.DoorbellChooserFragment;
import app.admin.ListSelectionFragment;
import app.admin.MessageDialogFragment;
import app.admin.TextLineManagementFragment;
import app.admin.keypad.AccessKeycodeDetailFragment;
import app.admin.display.AdminDisplayFragment2;
import app.admin2.AdminFavoriteDetailFragment;
import app.admin2.AdminSimSettingsFragment;
import app.admin2.CallbackHandler;
import app.admin2.CameraFragment;
import app.admin2.CloudRecordingProFragment;
import app.admin2.CredentialsDialogCallback;
import app.admin2.RelaysFragment;
import app.admin2.TimeBasedActionFragmentBase;
import app.admin2.UserManagementFragment;
import app.admin2.ValidityChangeListener;
import app.device.IntercomDevice;
import app.dialog.WeekdaysDialog;
import app.fenbevik.core.ScheduleType;
import app.enroll.LoginTask;
import app.model.DoorcomClient;
import app.peripheral.PeripheralIdFragment;
import app.peripheral.PeripheralUserPwdFragment;
import app.peripheral.settings.HisActionItem;
import app.peripheral.settings.PeripheralHisActionFragment;
import app.peripheral.settings.SettingsCallbacks;
import app.ui.peripheral.PeripheralListFragment;
import app.util.DialogUtils;
import app.util.StringUtils;
import app.weekdays.WeekdayListener;
import de.solnotia.intercomlib.activities.BaseActivity;
import de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralEditFragment;
import de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralEditUserPwdFragment;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralUserPwd;
import de.solnotia.intercomlib.view.ColorPickerPopup;
import de.solnotia.intercomlib.view.RadioOptionHolder;
import de.solnotia.intercomlib.view.RingtoneListAdapter;
import de.solnotia.intercomlib.view.RingtoneListHolder;

import java.util.Collections;
import java.util.List;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Must match the type of target, or the cast in the chosen branch throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Reused as a flag by several branches: as the loop condition in kind 0, as whether the
        // menu changed in kind 2, and as the new selected state in kind 20.
        boolean changed = true;
        Object o = target;
        switch (kind) {
            case 0:
                try {
                    // Kind 0 expects a MultiTask whose payload is the WLAN list activity.
                    WlanListActivity act = (WlanListActivity) ((MultiTask) o).payload;
                    DoorcomClient dc = WlanListActivity.DEFAULT_MODE;
                    BaseActivity a = act.activity;
                    a.getClass();
                    changed = true;
                    // Pops the back stack one entry at a time until only one entry remains or
                    // navigateBack reports it could not go back. For example, with three entries
                    // and every step succeeding, two pops run.
                    while (a.fragmentManager.getBackStackEntryCount() > 1 && changed) {
                        changed = a.navigateBack(-1);
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            case 1:
                // The date picker's day/year toggle: the calendar it switches is not public in
                // Material, and the calendar's own click listener already switches the selector, so
                // there is nothing left to do here.
                return;
            case 2:
                NavigationMenuItemView item = (NavigationMenuItemView) view;
                NavigationMenuPresenter menu = (NavigationMenuPresenter) o;
                // Updates are suspended only while the item action runs and resumed right after,
                // so updates during the action are handled as one batch.
                menu.setUpdateSuspended(true);
                MenuItemImpl itemData = item.getItemData();
                // invoke runs only when the item view has menu data; with no data the item counts
                // as not performed.
                boolean performed = itemData != null && itemData.invoke();
                // Only a checkable item whose action ran becomes the checked item and triggers a
                // menu view refresh; otherwise nothing is redrawn.
                if (itemData != null && itemData.isCheckable() && performed) {
                    menu.setCheckedItem(itemData);
                } else {
                    changed = false;
                }
                menu.setUpdateSuspended(false);
                if (changed) {
                    menu.updateMenuView(false);
                    return;
                }
                return;
            case 3:
                MenuItemImpl item2 = ((NavigationBarItemView) view).getItemData();
                // When no handler consumed the item, the bottom bar item is marked checked
                // instead.
                if (!item2.invoke()) {
                    item2.setChecked(true);
                    return;
                }
                return;
            case 4:
                com.viewpagerindicator.f_2 view2 = (com.viewpagerindicator.f_2) view;
                TabPageIndicator p2 = (TabPageIndicator) o;
                int oldSelected = p2.f.getCurrentItem();
                int newSelected = view2.c;
                // Moves the pager to the page index stored on the clicked tab view.
                p2.f.setCurrentItem(newSelected);
                if (oldSelected == newSelected) {
                    p2.getClass();
                    return;
                }
                return;
            case 5:
                // Rows carry their RingtoneHolder as tag; its position becomes the selection, and
                // the list is redrawn to show it.
                int i = ((RingtoneHolder) view.getTag()).position;
                RingtoneAdapter adapter = (RingtoneAdapter) o;
                adapter.selected = i;
                adapter.notifyDataSetChanged();
                return;
            case 6:
                // The tag's ringtoneId is both the new default index and the key into ringtoneIds,
                // which maps it to the raw sound to preview.
                int id = ((RingtoneViewHolder) view.getTag()).ringtoneId;
                RingtoneAdapter2 adapter2 = (RingtoneAdapter2) o;
                adapter2.defaultIndex = id;
                adapter2.notifyDataSetChanged();
                // Stream 3 is AudioManager.STREAM_MUSIC.
                AudioManager audioManager = (AudioManager) adapter2.getContext().getSystemService("audio");
                audioManager.getStreamVolume(3);
                audioManager.getStreamMaxVolume(3);
                // Only ids present in ringtoneIds play a preview; other ids still update the
                // selection and notify the listener.
                if (adapter2.ringtoneIds.containsKey(id)) {
                    int targetRingtone = ((Integer) adapter2.ringtoneIds.get(id)).intValue();
                    adapter2.selectedIndex = targetRingtone;
                    try {
                        // Any earlier preview is stopped before a new player replaces it in
                        // adapter2.player.
                        adapter2.stopPreview();
                        adapter2.player = MediaPlayer.create(adapter2.context, targetRingtone);
                        // The player comes back already prepared, so playback starts right away
                        // and the player is released on completion.
                        adapter2.player.setOnPreparedListener(new StartOnPreparedListener());
                        adapter2.player.setOnCompletionListener(new PlayerReleaseListener());
                        adapter2.player.start();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                AdapterView.OnItemSelectedListener sl = adapter2.selectionListener;
                if (sl != null) {
                    // The listener gets the ringtone id as position and the clicked view's id as
                    // the row id, with no AdapterView.
                    sl.onItemSelected(null, view, id, view.getId());
                    return;
                }
                return;
            case 7:
                // Same as kind 5, but the position comes from a RadioOptionHolder tag.
                int i2 = ((RadioOptionHolder) view.getTag()).index;
                RingtoneAdapter adapter3 = (RingtoneAdapter) o;
                adapter3.selected = i2;
                adapter3.notifyDataSetChanged();
                return;
            case 8:
                ((ColorPickerPopup) o).popup.dismiss();
                return;
            case 9:
                // The tag position is both the selected row and the key into ringtoneMap for the
                // SoundPool sound to play.
                int id2 = ((RingtoneListHolder) view.getTag()).position;
                RingtoneListAdapter adapter4 = (RingtoneListAdapter) o;
                adapter4.selectedPosition = id2;
                adapter4.notifyDataSetChanged();
                AudioManager audioManager2 = (AudioManager) adapter4.getContext().getSystemService("audio");
                // Playback volume is the music stream's current level as a fraction of its
                // maximum; for example, 5 of 15 gives about 0.33 for both channels.
                float vol = (float) audioManager2.getStreamVolume(3) / audioManager2.getStreamMaxVolume(3);
                if (adapter4.ringtoneMap.containsKey(id2)) {
                    // Plays once at that volume with priority 1, no loop and normal rate.
                    // Positions without a loaded sound only change the selection.
                    adapter4.soundPool.play(((Integer) adapter4.ringtoneMap.get(id2)).intValue(), vol, vol, 1, 0, 1.0f);
                    return;
                }
                return;
            case 10:
                BaseFragment2 frag = (BaseFragment2) o;
                frag.confirmed = true;
                frag.confirmSelection();
                return;
            case 11:
                ((TextLineManagementFragment) o).showEditDialog(0, false);
                return;
            case 12:
                CameraFragment cameraFragment = (CameraFragment) o;
                // Sends a notify event for this fragment's camera with an empty argument and no
                // callback.
                cameraFragment.cameraControl.sendEvent(cameraFragment.cameraId, "notify", "", null);
                return;
            case 13:
                ((RelaysFragment) o).getClass();
                return;
            case 14:
                // Opens the link URL from resources in whatever app handles ACTION_VIEW for it.
                Intent intent = new Intent("android.intent.action.VIEW");
                CloudRecordingProFragment f2 = (CloudRecordingProFragment) o;
                intent.setData(Uri.parse(f2.getString(R.string.admin_configure_doorcom_cloudrecording_pro_info_link_url)));
                f2.startActivity(intent);
                return;
            case 15:
                AdminSimSettingsFragment fragment2 = (AdminSimSettingsFragment) o;
                // The dialog text depends on the SIM state. A ready SIM asks for the current and
                // new PIN, a SIM that needs its PUK asks for the PUK and a new PIN, and any other
                // state asks only for the PIN.
                String title = fragment2.context.getString(R.string.admin_sim_settings_change_pin);
                String message;
                String warning;
                String hintA;
                String hintB;
                if ("ready".equals(fragment2.sim.pinStatus)) {
                    message = fragment2.context.getString(R.string.admin_sim_settings_current_pin);
                    hintA = fragment2.context.getString(R.string.admin_sim_settings_new_pin);
                    hintB = fragment2.context.getString(R.string.admin_sim_settings_new_pin_repeat);
                    // Each warning includes the remaining attempts: the PIN counter here and in
                    // the last branch, and the PUK counter in the PUK branch.
                    warning = fragment2.context.getString(R.string.admin_sim_settings_pin_warning, String.valueOf(fragment2.sim.pinRemainder));
                } else if (fragment2.sim.isPukRequired()) {
                    message = fragment2.context.getString(R.string.admin_sim_settings_puk);
                    hintA = fragment2.context.getString(R.string.admin_sim_settings_new_pin);
                    hintB = fragment2.context.getString(R.string.admin_sim_settings_new_pin_repeat);
                    warning = fragment2.context.getString(R.string.admin_sim_settings_puk_warning, String.valueOf(fragment2.sim.pukRemainder));
                } else {
                    // The enter-PIN branch uses its own title and passes no hints for a new PIN.
                    title = fragment2.context.getString(R.string.admin_sim_settings_enter_pin);
                    message = fragment2.context.getString(R.string.admin_sim_settings_pin);
                    warning = fragment2.context.getString(R.string.admin_sim_settings_pin_warning, String.valueOf(fragment2.sim.pinRemainder));
                    hintA = null;
                    hintB = null;
                }
                // The title is passed twice, and the entered values go to a
                // CredentialsDialogCallback for this fragment.
                DialogUtils.createInputDialog(title, title, message, hintA, hintB, 18, 18, 18, 0, 0, null, null, warning, fragment2.context, new CredentialsDialogCallback(fragment2), fragment2.getActivity()).show();
                return;
            case 16:
                ((AdminFavoriteDetailFragment) o).confirmSelection();
                return;
            case 17:
                UserManagementFragment.showUserDetail((UserManagementFragment) o, null);
                return;
            case 18:
                ((CheckBox) o).setChecked(!((CheckBox) o).isChecked());
                return;
            case 19:
                TimeBasedActionFragmentBase fragment4 = (TimeBasedActionFragmentBase) o;
                // The edit is marked as changed even when no callback is set.
                fragment4.setChanges(true);
                ValidityChangeListener callback = fragment4.callback;
                if (callback != null) {
                    ScheduleType scheduleType = fragment4.validityType;
                    // Weekday schedules report only the basic fields. Every other type reports the
                    // type, source key, subtitle, date range and the state of the valid switch.
                    if (scheduleType == ScheduleType.ON_WEEKDAYS) {
                        callback.onBasicsSaved(fragment4.editor, fragment4.getName(), fragment4.getDefaultId(), null);
                        return;
                    }
                    callback.onScheduleSaved(fragment4.editor, scheduleType, fragment4.getSourceKey(), fragment4.getSubtitle(), fragment4.fromDate, fragment4.toDate, fragment4.validSwitch.isChecked());
                    return;
                }
                return;
            case 20:
                WeekdaysPicker picker = (WeekdaysPicker) o;
                // Clicks are ignored unless the picker's o flag is set.
                if (picker.o) {
                    ImageView imageView2 = (ImageView) view;
                    // new state is decided before other days are cleared in single-select mode
                    if (imageView2.isSelected()) {
                        // changed now holds the inverse of the clicked day's selected state and is
                        // passed to f below.
                        changed = false;
                    }
                    if (picker.F) {
                        // With F set, each selected day is looked up by its tag in A and then in
                        // B, and passed to f with false before the clicked day is handled.
                        List selectedDays = picker.getSelectedDays();
                        if (selectedDays.size() > 0) {
                            for (int i4 = 0; i4 < selectedDays.size(); i4++) {
                                ImageView imageView = (ImageView) picker.A.findViewWithTag(selectedDays.get(i4));
                                if (imageView == null) {
                                    imageView = (ImageView) picker.B.findViewWithTag(selectedDays.get(i4));
                                }
                                if (imageView != null) {
                                    picker.f(imageView, false);
                                }
                            }
                        }
                    }
                    picker.f(imageView2, changed);
                    WeekdayListener listener = picker.z;
                    if (listener != null) {
                        // The listener is cast to a MultiCallbackHandler whose target is a
                        // WeekdaysDialog. That dialog's picker is reset to only the clicked
                        // weekday, whatever the toggle above did.
                        Integer weekDayInt = (Integer) imageView2.getTag();
                        MultiCallbackHandler mch = (MultiCallbackHandler) listener;
                        weekDayInt.intValue();
                        picker.getSelectedDays();
                        ((WeekdaysDialog) mch.target).weekdaysPicker.setSelectedDays(Collections.singletonList(weekDayInt));
                        return;
                    }
                    return;
                }
                return;
            case 21:
                AccessListAdapter adapter5 = (AccessListAdapter) o;
                // Shows the list's rows again.
                adapter5.onShow();
                return;
            case 22:
                ((AccessKeycodeDetailFragment) o).setChanges(true);
                return;
            case 23:
                ((AdminDisplayFragment2) o).confirmSelection();
                return;
            case 24:
                ((PeripheralEditFragment) o).confirmSelection();
                return;
            case 25:
                PeripheralEditUserPwdFragment fragment5 = (PeripheralEditUserPwdFragment) o;
                // The peripheral being edited must be a PeripheralUserPwd; its stored user and
                // password are used for the login.
                PeripheralUserPwd peri = (PeripheralUserPwd) fragment5.editedPeripheral;
                Context context = fragment5.context;
                String user = peri.user;
                String password = peri.password;
                // The user name goes through StringUtils.escape. The task runs asynchronously and
                // reports to a CallbackHandler of kind 19 on this dispatcher.
                new LoginTask(context, peri.getFirmwareVersion(), StringUtils.escape(user), password, new CallbackHandler(this, 19)).execute(new Void[0]);
                return;
            case 26:
                PeripheralListFragment fragment6 = (PeripheralListFragment) o;
                // Kind 26 reaches the settings fragment through the list's peripheralRepository,
                // whose owner opens the chooser.
                FirewallSettingsCallbacks peripheralRepository = fragment6.peripheralRepository;
                peripheralRepository.getClass();
                IntercomDevice device = AdminSettingsFragment.sharedDevice;
                AdminSettingsFragment fragment7 = peripheralRepository.owner;
                fragment7.getClass();
                ListSelectionFragment listFragment = new ListSelectionFragment();
                // The kinds of peripheral the device can take; the choice is reported back to the
                // settings fragment.
                listFragment.listener = new FirewallSettingsCallbacks(fragment7, 19);
                listFragment.items = fragment7.pendingPeripherals;
                fragment7.openFragment(listFragment);
                return;
            case 27:
                DoorbellChooserFragment doorbellChooserFragment2 = new DoorbellChooserFragment();
                PeripheralHisActionFragment fragment8 = (PeripheralHisActionFragment) o;
                // The chooser lists the action tiles and reports the pick to SettingsCallbacks of
                // kind 11 on this dispatcher.
                doorbellChooserFragment2.items = fragment8.actionTiles;
                doorbellChooserFragment2.listener = new SettingsCallbacks(this, 11);
                int selectedIndex = fragment8.settings.actionType;
                // An action type of 0 leaves the chooser with no preselected tile; any other value
                // preselects the matching item.
                if (selectedIndex != 0) {
                    doorbellChooserFragment2.setSelectedDoorbell(new HisActionItem(fragment8, selectedIndex));
                }
                fragment8.openFragment(doorbellChooserFragment2);
                return;
            case 28:
                MessageDialogFragment fragment9 = new MessageDialogFragment(0);
                PeripheralIdFragment fragment10 = (PeripheralIdFragment) o;
                fragment9.message = fragment10.getResources().getString(R.string.admin_peripheral_connect_id_info_text);
                // The dialog gets only a message, no title, and is shown with a null tag.
                fragment9.show(fragment10.getActivity().getFragmentManager(), (String) null);
                return;
            default:
                MessageDialogFragment msgFragment = new MessageDialogFragment(0);
                PeripheralUserPwdFragment fragment11 = (PeripheralUserPwdFragment) o;
                // The username info text is formatted with the device manual notice string as its
                // argument.
                msgFragment.message = String.format(fragment11.getString(R.string.admin_peripheral_connect_username_info_text), new Object[]{fragment11.getString(R.string.device_manual_notice_document_fenbevik)});
                msgFragment.show(fragment11.getActivity().getFragmentManager(), (String) null);
                return;
        }
    }
}
