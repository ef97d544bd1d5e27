/*
 * Edits or adds one BLE fob: its name, its assigned user and its buttons. onCreateView fills
 * fobName, selectedUser and buttonList from the fob, or from defaults for a new fob, and a text
 * watcher keeps fobName current. confirmSelection validates the name and user; in add mode it then
 * stores pendingFob and pairs it over Bluetooth through syncFob, while in edit mode it saves
 * through SaveFobTask. Bluetooth-enable request 1266 and permission request 6158 come back through
 * onActivityResult and onRequestPermissionsResult, and the latter retries syncFob or connectFob.
 * Each Bluetooth step builds a new BleFobController from detailModel and the controller.
 */
package admin.ble.fob;

import app.ui.ConfigUpdateListener;
import app.ui.SafeLayoutManager;
import app.ui.MultiEventListener;

import app.admin.ListenerFragment;

import app.admin2.CallbackHandler;
import app.admin2.ValidityChangeListener;

import app.adapter.SwipeDeleteAdapter;

import app.device.IntercomDevice;

import app.device2.BleModule;

import app.fenbevik.core.BluetoothPairing;

import app.filter.FilterConstants;

import app.util.BleFobController;
import app.util.DialogUtils;
import app.util.FobConnectCallback;
import app.util.FobPairingHandler;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

import de.solnotia.intercomlib.view.FilteredTextWatcher;

import java.util.HashMap;
import java.util.List;

public class BleFobDetailFragment2 extends ListenerFragment {

    /**
     * Copies fob's fields into a new BleFob b built from its code; fob itself is not modified
     * here. rssi is first set to -1 and then overwritten with fob.rssi, so a fob with rssi -70
     * gives b.rssi -70. The user copied from fob is replaced by selectedUser once validation
     * passes.
     */
    @Override
    public final void confirmSelection() {
        BleFob b = new BleFob(fob.code);

        b.rssi = -1;
        b.buttons = fob.buttons;
        b.unpaired = fob.unpaired;
        b.connection = fob.connection;
        b.oobKey = fob.oobKey;
        b.user = fob.user;
        b.rssi = fob.rssi;

        // A null or empty name, or no selected user, ends with a toast before pendingFob or any
        // task is touched.
        if (fobName == null || fobName.isEmpty()) {
            DialogUtils.makeToast(getActivity(), context
                    .getString(R.string.admin_configure_doorcom_ble_empty_name),
                    Toast.LENGTH_SHORT);
            return;
        }
        if (selectedUser == null) {
            DialogUtils.makeToast(getActivity(), context
                    .getString(R.string.admin_configure_doorcom_ble_module_select_user),
                    Toast.LENGTH_SHORT);
            return;
        }
        b.name = fobName;
        b.user = selectedUser;
        // In add mode, b is kept in pendingFob so that a permission grant for request 6158 retries
        // syncFob with the same fob. In edit mode, SaveFobTask saves it with options as its extra
        // and reports to AccessCallbackImpl.
        if (isAddMode) {
            pendingFob = b;
            syncFob(b);
        } else {
            SaveFobTask task = new SaveFobTask(controller.info, controller.device, b, false,
                    navigator, context,
                    new AccessCallbackImpl(this));
            task.extra = options;
            task.execute();
        }
    }

    /**
     * Set by confirmSelection in add mode. When non-null, a permission grant resumes syncFob
     * rather than connectFob.
     */
    public BleFob pendingFob;

    @Override
    public final String getTitleText() {
        // The display name is appended after a colon only when fob exists and its name is
        // non-empty. A fob named Gate gives the detail title followed by ": Gate".
        return getString(R.string.admin_configure_doorcom_ble_detail_title)
                + (fob != null && fob.getDisplayName() != null && fob.getDisplayName().length() > 0 ?
                ": " + fob.getDisplayName() : "");
    }

    public BleFob fob;
    public ValidityChangeListener accessModel;
    public List items;
    /**
     * Kept in step with the name field by the watcher added in onCreateView, and read by
     * confirmSelection.
     */
    public String fobName;
    /**
     * Handed to SaveFobTask as its extra in edit mode, and set on the controller before pairing in
     * syncFob.
     */
    public HashMap options;

    /**
     * Checks, in order, that Bluetooth pairing is available, that the GPS or network location
     * provider is on, that Bluetooth is enabled, and that the location mode setting is not off.
     * Each failure shows a dialog or the enable request, except the first, which returns silently.
     * Only then is b connected with a FobPairingHandler whose CallbackHandler holds this fragment.
     */
    public final void syncFob(BleFob b) {
        if (BluetoothPairing.isAvailable(getActivity())) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!gps_enabled && !network_enabled) {
                // notify user
                DialogUtils.showLocationServicesDialog(context);
            } else {

                BleFobController listener = new BleFobController(navigator,
                        detailModel,
                        controller.info,
                        controller.device,
                        detailModel.portItems,
                        controller, getActivity());

                if (listener.pairing.isEnabled()) {

                    // Starts as off, so a missing setting, which throws and is only printed,
                    // counts as location disabled and leads to the dialog below.
                    int locationMode = Settings.Secure.LOCATION_MODE_OFF;

                    try {
                        locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }

                    boolean canLocalizeBackground = (locationMode != Settings.Secure.LOCATION_MODE_OFF);
                    if (!canLocalizeBackground) {
                        DialogUtils.showConfirmDialog(this.context,
                                getString(R.string.admin_configure_doorcom_ble_fob_localization_service_disabled),
                                getString(R.string.admin_configure_doorcom_ble_detail_title),
                                null, null);
                    } else {
                        // The options are set on the controller before connect is called.
                        listener.options = options;
                        FobPairingHandler handler = new FobPairingHandler(listener, b,
                                new CallbackHandler(this, 11));
                        listener.connect(b, false, false, false, handler, null);
                    }
                } else {
                    // The user's answer returns as request 1266, and this class's onActivityResult
                    // reacts only to a refusal.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1266);
                }
            }
        }
    }

    /**
     * Marks the changes as saved and asks to finish, then passes item and updatedItem to the
     * controller together with detailModel and its port items.
     */
    public final void updateItem(AccessItem item, AccessItem updatedItem) {
        setChanges(false);
        onFinishRequested();

        controller.updateAccessItem(detailModel, item, updatedItem, detailModel.portItems);
    }

    /**
     * The BLE module whose port items every controller in this class is built with.
     */
    public BleModule detailModel;

    /**
     * Passed both to FobConnectCallback and to connect in connectFob.
     */
    public ConfigUpdateListener resultHandler;

    @Override
    public final String getSaveLabel() {
        return isAddMode ? getString(R.string.add) : getString(R.string.common_save);
    }

    @Override
    public final void refreshTitleBar() {
        super.refreshTitleBar();
        updateTitleBar(true);
    }

    public TextView userLinkText;
    /**
     * Defaults in onCreateView to fob.user, or else to the second entry of the user list.
     * confirmSelection refuses to save while it is null.
     */
    public IntercomDevice selectedUser;
    public SwipeDeleteAdapter buttonAdapter;
    /**
     * Add mode hides the delete button and the door-station link, and makes confirmSelection pair
     * the fob instead of saving it.
     */
    public boolean isAddMode;
    public List buttonList;

    /**
     * Runs the same availability, location-provider and Bluetooth-enabled checks as syncFob, but
     * not the location-mode check. On success it prepares a BleFobDetailFragment holding fob,
     * controller.info and this controller. It then connects the current fob, not pendingFob, with
     * a FobConnectCallback whose MultiEventListener links this fragment to the new one.
     */
    public final void connectFob() {
        if (BluetoothPairing.isAvailable(getActivity())) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!gps_enabled && !network_enabled) {
                // notify user
                DialogUtils.showLocationServicesDialog(context);
            } else {

                BleFobController listener = new BleFobController(navigator,
                        detailModel,
                        controller.info,
                        controller.device,
                        detailModel.portItems,
                        controller, getActivity());

                if (listener.pairing.isEnabled()) {

                    BleFobDetailFragment f = new BleFobDetailFragment();
                    f.fob = fob;

                    f.userCallback = controller.info;
                    f.firmwareUpdater = listener;

                    FobConnectCallback handler = new FobConnectCallback(listener, fob, new MultiEventListener(this, f,
                            15), resultHandler);
                    listener.connect(fob, false, false, false, handler, resultHandler);
                } else {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1266);
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the Bluetooth-enable request is handled; any result other than OK shows the
        // not-enabled dialog.
        if (requestCode == 1266) {
            if (resultCode != Activity.RESULT_OK) {
                DialogUtils.showConfirmDialog(context,
                        getString(R.string.admin_configure_doorcom_ble_not_enabled_msg),
                        getString(R.string.admin_configure_doorcom_ble_detail_title),
                        null, null);
            }
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        layoutId = R.layout.fragment_admin_ble_fob_management_detail_basics;
        super.onCreateView(inflater, container, savedInstanceState);

        // An existing fob keeps its own user; otherwise the second entry of the user list is
        // chosen. For users A, B and C the default is B, and a list of one user leaves
        // selectedUser null so the no-user text is shown.
        List u = controller.getUsers();

        if (fob != null) {
            this.fobName = fob.getDisplayName();
            if (fob.user != null) {
                this.selectedUser = fob.user;
            } else if (u.size() > 1) {
                this.selectedUser = (IntercomDevice)u.get(1);
            }
        } else {
            // When no fob was passed in, a new one is created with rssi -1.
            fob = new BleFob();
            fob.rssi = -1;
            if (u.size() > 1) {
                this.selectedUser = (IntercomDevice)u.get(1);
            }
        }
        // fob is non-null by now, so the buttons always come from it.
        this.buttonList = fob.createButtons();

        EditText fobET = (EditText) findViewById2(R.id.fragment_admin_access_module_management_detail_ble_name_et);

        Button
                deleteBtn = (Button) findViewById2(R.id.fragment_admin_access_module_management_edit_delete_btn);

        LinearLayout allowedDoorStationsLL = (LinearLayout) findViewById2(
                R.id.fragment_admin_ble_fob_management_detail_connected_door_stations_Ll);

        RecyclerView buttonsRv = (RecyclerView) findViewById2(R.id.fragment_admin_ble_fob_management_detail_buttons_Rv);

        RelativeLayout userSelectLayout = (RelativeLayout) findViewById2(
                R.id.fragment_admin_ble_fob_management_detail_select_viewer_user_link);
        userLinkText = (TextView) findViewById2(
                R.id.fragment_admin_ble_fob_management_detail_select_viewer_user_link_tv);

        // The user row is hidden in every mode, though it still gets a click listener below.
        userSelectLayout.setVisibility(View.GONE);

        buttonsRv.setLayoutManager(new SafeLayoutManager(getActivity(),
                1, 9, false));
        buttonsRv.setItemAnimator(new DefaultItemAnimator());
        buttonAdapter = new SwipeDeleteAdapter(buttonList, true);
        // Swipe removals from the button list are reported to ButtonListCallback.
        buttonAdapter.removalCallback = new ButtonListCallback(this);
        SwipeDeleteAdapter.addItemDecorations(buttonsRv, getActivity(), true);
        buttonsRv.setAdapter(buttonAdapter);

        userSelectLayout.setOnClickListener(new BleFobActionClickListener(this,
                0));

        if (selectedUser != null) {
            userLinkText.setText(selectedUser.deviceId);
        } else {
            userLinkText.setText(getString(R.string.no_user));
        }

        fobET.setText(fobName);

        String titleAllowedDoorStations = getString(R.string.admin_configure_doorcom_connected_door_stations_title);

        if (allowedDoorStationsLL != null) {
            ((TextView) allowedDoorStationsLL.findViewById(R.id.listview_1line_link_element_header_tv))
                    .setText(titleAllowedDoorStations);
        }

        // In edit mode the door-station row opens action 1; in add mode it is hidden.
        if (isAddMode) {
            allowedDoorStationsLL.setVisibility(View.GONE);
        } else {
            allowedDoorStationsLL.setOnClickListener(new BleFobActionClickListener(
                    this,
                    1));
        }


        // The first watcher applies the modeSix filter and a 30-character limit, and reports
        // invalid input with the 2-byte-limit message.
        InputFilter[] nameFilters = new InputFilter[]{FilterConstants.modeSix};
        InputFilter[] limitFilter = new InputFilter[]{new InputFilter.LengthFilter(30)};
        fobET.addTextChangedListener(new FilteredTextWatcher(nameFilters, limitFilter,
                R.string.common_invalid_input_2byte_limit, null, getActivity()));

        // Deleting, action 2, is offered only for an existing fob.
        if (isAddMode) {
            deleteBtn.setVisibility(View.GONE);
        } else {
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(new BleFobActionClickListener(this,
                    2));
        }


        // Attached after setText, so the initial name does not pass through it; fobName already
        // holds that value. Every later edit updates fobName, which confirmSelection reads.
        fobET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                fobName = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // resetWorking is skipped only while the activity is being recreated for a configuration
        // change; a missing activity still resets it.
        Activity a = activity;
        if (a == null || !a.isChangingConfigurations()) {
            navigator.resetWorking();
        }

        // A fresh controller is built just to stop scanning and close pairing, and only when
        // Bluetooth is enabled.
        BleFobController listener = new BleFobController(navigator,
            detailModel,
            controller.info,
            controller.device,
            detailModel.portItems,
            controller, getActivity());

        if (listener.pairing.isEnabled()) {
            listener.pairing.stopScan();
            listener.pairing.close();
        }

        super.onDestroyView();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant resumes the add-mode sync of pendingFob if one is waiting, otherwise it runs
        // connectFob. A denial or a cancelled request shows the permission dialog.
        switch (requestCode) {
            case 6158:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // permission was granted
                    if (pendingFob != null) {
                        syncFob(pendingFob);
                    } else {
                        connectFob();
                    }
                } else {

                    // permission denied
                    DialogUtils.showConfirmDialog(context,
                            getString(R.string.admin_configure_doorcom_ble_fob_permission_denied),
                            getString(R.string.admin_configure_doorcom_ble_detail_title),
                            null, null);
                }
            }
    }
}
