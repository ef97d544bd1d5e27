/*
 * Provides the shared base for device administration screens: it holds the device being edited,
 * its info and the current door, station and user, and gives subclasses empty or null-returning
 * hooks for settings, transponders, schedules and access items to override. Child admin fragments
 * are opened through connectPeripheral, which initialises them against this fragment and either a
 * peripheral's timetable or the current door and station. User pickers are opened through
 * showSelectUserDialog. Whenever the device is set and marked supported the screen is locked:
 * resuming or refreshing the title bar disables the views, and key actions are swallowed.
 */
package app.ui;

import android.content.Intent;

import com.fenbevik.fenbevik.R;

import app.admin.BaseFragment2;
import app.admin.DoorbellChooserFragment;
import app.admin.ItemSelectListener;
import app.admin2.AdminBaseFragment;
import app.admin2.Refreshable2;
import app.session.CloudRecordingSession;
import app.fenbevik.core.ScheduleType;
import app.fenbevik.core.TimetableEditor;
import app.device.DeviceSettings;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device2.DeviceModule;
import app.model.DoorcomClient;

import de.solnotia.intercomlib.models.admin.CredentialType;
import de.solnotia.intercomlib.models.admin.SipSettings;
import de.solnotia.intercomlib.models.admin.Transponder;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BaseDeviceFragment extends BaseFragment2 {
    /**
     * Shared client instance handed to each AdminBaseFragment that connectPeripheral initialises.
     */
    public static final DoorcomClient defaultMode = DoorcomClient.instance;
    /**
     * Admin fragments appended by registerFragment, kept in registration order.
     */
    public final ArrayList items = new ArrayList();
    public IntercomInfo info;
    public IntercomDevice device;
    /**
     * Door and station passed to a child fragment's init by connectPeripheral when no peripheral
     * is given; nothing in this class assigns them.
     */
    public TimetableEditor currentDoor;
    public DeviceManager currentStation;
    public CloudRecordingSession currentUser;

    public BaseDeviceFragment() {
        // Starts with no unsaved changes recorded.
        this.setChanges(false);
    }

    @Override
    public void confirmSelection() {
    }

    public void addSetting(String string, String string2) {
    }

    /**
     * Returns true and disables the fragment's views together with the action box only when a
     * device is set and its supported flag is true. With a null device or supported false, it
     * leaves the views alone and returns false. It runs on every resume and every title bar
     * refresh, so the disabled state is reapplied after either.
     */
    public boolean showPendingMessage() {
        if (this.device == null) return false;
        if (!this.device.supported) return false;
        AdminBaseFragment.disableViews(this.context, this.getView(), this.actionBox);
        return true;
    }

    public void onTransponderRemoved(CredentialType credentialType, Transponder transponder) {
    }

    public void reload() {
    }

    public void markUsersChanged() {
    }

    /**
     * Like the other default hooks here, this returns null, an empty string or false; callers get
     * nothing useful from it unless a subclass overrides it.
     */
    public DeviceSettings getDeviceSettings() {
        return null;
    }

    public String getOwnerEmail() {
        return "";
    }

    public SipSettings getSipSettings() {
        return null;
    }

    public List getTransponders(CredentialType type) {
        return null;
    }

    public List getChangedTransponders(CredentialType type) {
        return null;
    }

    public List getUsers() {
        return null;
    }

    public boolean usesKeycodes() {
        return false;
    }

    /** Whether the device sends notifications (its config lists local-notification-version). */
    public boolean hasNotifySupport() {
        return info != null && info.notificationModeSupported;
    }

    /**
     * Appends the fragment to items with no duplicate check, so registering the same fragment
     * twice lists it twice.
     */
    public final void registerFragment(AdminBaseFragment fragment) {
        System.currentTimeMillis();
        this.items.add(fragment);
        System.currentTimeMillis();
        fragment.toString();
    }

    public void onTransponderAdded(CredentialType credentialType, Transponder transponder) {
    }

    public void reloadTransponders(CredentialType credentialType) {
    }

    public void setAccessRules(List list) {
    }

    public void setTransponders(CredentialType credentialType, ArrayList arrayList) {
    }

    public void saveSchedule(TimetableEditor timetableEditor, ScheduleType scheduleType, String string, String string2, Date date, Date date2, boolean bl) {
    }

    public void saveBasics(TimetableEditor timetableEditor, String string, String string2, String string3, Refreshable2 refreshable2, boolean bl) {
    }

    /**
     * Opens a DoorbellChooserFragment over the given list. A null list is replaced by users taken
     * from getUsers, so a caller passing null needs a subclass whose getUsers returns a list; this
     * class's version returns null.
     */
    public final void showSelectUserDialog(List list, IntercomDevice intercomDevice, boolean bl, ItemSelectListener itemSelectListener) {
        int n;
        if (list == null) {
            list = new ArrayList();
            List list2 = this.getUsers();
            n = 0;
            // Users whose deviceId isSpecialId accepts are left out. Each kept user gets its
            // customName overwritten with its adminName, which changes the objects in the getUsers
            // list themselves.
            while (n < list2.size()) {
                IntercomDevice object = (IntercomDevice)list2.get(n);
                if (!IntercomDevice.isSpecialId(object.deviceId)) {
                    object.customName = object.adminName;
                    list.add(object);
                }
                ++n;
            }
        }
        DoorbellChooserFragment doorbellChooserFragment = new DoorbellChooserFragment();
        doorbellChooserFragment.items = list;
        // For a null device, setSelectedDoorbell is skipped.
        if (intercomDevice != null) {
            doorbellChooserFragment.setSelectedDoorbell(intercomDevice);
        }
        doorbellChooserFragment.selectable = bl;
        doorbellChooserFragment.listener = itemSelectListener;
        doorbellChooserFragment.resumeMessage = this.getString(R.string.admin_peripheral_connect_select_user);
        this.showFragment(doorbellChooserFragment);
    }

    public void createAccessItem(TimetableEditor timetableEditor, DeviceModule deviceModule) {
    }

    public void editAccessItem(AccessItem accessItem, DeviceModule deviceModule, TimetableEditor timetableEditor) {
    }

    /**
     * Initialises an AdminBaseFragment against this fragment before showing it. With a peripheral,
     * it gets the peripheral's timetable and a null station; otherwise it gets the current door
     * and station. A fragment of any other type is shown without initialisation.
     */
    public final void connectPeripheral(BaseFragment2 baseFragment2, Peripheral peripheral) {
        if (baseFragment2 instanceof AdminBaseFragment) {
            DoorcomClient n = BaseDeviceFragment.defaultMode;
            if (peripheral != null) {
                ((AdminBaseFragment)baseFragment2).init(this, n, peripheral.timetable, null);
            } else {
                ((AdminBaseFragment)baseFragment2).init(this, n, this.currentDoor, this.currentStation);
            }
        }
        this.showFragment(baseFragment2);
    }

    public void openTransponderEdit(CredentialType credentialType, Transponder transponder) {
    }

    public void onTransponderUpdated(CredentialType credentialType, Transponder transponder) {
    }

    public void openTransponderList(CredentialType credentialType, ArrayList arrayList) {
    }

    public void updateAccessItem(DeviceModule deviceModule, AccessItem accessItem, AccessItem accessItem2, List list) {
    }

    public void openTransponderDetail(CredentialType credentialType, Transponder transponder) {
    }

    public void setResultIntent(Intent intent) {
    }

    @Override
    public final boolean onKeyAction(int n) {
        // While a supported device is set, every key action is consumed here and never reaches the
        // parent handler, matching the views that showPendingMessage disables.
        if (this.device == null) return super.onKeyAction(n);
        if (!this.device.supported) return super.onKeyAction(n);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the disabled state each time the fragment resumes.
        this.showPendingMessage();
    }

    @Override
    public void refreshTitleBar() {
        super.refreshTitleBar();
        // Runs after the parent refresh, so disabling the views is the last step applied.
        this.showPendingMessage();
    }
}
