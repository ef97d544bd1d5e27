/*
 * Serves as one callback object for many unrelated screens: each constructor call pairs a target
 * with a mode, and each callback method casts target to the type its own caller passes. An
 * instance must therefore be registered only for the interface that matches its target, or the
 * cast throws ClassCastException. onString, onSelected, onSubmit, validate and onDismiss switch on
 * mode to pick a target type; the other methods ignore it. Results go straight into the shared
 * peripheral, relay or list models, and the affected views are refreshed at once.
 */
package app.peripheral.settings;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;

import app.adapter.ChooserAdapter;
import app.adapter.ItemActions;
import app.admin.DoorbellChooserFragment;
import app.admin.ImageItem;
import app.admin.ImageSelectListener;
import app.admin.ItemSelectListener;
import app.camera.CameraStatus;
import app.camera.DecoderSink;
import app.camera.StreamWorker;
import app.device.DeviceListItem;
import app.fenbevik.core.DiskBitmapCache;
import app.enroll.ResultListener2;
import net.veltavo.ScheduledTask;
import net.veltavo.StreamSession;
import app.settings.factoryreset.DeviceListFragment;
import app.sound.SoundNames;
import app.transport.IntArrays;
import app.ui.ChoiceClickListener;
import app.ui.ClickDispatcher;
import app.ui.LoadTask;
import app.util.DialogUtils;
import app.util.IndexCallback;
import app.util.PasswordDialogListener;
import app.util.StringCallback;
import com.fenbevik.fenbevik.R;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.admin.Transponder;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralHis;
import de.solnotia.rtsp.RtspClientNativeCallback;
import fenbevik.transponder.NetworkListScreen;
import fenbevik.transponder.SaveTransponderTask;
import net.digest.CipherType;
import settings.SecurityListener;
import settings.SecurityToggleListener2;

public final class SettingsCallbacks implements
        StringCallback,
        IndexCallback,
        PasswordDialogListener,
        ImageSelectListener,
        ItemSelectListener,
        ItemActions,
        SecurityListener,
        ResultListener2,
        RtspClientNativeCallback {
    /**
     * Matches the creator's own numbering, for example HisSettingsClickListener modes 0 to 5, or 7
     * for the lock password dialog of SettingsCheckListener.
     */
    public final int mode;
    /**
     * The object that created this callback; its runtime type depends on which interface method
     * will be called.
     */
    public final Object target;

    public SettingsCallbacks(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onString(String ringtoneValues) {
        switch (mode) {
            case 0:
                HisSettingsClickListener ringtoneClickListener = (HisSettingsClickListener) target;
                PeripheralHis peripheral = ringtoneClickListener.owner.peripheral;
                // The chosen display name is converted to a stored sound name, and the substring
                // dingdong8times is rewritten to 8dingdong, so a conversion yielding
                // dingdong8times is saved as 8dingdong; a null conversion stays null. The label
                // shows the raw chosen name.
                String storedName = SoundNames.toStoredName(ringtoneValues);
                peripheral.sipCallSound = storedName != null ? storedName.replace("dingdong8times", "8dingdong") : storedName;
                ringtoneClickListener.owner.sipCallValue.setText(ringtoneValues);
                break;
            default:
                // Every mode other than 0 comes from a ChoiceClickListener for one storey call;
                // the same conversion is written at that listener's index in storeyCallSounds, and
                // the matching label is updated.
                ChoiceClickListener listener = (ChoiceClickListener) target;
                PeripheralHis storeyPeripheral = ((HisSettingsFragment) listener.target).peripheral;
                String storeyName = SoundNames.toStoredName(ringtoneValues);
                String[] storeySounds = storeyPeripheral.storeyCallSounds;
                String replaced = storeyName != null ? storeyName.replace("dingdong8times", "8dingdong") : storeyName;
                int index = listener.index;
                storeySounds[index] = replaced;
                ((HisSettingsFragment) listener.target).storeyValues[index].setText(ringtoneValues);
        }
    }

    @Override
    public void onSelected(int index) {
        switch (mode) {
            case 1: {
                HisSettingsClickListener listener = (HisSettingsClickListener) target;
                // index is the row picked in the list opened by HisSettingsClickListener and is
                // mapped to the stored value through IntArrays.values(2); each branch ends with
                // refreshSummaries so the row summaries show the new value.
                listener.owner.peripheral.timeFormat = IntArrays.values(2)[index];
                listener.owner.refreshSummaries();
                return;
            }
            case 2: {
                HisSettingsClickListener listener = (HisSettingsClickListener) target;
                PeripheralHis peripheral = listener.owner.peripheral;
                // The picked row indexes names directly, which works only while the dialog's
                // display names keep the order of names.
                String zoneId = (String) peripheral.timeZone.names.get(index);
                peripheral.timeZone.zoneId = zoneId;
                listener.owner.refreshSummaries();
                return;
            }
            case 3: {
                HisSettingsClickListener listener = (HisSettingsClickListener) target;
                listener.owner.peripheral.units = IntArrays.values(2)[index];
                listener.owner.refreshSummaries();
                return;
            }
            case 4: {
                HisSettingsClickListener listener = (HisSettingsClickListener) target;
                // Mode 4 writes units exactly as mode 3 does.
                listener.owner.peripheral.units = IntArrays.values(2)[index];
                listener.owner.refreshSummaries();
                return;
            }
            default: {
                // Mode 5, and any unlisted mode, stores the language code at the picked row.
                HisSettingsFragment owner = ((HisSettingsClickListener) target).owner;
                owner.peripheral.displayLang = owner.languageCodes[index];
                owner.refreshSummaries();
                return;
            }
        }
    }

    @Override
    public void onFrame(int[] pixels, int rotation, int width, int height) {
        int[] rgbPixels = pixels;
        // target is the StreamWorker whose source is the StreamSession delivering this frame.
        StreamSession session = (StreamSession) ((StreamWorker) target).source;
        // Runs once per session, and only while started is false and the pending cipher is
        // AES_CM_128_HMAC_SHA1_80; for any other cipher the check repeats on each frame and does
        // nothing.
        if (!session.started && session.config.pendingEncryptionType == CipherType.AES_CM_128_HMAC_SHA1_80) {
            // Both handlers run on srtpThread's looper, so the thread is started first, and the
            // started flag set below keeps it from being started twice.
            session.srtpThread.start();
            Handler handler = new Handler(session.srtpThread.getLooper());
            session.sessionRefreshHandler = handler;
            session.keepAliveHandler = new Handler(session.srtpThread.getLooper());
            Handler sender = session.keepAliveHandler;
            Runnable sendKeepAlive = new ScheduledTask(session, 0);
            // Throws NullPointerException here if cipherConfig is null, before any task is posted.
            session.cipherConfig.getClass();
            // Task 0 runs 15000 ms (15 seconds) later on the keep-alive handler, and task 1 runs
            // 420000 ms (7 minutes) later on the refresh handler.
            sender.postDelayed(sendKeepAlive, 15000);
            session.sessionRefreshHandler.postDelayed(new ScheduledTask(session, 1), 420000L);
            ((StreamSession) ((StreamWorker) target).source).started = true;
        }
        // A killed worker stops the RTSP session instead of drawing; a null pixel array is
        // skipped.
        if (((StreamWorker) target).killed) {
            StreamSession.stopRtsp((StreamSession) ((StreamWorker) target).source);
        } else if (rgbPixels != null) {
            try {
                int width2 = width;
                int height2 = height;
                // Bitmap.createBitmap throws if width or height is not positive or pixels holds
                // fewer than width times height values; the outer catch prints it and the frame is
                // dropped.
                Bitmap frame = Bitmap.createBitmap(rgbPixels, width2, height2, Bitmap.Config.ARGB_8888);
                if (frame != null) {
                    StreamSession source2 = (StreamSession) ((StreamWorker) target).source;
                    // Timestamp and counter advance only for frames that produced a bitmap.
                    source2.lastActivity = System.currentTimeMillis();
                    if (source2.dataSink != null) {
                        source2.dataSink.increment();
                    }
                    StreamSession source3 = (StreamSession) ((StreamWorker) target).source;
                    // Thread.interrupted also clears the flag; the exception is caught below, so
                    // an interrupted thread drops this frame before the sink and the PLAYING state
                    // see it.
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    DecoderSink sink = source3.dataSink;
                    if (sink != null) {
                        try {
                            sink.markFrameTime(frame);
                        } catch (Exception ignored) {
                            // a failing sink must not stop frame delivery
                        }
                    }
                    // Each delivered frame dispatches PLAYING again with the worker's tag.
                    StreamWorker worker = (StreamWorker) target;
                    ((StreamSession) worker.source).dispatchState(CameraStatus.PLAYING, worker.tag);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * The three security callbacks below write straight into the target RelayModel.
     */
    @Override
    public void onPasswordChanged(String password) {
        ((RelayModel) target).setPassword(password);
    }

    @Override
    public void onEnableChanged(boolean enabled) {
        ((RelayModel) target).setSecurityEnabled(enabled);
    }

    @Override
    public void onBiometricsChanged(boolean enabled) {
        ((RelayModel) target).setUseBiometrics(enabled);
    }

    @Override
    public void onImageSelected(ImageItem item) {
        // Items without a tag are ignored; a tag must be an Integer icon id, or the cast throws.
        Object selectedTag = item.tag;
        if (selectedTag != null) {
            TileClickListener listener = (TileClickListener) target;
            listener.fragment.tileConfig.setIconId((Integer) selectedTag);
            listener.fragment.iconView.setImageDrawable(item.icon);
        }
    }

    @Override
    public void selectItem(int index) {
        // The keyboard is hidden from the search view before the editor opens for the adapter item
        // at index, which is an adapter position.
        NetworkListScreen screen = (NetworkListScreen) target;
        ((InputMethodManager) screen.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(screen.searchView.getWindowToken(), 0);
        screen.controller.openTransponderEdit(screen.credentialType, (Transponder) screen.adapter.getItem(index));
    }

    @Override
    public void deleteItem(int index) {
        NetworkListScreen screen = (NetworkListScreen) target;
        // pendingDeletes is raised before the asynchronous save starts; the task gets a
        // DiskBitmapCache built from this callback, the index and the transponder.
        screen.pendingDeletes++;
        Transponder transponder = (Transponder) screen.adapter.getItem(index);
        new SaveTransponderTask(screen.credentialType, screen.context, screen.navigator, screen.controller, transponder, false, new DiskBitmapCache(this, index, transponder)).execute(new Void[0]);
    }

    @Override
    public boolean isSwipeable(int position) {
        // Every row can be swiped.
        return true;
    }

    @Override
    public void onItemSelected(Object item, int position) {
        // Selections that are not a HisActionItem are ignored.
        if (item instanceof HisActionItem) {
            HisActionItem action = (HisActionItem) item;
            int targetTypeIndex = action.type;
            ClickDispatcher dispatcher = (ClickDispatcher) target;
            ((PeripheralHisActionFragment) dispatcher.target).selectorText.setText(action.label);
            int actionType = action.type;
            PeripheralHisActionFragment actionFragment = (PeripheralHisActionFragment) dispatcher.target;
            // configureAction runs before activeType is updated, so it still sees the previous
            // type.
            actionFragment.configureAction(actionType);
            // Only a change of type resets state: the parameter and its input are cleared unless
            // the new type is 4, and the chooser loses its selection and checked states. Example:
            // going from type 2 to 4 keeps the parameter but resets the chooser; picking the
            // current type again resets nothing.
            if (actionFragment.activeType != targetTypeIndex) {
                if (targetTypeIndex != 4) {
                    actionFragment.configureInput.setText(null);
                    actionFragment.settings.param = null;
                }
                DoorbellChooserFragment chooser = actionFragment.configFragment;
                if (chooser != null) {
                    ChooserAdapter chooserAdapter = chooser.adapter;
                    if (chooserAdapter != null) {
                        chooserAdapter.selectedPosition = -1;
                        chooserAdapter.checkedStates.clear();
                        chooser.adapter.notifyDataSetChanged();
                    }
                }
                actionFragment.settings.actionType = targetTypeIndex;
                actionFragment.activeType = targetTypeIndex;
            }
            // If the action fragment has callbacks, their target must be a TileClickListener,
            // whose fragment's action label is retitled for the new type.
            SettingsCallbacks settingsCallbacks = actionFragment.callbacks;
            if (settingsCallbacks != null) {
                TileConfigFragment tileConfigFragment = ((TileClickListener) settingsCallbacks.target).fragment;
                tileConfigFragment.actionLabel.setText(PeripheralHisActionFragment.getActionTitle(actionType, tileConfigFragment.context));
            }
            // The list is refreshed whether or not the type changed.
            actionFragment.refreshList();
        }
    }

    @Override
    public void onConnectionFailure(int statusCode) {
        // 200 is ignored; 409, 429 and 509 call markUnavailable with false, 403 and 204 with true,
        // and any other code does nothing. Example: 429 calls markUnavailable(false).
        if (statusCode != 200) {
            StreamWorker worker = (StreamWorker) target;
            if (statusCode != 409 && statusCode != 429 && statusCode != 509) {
                if (statusCode != 403 && statusCode != 204) {
                    return;
                }
                ((StreamSession) worker.source).markUnavailable(true);
                return;
            }
            ((StreamSession) worker.source).markUnavailable(false);
        }
    }

    @Override
    public void onSubmit(String currentPassword, String newPassword, String confirmPassword) {
        switch (mode) {
            // Mode 7 comes from SettingsCheckListener's lock password dialog; only the first field
            // is stored, because validate has already required it to equal the second.
            case 7:
                ((SettingsCheckListener) target).owner.peripheral.lockPwd = currentPassword;
                break;
            default:
                // Other modes turn relay security on: the password goes to the listener, security
                // is enabled and the biometrics controls become usable.
                SecurityToggleListener2 toggleListener = (SecurityToggleListener2) target;
                toggleListener.listener.onPasswordChanged(currentPassword);
                toggleListener.listener.onEnableChanged(true);
                DialogUtils.setEnabledRecursive(toggleListener.biometricsLayout, true);
                break;
        }
    }

    @Override
    public boolean validate(String currentPassword, String newPassword, String confirmPassword) {
        switch (mode) {
            case 7:
                // Mode 7 accepts exactly four characters that match the confirmation, so 1234
                // twice passes and 12345 fails; other modes accept any non-empty matching pair.
                return currentPassword.length() == 4 && currentPassword.equals(newPassword);
            default:
                return currentPassword.length() > 0 && currentPassword.equals(newPassword);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (mode) {
            case 7:
                // Dismissing the dialog undoes the toggle: in mode 7 the lock password is cleared
                // here directly and the switch is unchecked, because SettingsCheckListener mode 4
                // acts only when the button reports being pressed.
                dialog.dismiss();
                HisSettingsFragment owner = ((SettingsCheckListener) target).owner;
                owner.peripheral.lockPwd = "";
                owner.lockPwdSwitch.setChecked(false);
                break;
            // Other modes only uncheck the security switch of the SecurityToggleListener2 target.
            default:
                dialog.dismiss();
                ((SecurityToggleListener2) target).enableSwitch.setChecked(false);
                break;
        }
    }

    /**
     * Reads the location from the peripheral that the location fragment also holds, so edits made
     * there show up; valid chooses the on or off link status icon.
     */
    public void updateIcon() {
        ((HisSettingsClickListener) target).owner.locationLinkStatusIcon.setImageDrawable(((HisSettingsClickListener) target).owner.getResources().getDrawable(((HisSettingsClickListener) target).owner.peripheral.location.valid ? R.drawable.icon_peri_link_status_on : R.drawable.icon_peri_link_status_off));
    }

    /**
     * The result item is not used; the list is redrawn from its adapter's current data.
     */
    @Override
    public void onResult(DeviceListItem item) {
        ((DeviceListFragment) ((LoadTask) target).owner).adapter.notifyDataSetChanged();
    }
}
