/*
 * Routes a click to one of many unrelated screens, chosen by the kind given at construction; the
 * target is cast to the type that kind expects. Most branches open a dialog, picker, popup or
 * another fragment. Some change the state of a text input, and a few start background work through
 * SettingsAsyncTask or DeviceTask after showing a spinner. No branch reads the clicked view, and
 * the branches share no state.
 */
package app.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.fenbevik.fenbevik.R;
import com.google.android.material.textfield.TextInputLayout;

import admin.ble.fob.BleFobDetailFragment;
import app.adapter.SwipeDeleteAdapter;
import app.admin.ListenerFragment;
import app.admin.MessageDialogFragment;
import app.admin.keypad.AccessKeycodeDetailFragment;
import app.admin.keypad.KeypadImageCallbacks;
import app.admin2.CameraFragment;
import app.admin2.FavoritesFragment;
import app.admin2.UserManagementFragment;
import app.admin2.ImageSettingsFragment;
import app.admin2.ItemProvider;
import app.admin2.SipSettingsFragment;
import app.admin2.TimeActionsFragment;
import app.admin2.TimeBasedActionFragmentBase;
import app.admin2.TimeBasedActionsFragment;
import app.dialog.HudManager;
import app.fenbevik.core.ScheduleType;
import app.messaging.Logger;
import app.qrcode.QrCodeEditFragment;
import app.qrcode.ShareQrClickListener;
import app.ui.peripheral.UserPwdDialogClickListener;
import app.util.ActionClickListener;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.DismissDialogListener;
import app.util.FenbevikUtils;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralEditUserPwdFragment;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralUserPwd;
import de.solnotia.intercomlib.view.ZoomableImageView;
import de.solnotia.intercomlib.view.element.MenuListElement;

import java.util.List;

/**
 * The target's type must match kind, or the cast throws; kind 1 never touches the target.
 */
public final class ClickDispatcher2 implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ClickDispatcher2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        final int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0: {
                // Toggles fullscreen mode of the live image
                LiveViewFragment liveView = (LiveViewFragment) obj;
                // Any exception during the toggle is printed and swallowed, and the views keep
                // whatever state was reached by then.
                try {
                    Activity activity = liveView.getActivity();
                    if (activity != null) {
                        ((ZoomableImageView) liveView.imageView).resetMatrix();
                        int visibility = activity.getWindow().getDecorView().getSystemUiVisibility();
                        // 4096 is View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; the test is true when that
                        // bit is already set.
                        boolean wasImmersive = (visibility | 4096) == visibility;
                        // XOR with 4098, which is the sticky immersive bit plus
                        // SYSTEM_UI_FLAG_HIDE_NAVIGATION (2), flips both bits together, entering
                        // or leaving immersive mode.
                        activity.getWindow().getDecorView().setSystemUiVisibility(visibility ^ 4098);
                        View buttonContainer = liveView.buttonContainer;
                        // 8 is View.GONE and 0 is View.VISIBLE; the buttons, the tab bar and the
                        // divider each switch between the two on every tap.
                        buttonContainer.setVisibility(buttonContainer.getVisibility() == 8 ? 0 : 8);
                        MainContainerActivity containerActivity = liveView.containerActivity;
                        View tabBar = containerActivity.tabBar;
                        tabBar.setVisibility(tabBar.getVisibility() == 0 ? 8 : 0);
                        View settingsDivider = containerActivity.settingsDivider;
                        settingsDivider.setVisibility(settingsDivider.getVisibility() == 0 ? 8 : 0);
                        ViewGroup.LayoutParams layoutParams = liveView.imageContainer.getLayoutParams();
                        // Width and height are kept and only the weight changes: leaving immersive
                        // mode gives 0.925, entering it gives the full 1.0.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                layoutParams.width,
                                layoutParams.height,
                                wasImmersive ? 0.925F : 1.0F
                        );
                        liveView.imageContainer.setLayoutParams(params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            }
            case 1: {
                // The date picker's calendar/text input toggle: the picker keeps its input mode,
                // toggle button and picker fragment private, and its own header listener already
                // switches them, so there is nothing left to do here.
                return;
            }
            case 2: {
                // The clear-text end icon of a TextInputLayout: empties the field and refreshes
                // the icon.
                TextInputLayout delegate = (TextInputLayout) obj;
                // Does nothing when the layout has no EditText attached.
                EditText editText = delegate.getEditText();
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    delegate.refreshEndIconDrawableState();
                }
                return;
            }
            case 3: {
                // The dropdown end icon: opens the list, or closes it when it is showing.
                AutoCompleteTextView dropdown = (AutoCompleteTextView) obj;
                if (dropdown.isPopupShowing()) {
                    dropdown.dismissDropDown();
                } else {
                    dropdown.showDropDown();
                }
                return;
            }
            case 4: {
                // The password-toggle end icon of a TextInputLayout: shows or masks the text.
                TextInputLayout delegate = (TextInputLayout) obj;
                TextView editText = delegate.getEditText();
                if (editText != null) {
                    // The cursor position is saved before the transformation is swapped, and
                    // restored afterwards when it is non-negative.
                    int selectionEnd = editText.getSelectionEnd();
                    TextView current = delegate.getEditText();
                    // A password transformation is removed to reveal the text; any other method,
                    // including none, is replaced by the password mask.
                    if (current != null && current.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        delegate.getEditText().setTransformationMethod(null);
                    } else {
                        delegate.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                    if (selectionEnd >= 0) {
                        delegate.getEditText().setSelection(selectionEnd);
                    }

                    delegate.refreshEndIconDrawableState();
                }

                return;
            }
            case 5: {
                UserManagementFragment.showUserDetail((UserManagementFragment) obj, null);
                return;
            }
            case 6: {
                FavoritesFragment favorites = (FavoritesFragment) obj;
                List items = favorites.items;
                // A maxItems of -1 means no limit; with maxItems 5 and 5 items, a message naming
                // the provider is shown instead of opening the editor.
                if (items != null && favorites.maxItems != -1 && items.size() >= favorites.maxItems) {
                    DialogUtils.showMessage(favorites.context, favorites.getString(R.string.common_max_item_count_reached), favorites.itemProvider.getName(), null, null);
                } else {
                    ItemProvider provider = favorites.itemProvider;
                    if (provider != null) {
                        // The provider is called with null and -1; a null provider or a null
                        // result means nothing opens.
                        ListenerFragment editFragment = provider.createHolder(null, -1);
                        if (editFragment != null) {
                            // The favourites screen listens to the new editor through
                            // ResultCallback kind 3 before the editor is shown.
                            editFragment.addSelectionListener(new ResultCallback(favorites, 3));
                            favorites.controller.connectPeripheral(editFragment, favorites.peripheral);
                        }
                    }
                }

                return;
            }
            case 7: {
                CameraFragment camera = (CameraFragment) obj;
                // Opens the "motion3d" schedule for this camera's device, with an empty third
                // argument and the motion3d title.
                camera.scheduleHelper.openSchedule(camera.device, "motion3d", "", camera.getString(R.string.timetable_schedule_actions_motion3d_title));
                return;
            }
            case 8: {
                SipSettingsFragment sipSettings = (SipSettingsFragment) obj;
                // The spinner is shown before the settings task starts on AsyncTask's shared
                // thread pool; the result goes to an AdminSettingsListener built for this
                // fragment.
                HudManager.showSpinnerHud(sipSettings.context, FenbevikUtils.getAppString(R.string.common_process_load_pending));
                BaseDeviceFragment parent = sipSettings.controller;
                SettingsAsyncTask task = new SettingsAsyncTask(parent.info, parent.device, sipSettings.context, new AdminSettingsListener(sipSettings));
                task.verbose = true;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
            case 9: {
                Fragment fragment = (TimeActionsFragment) obj;
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                // "No" uses DismissDialogListener kind 3, and "yes" runs ActionClickListener kind
                // 4 on this fragment.
                builder.setMessage(fragment.getText(R.string.admin_time_based_action_remove)).setNegativeButton(R.string.common_no, new DismissDialogListener(3)).setPositiveButton(R.string.common_yes, new ActionClickListener(fragment, 4));
                builder.create().show();
                return;
            }
            case 10: {
                TimeBasedActionsFragment actions = (TimeBasedActionsFragment) obj;
                SwipeDeleteAdapter adapter = actions.adapter;
                // When swiped rows are waiting for removal, the button commits them, sets deleting
                // and shows a spinner; otherwise it opens the detail with index -1.
                if (adapter != null && adapter.hasPendingItems()) {
                    actions.deleting = true;
                    actions.adapter.commitPendingRemovals();
                    HudManager.showSpinnerHud(actions.context, FenbevikUtils.getAppString(R.string.common_process_delete_pending));
                } else {
                    actions.openDetail(-1);
                }

                return;
            }
            case 11: {
                TimeBasedActionFragmentBase base = (TimeBasedActionFragmentBase) obj;
                AlertDialog.Builder builder = new AlertDialog.Builder(base.getActivity());
                builder.setTitle(R.string.admin_configure_doorcom_keypadsettings_validationtype);
                String[] names = base.typeLabels;
                ScheduleType current = base.validityType;
                int checkedIndex = -1;
                // Finds the position of the current validity type so that entry is prechecked; if
                // none matches, -1 leaves nothing checked. Labels and values are matched by
                // position, so the two arrays must line up.
                for (int position = 0; position < base.typeValues.length; position++) {
                    if (base.typeValues[position] == current) {
                        checkedIndex = position;
                        break;
                    }
                }

                // Tapping an entry has no handler of its own; only OK (DialogClickListener3 kind
                // 21) or Cancel act.
                builder.setSingleChoiceItems(names, checkedIndex, null);
                builder.setPositiveButton(R.string.common_ok, new DialogClickListener3(base, 21));
                builder.setNegativeButton(R.string.common_cancel, new DismissDialogListener(4));
                AlertDialog dialog = builder.create();
                // getListView() is called after create(), once the dialog and its list exist.
                dialog.getListView().setDividerHeight(0);
                dialog.show();
                return;
            }
            case 12: {
                QrCodeEditFragment qrCodeEdit = (QrCodeEditFragment) obj;
                // ShareQrClickListener kinds 0 and 1 go with the two share options, in the same
                // order as their labels.
                DialogUtils.showDialog(
                        qrCodeEdit.context, qrCodeEdit.getString(R.string.cfg_field_share_msg), qrCodeEdit.getString(R.string.cfg_field_share),
                        qrCodeEdit.getString(R.string.cfg_field_share_mail), qrCodeEdit.getString(R.string.cfg_field_share_pdf), false,
                        new ShareQrClickListener(qrCodeEdit, 0), new ShareQrClickListener(qrCodeEdit, 1));
                return;
            }
            case 13: {
                BleFobDetailFragment fobDetail = (BleFobDetailFragment) obj;
                // The firmware check needs API 26 or later and an enabled checker; each failed
                // condition shows its own error HUD.
                if (Build.VERSION.SDK_INT >= 26) {
                    if (fobDetail.firmwareUpdater.checker.isEnabled()) {
                        HudManager.showSpinnerHud(fobDetail.context, fobDetail.getString(R.string.admin_configure_doorcom_ble_fob_firmware_update_checking));
                        // Returning here skips the "not enabled" error below.
                        new DeviceTask(fobDetail.context, new MultiCallbackHandler(fobDetail, 22)).execute(new Void[0]);
                        return;
                    }
                    HudManager.showErrorHud(fobDetail.context, fobDetail.getString(R.string.admin_configure_doorcom_ble_not_enabled_msg_short));
                } else {
                    HudManager.showErrorHud(fobDetail.context, fobDetail.getString(R.string.admin_configure_doorcom_ble_module_android_version_not_supported));
                }

                return;
            }
            case 14: {
                MenuListElement element = (MenuListElement) obj;
                ActivityProvider provider = element.activityProvider;
                if (provider != null) {
                    // The provider must be a MultiCallbackHandler whose target is an
                    // ImageSettingsFragment; any other provider type throws ClassCastException.
                    FragmentManager fragmentManager = ((ImageSettingsFragment) ((MultiCallbackHandler) provider).target).getActivity().getFragmentManager();
                    if (fragmentManager != null) {
                        MessageDialogFragment infoDialog = new MessageDialogFragment(0);
                        infoDialog.message = element.info.toString();
                        infoDialog.title = element.title.toString();
                        // The tag is the title followed by "_info", so each element's info dialog
                        // gets its own tag.
                        infoDialog.show(fragmentManager, element.title.toString() + "_info");
                    }
                }

                return;
            }
            case 15: {
                AccessKeycodeDetailFragment keycodeDetail = (AccessKeycodeDetailFragment) obj;
                // The menu is anchored to the icon's right view, and the boolean tells it whether
                // an image is already set.
                PopupMenu menu = Logger.createPopupMenu(keycodeDetail.directoryIcon.getRightView(),
                        keycodeDetail.getString(R.string.admin_configure_doorcom_keypadsettings_directory_image), null, -1,
                        keycodeDetail.imageBitmap != null, keycodeDetail.context);
                menu.setOnMenuItemClickListener(new KeypadImageCallbacks(keycodeDetail));
                menu.show();
                return;
            }
            default: {
                PeripheralEditUserPwdFragment fragment = (PeripheralEditUserPwdFragment) obj;
                // The user and password are read once here and captured by both share listeners.
                PeripheralUserPwd peripheral = (PeripheralUserPwd) fragment.editedPeripheral;
                String user = peripheral.user;
                String password = peripheral.password;
                // Fenbevik-brand builds let the user choose between mail and PDF sharing; other
                // builds share the credentials directly.
                if (AppUtils.isFenbevikBrand()) {
                    DialogUtils.showDialog(
                            fragment.context, fragment.getString(R.string.cfg_field_share_msg), fragment.getString(R.string.cfg_field_share),
                            fragment.getString(R.string.cfg_field_share_mail), fragment.getString(R.string.cfg_field_share_pdf), false,
                            new UserPwdDialogClickListener(fragment, user, password, 0), new UserPwdDialogClickListener(fragment, user, password, 1));
                } else {
                    FenbevikUtils.shareCredentials(fragment.getContext(), user, password);
                }
                return;
            }
        }
    }
}
