package app.admin2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SearchView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.admin.DeviceModel;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.Keycode;

import app.adapter.HistoryFilter;
import app.adapter.SwipeDeleteAdapter;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device2.KeypadModule;
import app.model.DoorcomClient;
import app.ui.AdminUserFragment;
import app.ui.BaseDeviceFragment;
import app.ui.ClickDispatcher;
import app.ui.SafeLayoutManager;

import intercom.config.DeviceConfigSync;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the intercom's users in a searchable RecyclerView whose rows can be swiped for removal.
 * onCreateView builds an access list from the auto relays, drops users whose id ends in "supp",
 * and writes each remaining user's label and colour into that user object through
 * refreshUserDisplay. The search text goes to a HistoryFilter wrapped around the adapter.
 * showUserDetail passes the fragment's shared state to an AdminUserFragment. onDestroyView resets
 * the labels written onto the user objects.
 */
public class UserManagementFragment extends AdminBaseFragment implements SearchView.OnQueryTextListener {

    public List userList;
    public RecyclerView userListView;
    public SearchView searchView;
    public IntercomDevice selectedUser;
    public IntercomInfo deviceState;
    public SwipeDeleteAdapter userAdapter;
    public ArrayList accessList;
    public boolean accessCheckEnabled;
    public HistoryFilter searchFilter;
    public Refreshable refreshListener;
    public DeviceConfigSync filter;
    public DeviceModel deviceConfig;
    public final AdminItemListener listener4 = new AdminItemListener(this);

    /**
     * The user is put into the client session before the detail screen opens. A null user is
     * accepted and still receives the access list when access checking is on.
     */
    public static void showUserDetail(UserManagementFragment fragment, IntercomDevice user) {
        DoorcomClient.instance.session = user;

        AdminUserFragment detailFragment = new AdminUserFragment();

        // Special user ids never receive the access list, even when access checking is enabled.
        boolean useAccessCheck = fragment.accessCheckEnabled && (user == null || !IntercomDevice.isSpecialId(user.deviceId));
        if (useAccessCheck) {
            detailFragment.accessList = fragment.accessList;
        }

        // Every detail screen gets the same AdminItemListener instance held by this fragment.
        detailFragment.contextHolder = fragment.listener4;
        detailFragment.configSync = fragment.filter;
        detailFragment.adminModel = fragment.deviceConfig;
        // the intercom's admin account, in the base class's field (AdminUserFragment.device is the user edited)
        ((BaseDeviceFragment) detailFragment).device = fragment.selectedUser;
        detailFragment.info = fragment.deviceState;

        fragment.openFragment(detailFragment);
    }

    @Override
    public final String getTitleText() {
        return getString(R.string.admin_user_management_title);
    }

    // Builds the list label of a user; a missing doorbell/keycode is marked in red
    public final void refreshUserDisplay(IntercomDevice user) {
        // The red colour value is stored in user.rank when the user's doorbell or keycode is
        // missing; rank is 0 when it is present.
        int textColor = ContextCompat.getColor(IntercomApp.appContext, R.color.red);
        String displayName = user.adminName;

        // The phone count comes from the device state, so every registrable, non-special user
        // shows the same number, for example "Name, <label>: 2".
        boolean canRegister = deviceState.isSipRegistrable() && !IntercomDevice.isSpecialId(user.deviceId);
        if (canRegister) {
            deviceState.getPhoneNumberList();
            int phoneCount = deviceState.getPhoneNumberList().size();
            displayName = displayName + ", " + getString(R.string.cfg_field_phonenumbers) + ": " + phoneCount;
        }

        String keycode = user.doorbell;
        // A three-character doorbell is shown through AccessItem.formatNumber; a null doorbell
        // fails here with a NullPointerException.
        boolean isFixedCode = keycode.length() == 3;

        // The label reads "keycode" only for a non-three-character code on a device whose keypad
        // module is lockable; every other case shows "call button".
        String actionLabel = getString(!isFixedCode
                && deviceState.getKeypadModule() != null
                && deviceState.getKeypadModule().lockable
                ? R.string.common_keycode : R.string.common_call_button);

        if (!IntercomDevice.isSpecialId(user.deviceId) && accessCheckEnabled) {
            String prefix = displayName + ", " + actionLabel + ": ";
            // The default of 1 means a resolved doorbell that does not parse as a number, such as
            // "abc", fails the check of at least 4 below.
            int keyValue = 1;

            try {
                keyValue = Integer.parseInt(user.resolveDoorbell(deviceState.isSipRegistrable(), deviceState.isSip,
                        deviceState.hasNoSipAccount(), deviceState.getPhoneNumberList(),
                        deviceState.isDoorbellPresent(), deviceState.sipUser));
            } catch (NumberFormatException ignored) {
            }

            // With an access list, the user matches when a Keycode built from the resolved
            // doorbell is contained in the list.
            boolean hasAccessMatch = accessList != null && accessList.contains(
                    new Keycode(user.resolveDoorbell(deviceState.isSipRegistrable(), deviceState.isSip,
                            deviceState.hasNoSipAccount(), deviceState.getPhoneNumberList(),
                            deviceState.isDoorbellPresent(), deviceState.sipUser)));
            // Without an access list, a numeric doorbell of 4 or more counts as present; for
            // example "7" passes, while "2" and "abc" fail.
            boolean hasDigitAccess = accessList == null && keyValue >= 4;

            if (hasAccessMatch || hasDigitAccess) {
                if (isFixedCode) {
                    displayName = prefix + AccessItem.formatNumber(user.doorbell);
                } else {
                    displayName = prefix + user.resolveDoorbell(
                            deviceState.isSipRegistrable(), deviceState.isSip,
                            deviceState.hasNoSipAccount(), deviceState.getPhoneNumberList(),
                            deviceState.isDoorbellPresent(), deviceState.sipUser);
                }
                user.rank = 0;
            } else {
                displayName = prefix + getString(R.string.admin_configure_doorcom_doorbell_missing);
                user.rank = textColor;
            }
        } else if (!IntercomDevice.isSpecialId(user.deviceId)) {
            boolean hasExtraModules = deviceState.numDoorbells > 1
                    || (deviceState.getKeypadModule() != null && !KeypadModule.isKpm12Id(deviceState.getKeypadModule().label))
                    || deviceState.getFirstSensorModule() != null;
            if (hasExtraModules) {
                displayName = displayName + ", " + actionLabel + ": " + user.resolveDoorbell(
                        deviceState.isSipRegistrable(), deviceState.isSip,
                        deviceState.hasNoSipAccount(), deviceState.getPhoneNumberList(),
                        deviceState.isDoorbellPresent(), deviceState.sipUser);
            }
        }

        // The label is written onto the shared user object, which is why onDestroyView resets it.
        user.customName = displayName;
        user.icon = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.fragment_admin_user_management;
        super.onCreateView(inflater, container, savedInstanceState);

        IntercomInfo device = deviceState;
        ArrayList autoRelays = device.getAutoRelays(true);
        // The access list is null unless the device has a display module or door control. It has
        // to be set before the loop below, because refreshUserDisplay chooses its check based on
        // whether this list is null.
        accessList = !device.hasDisplayModule() && !device.hasDoorControl() ? null : AccessItem.copyList(autoRelays);

        // Entries whose id ends with "supp" are not shown in the list
        ArrayList<IntercomDevice> filteredList = new ArrayList<>();
        for (IntercomDevice user : (List<IntercomDevice>) userList) {
            if (user.deviceId.endsWith("supp")) {
                filteredList.add(user);
            } else {
                refreshUserDisplay(user);
            }
        }

        // The users are removed after the loop rather than inside it, which avoids a
        // ConcurrentModificationException on userList.
        userList.removeAll(filteredList);
        userListView = (RecyclerView) findViewById(R.id.fragment_admin_user_management_rv);
        searchView = (SearchView) findViewById(R.id.fragment_admin_user_management_sv);
        Button addUserButton = (Button) findViewById(R.id.fragment_admin_user_management_add_btn);

        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setFocusable(false);
        searchView.setQueryHint(getString(R.string.common_search));

        // The add-user button exists only when the device state allows confirmAction; otherwise it
        // is hidden.
        if (deviceState.confirmAction) {
            addUserButton.setOnClickListener(new ClickDispatcher(this, 17));
        } else {
            addUserButton.setVisibility(View.GONE);
        }

        // The adapter wraps userList itself, so later changes to that list are what the rows show.
        userAdapter = new SwipeDeleteAdapter(userList, true);
        userAdapter.pendingRemoval = true;
        userAdapter.removalCallback = new AdminItemListener(this);
        // The search filter works through the adapter, so filtering changes what the RecyclerView
        // displays.
        searchFilter = new HistoryFilter(userAdapter, getString(R.string.common_keycode), true);

        userListView.setLayoutManager(new SafeLayoutManager(getActivity(), RecyclerView.VERTICAL, 6, false));
        userListView.setItemAnimator(new DefaultItemAnimator());
        userListView.setAdapter(userAdapter);
        SwipeDeleteAdapter.attachSwipeHelper(userAdapter, userListView);
        SwipeDeleteAdapter.addItemDecorations(userListView, getActivity(), true);

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // The labels and colours were written into shared user objects, so they are reset here;
        // the next onCreateView builds them again.
        for (Object userObj : userList) {
            IntercomDevice user = (IntercomDevice) userObj;
            user.customName = null;
            user.rank = 0;
        }
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        try {
            // An empty query is passed to the filter as null rather than as an empty string.
            if (query.length() == 0) {
                searchFilter.filter(null);
            } else {
                searchFilter.filter(query);
            }
        } catch (Exception e) {
            // Filter errors are only printed, and the method returns true in every case.
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling; the submit
        // button is disabled anyway.
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        ViewGroup contentView = userListView;
        // The list view is null before onCreateView runs. On each resume, it and its child views
        // are marked as not selected.
        if (contentView != null) {
            contentView.dispatchSetSelected(false);
        }
    }
}
