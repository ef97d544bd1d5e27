package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.Switch;

import com.fenbevik.fenbevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import app.device.IntercomInfo;
import app.dialog.HudManager;
import app.model.DoorcomClient;
import de.solnotia.intercomlib.activities.MainContainerActivity;
import standin.IntercomStandIn;

import static org.robolectric.Shadows.shadowOf;

/** Jobs E1-E24 through the admin hub, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdminSettingsFragmentTest extends StationTestBase {
    static final String ADMIN = "ABC123admin";
    static final String PASSWORD = "secret";

    MainContainerActivity activity;

    public AdminSettingsFragmentTest() {
        super(ADMIN, PASSWORD);
    }

    @Before
    public void listDeviceKeys() {
        // the keys every device lists
        standIn.config.put("archive-privacy", "");
        standIn.config.put("owner-email", "owner@example.com");
        standIn.config.put("pirrelaxationtime", "10");
        standIn.config.put("pirtriggertime", "0");
    }

    /** Logs in as the admin login does (userconfig.cgi list) and opens the hub as LoginRunnable does. */
    AdminSettingsFragment openHub() throws Exception {
        return openHub(info -> { });
    }

    /** The same, with device facts the registry keeps for the station (modules, doorbells) set first. */
    AdminSettingsFragment openHub(java.util.function.Consumer<IntercomInfo> facts) throws Exception {
        IntercomInfo info = DoorcomClient.instance.fetchUsers(RuntimeEnvironment.getApplication(), ADMIN, PASSWORD, false);
        facts.accept(info);
        activity = start(null).get();
        AdminSettingsFragment hub = new AdminSettingsFragment();
        hub.device = (app.device.IntercomDevice) info.devices.get(0);
        hub.device.password = PASSWORD;
        hub.info = info;
        // the activity ignores a screen within 250 ms of its last one (the tabs it set up)
        Thread.sleep(260);
        activity.showFragment(hub);
        await(() -> hub.viewsBound);
        return hub;
    }

    /** E1: the hub loads config.cgi, and a switch changed on it goes back with config.cgi?action=update. */
    @Test
    public void loadsTheConfigAndSavesAChangedSwitch() throws Exception {
        standIn.config.put("sddp", "0");
        standIn.config.put("onvif", "1");
        AdminSettingsFragment hub = openHub();
        assertFalse(standIn.requests("config.cgi").isEmpty());
        Switch sddp = (Switch) hub.findViewById2(R.id.admin1_connect_sddp_sw);
        // the device has no motion sensor: its hidden motion section hides its switch, beside the SDDP row it shows
        assertTrue(sddp.isShown() && !hub.motionSwitch.isShown());
        assertFalse(sddp.isChecked());
        sddp.performClick();
        hub.validateAndSave();
        // the stand-in records a request before it applies it
        await(() -> "1".equals(standIn.config.get("sddp")));
        assertEquals("1", standIn.config.get("onvif"));
    }

    /**
     * E4: a device with a keypad, two doorbells and a transponder reader binds the hub through to its last rows (a
     * block per access module, a schedule row per doorbell, the transponder rows, reboot); the keypad's codes row
     * lists the codes (keypad.cgi) and its add button opens the code screen.
     */
    @Test
    public void opensTheKeypadCodeScreenOfAKeypadDevice() throws Exception {
        standIn.keypadCodes.put("1234", new org.json.JSONObject().put("name", "Postman").put("enabled", true));
        standIn.config.put("rfid-transponder-type", "1");
        app.device2.KeypadModule keypad = new app.device2.KeypadModule("KPD_0001", 0, true);
        AdminSettingsFragment hub = openHub(info -> {
            info.modulePorts = new java.util.ArrayList<>(List.of(keypad, new app.device2.FingerprintModule("EFPS_0001", 1)));
            info.numDoorbells = 2;
        });
        assertEquals(2, hub.accessModulesLayout.getChildCount());
        assertEquals(2, hub.doorbellScheduleLinks.getChildCount());
        assertEquals(1, hub.transponderLayout.getChildCount());
        assertTrue(hub.rebootLink.hasOnClickListeners());
        android.view.View block = hub.accessModulesLayout.getChildAt(0);
        assertEquals(hub.getString(R.string.common_keypad),
                ((android.widget.TextView) block.findViewById(R.id.admin1_keypad_header_tv)).getText().toString());
        tap(block.findViewById(R.id.admin1_keypad_management_link));
        await(() -> hub.accessListAdapter != null && hub.accessListAdapter.isResumed() && keypad.portItems != null);
        assertEquals(1, keypad.portItems.size());
        // BaseActivity.showFragment ignores a screen asked for within 250 ms of the last one; a tap comes later
        Thread.sleep(300);
        hub.accessListAdapter.findViewById2(R.id.fragment_admin_access_item_list_add_btn).performClick();
        await(() -> hub.keycodeCreateFragment != null && hub.keycodeCreateFragment.isResumed());
        assertTrue(hub.keycodeCreateFragment.codeEdit.isEnabled());
        // a new code with a name goes to the device (keypad.cgi add), then the screen closes with the code listed
        hub.keycodeCreateFragment.codeEdit.setText("5678");
        hub.keycodeCreateFragment.displayNameEdit.setText("Gardener");
        tapSave();
        await(() -> !hub.keycodeCreateFragment.isAdded());
        assertEquals(net.digest.Encoding.base64EncodeUtf16("Gardener"), standIn.keypadCodes.get("5678").optString("name"));
        assertTrue(hub.accessListAdapter.items.contains(new de.solnotia.intercomlib.models.admin.devicemodules.Keycode("5678")));
    }

    // ---- E1-E6: the hub's keypad settings, users, BLE key fobs, fingerprints and QR codes

    /** Taps the title bar's save action (BaseFragment2), after the app's 250 ms guard between screens. */
    void tapSave() throws InterruptedException {
        tap(activity.findViewById(R.id.activity_main_container_title_action_box));
    }

    /** The screen on top. */
    androidx.fragment.app.Fragment current() {
        List<androidx.fragment.app.Fragment> all = activity.getSupportFragmentManager().getFragments();
        return all.get(all.size() - 1);
    }

    /** A tap on a row of a swipe-to-delete list (TouchHandler tells it from a swipe). */
    static void tapRow(androidx.recyclerview.widget.RecyclerView list, int position) throws InterruptedException {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        android.view.View row = ((app.adapter.SwipeViewHolder) list.findViewHolderForAdapterPosition(position)).foreground;
        Thread.sleep(300);
        long t = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the list of the n-th access module block (its codes row) and returns the list screen. */
    app.access.AccessListAdapter openModuleList(AdminSettingsFragment hub, int n, app.device2.DeviceModule module) throws Exception {
        tap(hub.accessModulesLayout.getChildAt(n).findViewById(R.id.admin1_keypad_management_link));
        await(() -> hub.accessListAdapter != null && hub.accessListAdapter.isResumed() && module.portItems != null);
        return hub.accessListAdapter;
    }

    /**
     * E1: a keypad device whose firmware loads the display settings (feature 126) opens the hub without an error;
     * the keypad block's button sound goes out with the hub's save under the key the load reads (config.cgi
     * keypad-sound), and the hub closes once all its save tasks reported. E4: a Wiegand protocol picked in its row's
     * list goes with it (wiegand-protocol) and shows at the next login.
     */
    @Test
    public void savesTheKeypadSoundAndCloses() throws Exception {
        standIn.publicHeaders.put("firmware-version", "000126");
        standIn.modulePorts.put("KEYPAD_MODULE", "KPD_0001");
        standIn.config.put("wiegand-supported-protocols", "26,34");
        AdminSettingsFragment hub = openHub();
        tap(hub.accessModulesLayout.getChildAt(0).findViewById(R.id.admin1_keypad_button_sound_sw));
        tap(hub.wiegandRow);
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView protocols = picker.findViewById(R.id.dialog_list_fragment);
        protocols.getAdapter().getView(2, null, protocols).findViewById(R.id.singleChoiceItem).performClick();
        ((androidx.appcompat.app.AlertDialog) picker).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String picked = hub.wiegandSelection.getText().toString();
        tapSave();
        await(() -> !hub.isAdded());
        assertEquals("1", standIn.config.get("keypad-sound"));
        assertEquals("34", standIn.config.get("wiegand-protocol"));
        assertEquals(picked, openHub().wiegandSelection.getText().toString());
    }

    /**
     * E2: a user's row opens the user's screen; the changed name and a relay unticked on the permissions screen are
     * saved on the device (userconfig.cgi update), and the next admin login shows both.
     */
    @Test
    public void renamesAUser() throws Exception {
        standIn.relays.put("outputtriggertimes", "5000,3000");
        standIn.relays.put("outputnames", net.digest.Encoding.base64EncodeUtf16("Door") + "," + net.digest.Encoding.base64EncodeUtf16("Gate"));
        standIn.users.add(new IntercomStandIn.User("ABC123bobb", "bobsecret1"));
        AdminUserFragment user = openUser(openHub(), "ABC123bobb");
        // the user name field shows names in lower case
        assertEquals("abc123bobb", user.usernameField.getText().toString());
        user.nameField.setText("Bob Builder");
        tap(user.permissionLink);
        tap((android.view.View) shown(app.admin2.UserPermissionsFragment.class).relayCheckBoxes.get(1));
        activity.onBackPressed();
        tapSave();
        await(() -> !user.isAdded());
        assertEquals("bobsecret1", standIn.findUser("ABC123bobb").password);
        // the admin logs in again
        AdminUserFragment again = openUser(openHub(), "ABC123bobb");
        assertEquals("Bob Builder", again.nameField.getText().toString());
        tap(again.permissionLink);
        assertFalse(((android.widget.CheckBox) shown(app.admin2.UserPermissionsFragment.class).relayCheckBoxes.get(1)).isChecked());
    }

    /** E2: a user name shorter than the 10 characters shared still opens the share dialog of the send button. */
    @Test
    public void sharesTheCredentialsOfAShortUserName() throws Exception {
        standIn.users.add(new IntercomStandIn.User("ABC123bobb", "bobsecret1"));
        AdminUserFragment user = openUser(openHub(), "ABC123bobb");
        user.usernameField.setText("bob");
        tap(user.sendEmailButton);
        assertEquals(activity.getString(R.string.cfg_field_share_msg), ((android.widget.TextView) org.robolectric.shadows.ShadowDialog
                .getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * E2: a user deleted from the users list (as the list does when a swipe's countdown ends) leaves the shown list
     * together with its row; scrolling the list while the device deletes the user still finds every row.
     */
    @Test
    public void scrollsTheUserListWhileAUserIsDeleted() throws Exception {
        for (String name : new String[]{"ABC123bobb", "ABC123carl", "ABC123dora"}) {
            standIn.users.add(new IntercomStandIn.User(name, "secret1234"));
        }
        tap(openHub().usersButton);
        await(() -> current() instanceof app.admin2.UserManagementFragment && current().isResumed());
        app.admin2.UserManagementFragment list = (app.admin2.UserManagementFragment) current();
        // a short list shows its first row; the others are scrolled to
        list.userListView.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1, android.view.View.MeasureSpec.EXACTLY));
        list.userListView.layout(0, 0, 1080, 1);
        list.userAdapter.removeItem(list.userList.indexOf(new app.device.IntercomDevice("ABC123bobb")));
        // the device deletes the user while the main thread has not run yet
        for (int i = 0; i < 400 && (standIn.findUser("ABC123bobb") != null
                || Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof BackgroundTaskThread)); i++) {
            Thread.sleep(50);
        }
        list.userListView.scrollBy(0, 10000);
        idle();
        assertEquals(3, list.userAdapter.getItemCount());
        assertFalse(list.userList.contains(new app.device.IntercomDevice("ABC123bobb")));
    }

    /** The hub's users row, then the row of the given user: the user's screen. */
    AdminUserFragment openUser(AdminSettingsFragment hub, String name) throws Exception {
        tap(hub.usersButton);
        await(() -> current() instanceof app.admin2.UserManagementFragment && current().isResumed());
        app.admin2.UserManagementFragment list = (app.admin2.UserManagementFragment) current();
        int row = -1;
        for (int i = 0; i < list.userList.size(); i++) {
            if (name.equals(((app.device.IntercomDevice) list.userList.get(i)).deviceId)) {
                row = i;
            }
        }
        tapRow(list.userListView, row);
        await(() -> current() instanceof AdminUserFragment && current().isResumed());
        return (AdminUserFragment) current();
    }

    /**
     * E3: the BLE module's row lists the device's key fobs (ble.cgi list); a fob's row opens its screen and the
     * changed name is saved on the device (SaveFobTask, ble.cgi update). Adding a fob pairs it over Bluetooth
     * first (BleFobController, FobPairingHandler) and its firmware update runs in DfuService, which this machine
     * can't do; the device side of both is the same ble.cgi.
     */
    @Test
    public void renamesABleKeyFob() throws Exception {
        standIn.users.add(new IntercomStandIn.User("ABC123bobb", "bobsecret1"));
        standIn.modulePorts.put("BLE_MODULE", "BLE_0001");
        standIn.bleFobs.put("AABBCCDDEEFF", new org.json.JSONObject().put("address", "AA:BB:CC:DD:EE:FF")
                .put("name", net.digest.Encoding.base64EncodeUtf16("Car key")).put("oob", "AAEC").put("user", "ABC123bobb"));
        AdminSettingsFragment hub = openHub();
        app.device2.DeviceModule module = (app.device2.DeviceModule) hub.info.getModules(6).get(0);
        app.access.AccessListAdapter list = openModuleList(hub, 0, module);
        assertTrue(list instanceof admin.ble.fob.BleFobAddFragment);
        assertEquals("Car key", ((de.solnotia.intercomlib.models.admin.devicemodules.BleFob) module.portItems.get(0)).name);
        tapRow(list.recyclerView, 0);
        await(() -> current() instanceof admin.ble.fob.BleFobDetailFragment2 && current().isResumed());
        admin.ble.fob.BleFobDetailFragment2 fob = (admin.ble.fob.BleFobDetailFragment2) current();
        ((android.widget.EditText) fob.findViewById2(R.id.fragment_admin_access_module_management_detail_ble_name_et)).setText("Garage key");
        tapSave();
        await(() -> net.digest.Encoding.base64EncodeUtf16("Garage key").equals(standIn.bleFobs.get("AABBCCDDEEFF").optString("name")));
        assertEquals("ABC123bobb", standIn.bleFobs.get("AABBCCDDEEFF").optString("user"));
        assertEquals("AAEC", standIn.bleFobs.get("AABBCCDDEEFF").optString("oob"));
    }

    /**
     * E5: the fingerprint module's row lists the device's fingerprints (fingerprintsensor.cgi); a new one is named,
     * the privacy note accepted, and the device enrols it (its steps stream back, the last with the new id); the
     * screen then closes.
     */
    @Test
    public void enrolsAFingerprint() throws Exception {
        standIn.modulePorts.put("FINGERPRINT_MODULE", "EFPS_0001");
        standIn.fingerprints.put("0007", net.digest.Encoding.base64EncodeUtf16("Index finger"));
        AdminSettingsFragment hub = openHub();
        app.device2.DeviceModule module = (app.device2.DeviceModule) hub.info.getModules(5).get(0);
        app.access.AccessListAdapter list = openModuleList(hub, 0, module);
        assertEquals("Index finger", ((de.solnotia.intercomlib.models.admin.devicemodules.AccessItem) module.portItems.get(0)).name);
        tap(list.findViewById2(R.id.fragment_admin_access_item_list_add_btn));
        await(() -> current() instanceof app.fingerprint.FingerprintAccessFragment && current().isResumed());
        app.fingerprint.FingerprintAccessFragment screen = (app.fingerprint.FingerprintAccessFragment) current();
        screen.nameEdit.setText("Thumb");
        tap(screen.findViewById2(R.id.fragment_admin_access_module_management_edit_save_btn));
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> standIn.fingerprints.containsValue(net.digest.Encoding.base64EncodeUtf16("Thumb")));
        await(() -> !screen.isAdded());
        assertEquals("0001", screen.accessItem.code);
        assertTrue(list.items.contains(screen.accessItem));
    }

    /**
     * E6: on a keypad device with QR codes, the QR module's row lists the device's tokens (qrcode.cgi); a new code
     * comes with a random content, and with a name it is saved on the device, which answers its id.
     */
    @Test
    public void addsAQrCode() throws Exception {
        standIn.modulePorts.put("KEYPAD_MODULE", "KPD_0001");
        standIn.modulePorts.put("ACCESS_TOKENS", "ATM_0001");
        standIn.qrTokens.put("0003", new org.json.JSONObject().put("name", net.digest.Encoding.base64EncodeUtf16("Parcel box")).put("token", "abc"));
        AdminSettingsFragment hub = openHub();
        app.device2.DeviceModule module = (app.device2.DeviceModule) hub.info.getModules(7).get(0);
        app.access.AccessListAdapter list = openModuleList(hub, 1, module);
        assertEquals("Parcel box", ((de.solnotia.intercomlib.models.admin.devicemodules.AccessItem) module.portItems.get(0)).name);
        tap(list.findViewById2(R.id.fragment_admin_access_item_list_add_btn));
        await(() -> current() instanceof app.qrcode.QrCodeEditFragment && current().isResumed());
        app.qrcode.QrCodeEditFragment screen = (app.qrcode.QrCodeEditFragment) current();
        String content = screen.codeEdit.getText().toString();
        assertEquals(32, content.length());
        screen.displayNameEdit.setText("Guest");
        tapSave();
        await(() -> standIn.qrTokens.containsKey("0001"));
        assertEquals(net.digest.Encoding.base64EncodeUtf16("Guest"), standIn.qrTokens.get("0001").optString("name"));
        assertEquals(content, standIn.qrTokens.get("0001").optString("token"));
        await(() -> "0001".equals(screen.token.code) && list.items.contains(screen.token));
    }

    /** E4: a code the keypad already has is refused by the device (409) and named so; the code screen stays open. */
    @Test
    public void refusesAKeypadCodeTheDeviceHas() throws Exception {
        standIn.modulePorts.put("KEYPAD_MODULE", "KPD_0001");
        standIn.keypadCodes.put("1234", new org.json.JSONObject().put("name", "Postman").put("enabled", true));
        AdminSettingsFragment hub = openHub();
        app.device2.DeviceModule keypad = (app.device2.DeviceModule) hub.info.getModules(2).get(0);
        app.access.AccessListAdapter list = openModuleList(hub, 0, keypad);
        tap(list.findViewById2(R.id.fragment_admin_access_item_list_add_btn));
        await(() -> hub.keycodeCreateFragment != null && hub.keycodeCreateFragment.isResumed());
        hub.keycodeCreateFragment.codeEdit.setText("1234");
        hub.keycodeCreateFragment.displayNameEdit.setText("Intruder");
        tapSave();
        // the error HUD (HudManager) names the reason; it closes by itself after 2 s
        await(() -> standIn.requests("keypad.cgi").stream().anyMatch(r -> "add".equals(r.param("action"))));
        String taken = hub.getString(R.string.admin_configure_doorcom_keypadsettings_code_uniqueness);
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.dialog.HudDialog && taken.equals(((android.widget.TextView)
                org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.simplehud_message)).getText().toString()));
        assertEquals("Postman", standIn.keypadCodes.get("1234").optString("name"));
        assertTrue(hub.keycodeCreateFragment.isResumed());
        assertEquals(1, list.items.size());
    }

    /** E22: the reboot row asks first; Continue restarts the device, and the hub, with nothing edited, closes without asking. */
    @Test
    public void rebootsTheDeviceAfterConfirmation() throws Exception {
        AdminSettingsFragment hub = openHub();
        tap(hub.rebootLink);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> standIn.restarts == 1);
        await(() -> !hub.isAdded());
    }

    /** A peripheral entry as the device lists it (peripherals.cgi, getuser.cgi), named, on firmware 112. */
    static org.json.JSONObject peripheral(String type, String user, String password, String name) throws Exception {
        return new org.json.JSONObject().put("peripheral", new org.json.JSONObject().put("type", type).put("user", user)
                .put("password", password).put("owneremail", "owner@example.com").put("name", net.digest.Encoding.base64EncodeUtf16(name))
                .put("firmware-version", "000112"));
    }

    /** The device's stored settings of its peripheral at index. */
    org.json.JSONObject stored(int index) {
        return standIn.peripherals.get(index).optJSONObject("peripheral");
    }

    /** The app's screen on top (BaseActivity.showFragment / navigateBack keep it). */
    static app.admin.BaseFragment screen() {
        return MainContainerActivity.currentFragment;
    }

    /** Waits until the screen on top is one of kind, with its views. */
    <T> T awaitScreen(Class<T> kind) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!(kind.isInstance(screen()) && screen().getView() != null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("on " + screen(), kind.isInstance(screen()) && screen().getView() != null);
        return kind.cast(screen());
    }

    /** Opens the peripherals row and, in the list, the peripheral at position (as ItemClickListener kind 6 does on a tap). */
    app.admin.BaseFragment openPeripheral(int position) throws Exception {
        AdminSettingsFragment hub = openHub();
        tap(hub.peripheralsLink);
        awaitScreen(app.ui.peripheral.PeripheralListFragment.class);
        android.widget.ListView rows = hub.peripheralListFragment.listView;
        Thread.sleep(260);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        return awaitScreen(app.ui.peripheral.PeripheralDetailFragment.class);
    }

    /** Taps Save and waits until the save (MultiTask kind 9) has finished, so no request outlives the test. */
    void save(app.ui.peripheral.PeripheralDetailFragment screen) throws InterruptedException {
        Object before = screen.savedPeripheral;
        tap(screen.findViewById2(R.id.fragment_admin_peripheral_edit_save_btn));
        await(() -> screen.savedPeripheral != before);
    }

    static void confirmDialog() {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** F1: the list's add button offers the supported kinds; the device's scan finds the chime, and the create screen adds it. */
    @Test
    public void addsAPeripheralTheScanFinds() throws Exception {
        standIn.supportedPeripherals.add(new org.json.JSONObject().put("type", "DoorChime"));
        standIn.nearbyPeripherals.add(peripheral("DoorChime", "chime1abcd", "chimepass1", "Hall"));
        AdminSettingsFragment hub = openHub();
        tap(hub.peripheralsLink);
        tap(awaitScreen(app.ui.peripheral.PeripheralListFragment.class).addButton);
        android.widget.ListView kinds = awaitScreen(app.admin.ListSelectionFragment.class).listView;
        Thread.sleep(260);
        kinds.performItemClick(null, 0, 0);
        app.peripheral.PeripheralUserPwdFragment connect = awaitScreen(app.peripheral.PeripheralUserPwdFragment.class);
        connect.identifierField.setText("chime1abcd");
        connect.passwordField.setText("chimepass1");
        tap(connect.findViewById2(R.id.fragment_admin_peripheral_connect_continue_btn_tv));
        tap(awaitScreen(de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralCreateFragment.class).findViewById2(R.id.fragment_admin_peripheral_create_save_btn));
        await(() -> !standIn.peripherals.isEmpty() && screen() instanceof app.ui.peripheral.PeripheralListFragment);
        assertTrue(standIn.nearbyPeripherals.isEmpty());
        assertEquals(1, hub.peripheralListFragment.peripheralList.size());
        assertEquals("chime1abcd", ((de.solnotia.intercomlib.models.device.peripheral.PeripheralDoorChime)
                hub.peripheralListFragment.peripheralList.get(0)).user);
    }

    /** F1: a peripheral's remove button asks first; Yes removes it on the device and from the list. */
    @Test
    public void removesAPeripheral() throws Exception {
        standIn.peripherals.add(peripheral("DoorChime", "chime1abcd", "chimepass1", "Hall"));
        app.admin.BaseFragment chime = openPeripheral(0);
        tap(chime.findViewById2(R.id.fragment_admin_peripheral_edit_delete_btn));
        confirmDialog();
        await(() -> standIn.peripherals.isEmpty() && screen() instanceof app.ui.peripheral.PeripheralListFragment);
        assertTrue(((app.ui.peripheral.PeripheralListFragment) screen()).peripheralList.isEmpty());
    }

    /** F1: a generated password goes to the device (changepassword) on save; the reboot link restarts the peripheral. */
    @Test
    public void changesAPeripheralPasswordAndReboots() throws Exception {
        standIn.peripherals.add(peripheral("DoorChime", "chime1abcd", "chimepass1", "Hall"));
        de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralEditUserPwdFragment chime =
                (de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralEditUserPwdFragment) openPeripheral(0);
        tap(chime.findViewById2(R.id.fragment_admin_peripheral_edit_userpwd_password_btn));
        confirmDialog();
        String generated = chime.passwordField.getText().toString();
        assertTrue(generated.length() >= 10);
        save(chime);
        assertEquals(generated, stored(0).optString("password"));
        // the saved password is offered for sharing; Done closes that
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        tap(chime.findViewById2(R.id.fragment_admin_peripheral_edit_userpwd_reboot_device_link));
        confirmDialog();
        await(() -> "1".equals(stored(0).optString("reboots")));
    }

    /** Moves a seek bar as a user's finger does. */
    static void slide(android.widget.SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    /**
     * F2: the door chime shows its volume and linked doorbell; a new volume, repeat count and doorbell (Add, listed at
     * once) are saved on the device.
     */
    @Test
    public void savesTheDoorChimesVolumeAndDoorbell() throws Exception {
        standIn.doorbells = 2;
        org.json.JSONObject chime = peripheral("DoorChime", "chime1abcd", "chimepass1", "Hall");
        chime.getJSONObject("peripheral").put("volume", "40").put("configs", new org.json.JSONArray().put(new org.json.JSONObject()
                .put("peripheral", "ABC123").put("code", "1").put("ring", true).put("ringtone", "dingdong").put("repeat", 1)));
        standIn.peripherals.add(chime);
        de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralDoorChimeFragment screen =
                (de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralDoorChimeFragment) openPeripheral(0);
        assertEquals(40, screen.volumeSeekBar.getProgress());
        slide(screen.volumeSeekBar, 70);
        tap(screen.configContainer.getChildAt(0));
        slide(awaitScreen(de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigureDetailPeripheralDoorChimeFragment.class)
                .repeatSeekBar, 2);
        activity.onBackPressed();
        confirmDialog();
        awaitScreen(de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralDoorChimeFragment.class);
        assertEquals(1, screen.configContainer.getChildCount() / 2);
        // the second doorbell is the only one left to link, so Add opens its detail, whose "Add" links it
        tap(screen.addButton);
        awaitScreen(de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigureDetailPeripheralDoorChimeFragment.class);
        tapSave();
        awaitScreen(de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralDoorChimeFragment.class);
        assertEquals(2, screen.configContainer.getChildCount() / 2);
        save(screen);
        assertEquals("70", stored(0).optString("volume"));
        org.json.JSONArray configs = stored(0).getJSONArray("configs");
        assertEquals(2, configs.length());
        assertEquals(3, configs.getJSONObject(0).getInt("repeat"));
        assertEquals("2", configs.getJSONObject(1).getString("code"));
    }

    /** F2: a linked doorbell's remove button asks first; Yes drops it, and the save removes it on the device (deleteconfig). */
    @Test
    public void removesADoorbellFromTheDoorChime() throws Exception {
        org.json.JSONObject chime = peripheral("DoorChime", "chime1abcd", "chimepass1", "Hall");
        org.json.JSONArray configs = new org.json.JSONArray();
        for (String doorbell : new String[]{"1", "2"}) {
            configs.put(new org.json.JSONObject().put("peripheral", "ABC123").put("code", doorbell).put("label", "chime1").put("ring", true)
                    .put("ringtone", "dingdong"));
        }
        chime.getJSONObject("peripheral").put("configs", configs);
        standIn.peripherals.add(chime);
        de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralDoorChimeFragment screen =
                (de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralDoorChimeFragment) openPeripheral(0);
        tap(screen.configContainer.getChildAt(2));
        tap(awaitScreen(de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigureDetailPeripheralDoorChimeFragment.class).deleteButton);
        confirmDialog();
        awaitScreen(de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralDoorChimeFragment.class);
        assertEquals(1, screen.configContainer.getChildCount() / 2);
        save(screen);
        assertEquals(1, stored(0).getJSONArray("configs").length());
        assertEquals("1", stored(0).getJSONArray("configs").getJSONObject(0).getString("code"));
    }

    /** F4: the I/O door controller shows its relays and inputs; a renamed input and relay and an open default position are saved. */
    @Test
    public void savesTheDoorControllersInputsAndRelays() throws Exception {
        org.json.JSONObject controller = peripheral("IODoorController", "iodoor1abc", "iopass1234", "Yard");
        controller.getJSONObject("peripheral")
                .put("relays", new org.json.JSONObject().put("outputtriggertimes", "5000,3000").put("outputlatching-supports", "1,0")
                        .put("outputnames", net.digest.Encoding.base64EncodeUtf16("Gate") + "," + net.digest.Encoding.base64EncodeUtf16("Door")))
                .put("inputs", new org.json.JSONObject().put("inputs", "2"));
        standIn.peripherals.add(controller);
        de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralIODoorControllerFragment screen =
                (de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralIODoorControllerFragment) openPeripheral(0);
        assertEquals(2, screen.relaysContainer.getChildCount() / 2);
        assertEquals(2, screen.inputsContainer.getChildCount());
        ((android.widget.EditText) screen.inputsContainer.getChildAt(0).findViewById(R.id.digital_input_element_name_et)).setText("Bell");
        android.view.View gate = screen.relaysContainer.getChildAt(0);
        ((android.widget.EditText) gate.findViewById(1)).setText("Garage");
        tap(gate.findViewById(R.id.listview_relay_element_position_rl));
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().setItemChecked(1, true);
        confirmDialog();
        save(screen);
        org.json.JSONObject relays = stored(0).getJSONObject("relays");
        assertEquals(net.digest.Encoding.base64EncodeUtf16("Garage") + "," + net.digest.Encoding.base64EncodeUtf16("Door"), relays.getString("outputnames"));
        assertEquals("open,closed", relays.getString("outputdefaultstates"));
        assertEquals(net.digest.Encoding.base64EncodeUtf16("Bell") + ",", stored(0).getJSONObject("inputs").getString("inputnames"));
    }

    /** An indoor station (firmware 131) with one relay and its SIP settings, linking the stations of users. */
    org.json.JSONObject indoorStation(String... stations) throws Exception {
        standIn.publicHeaders.put("firmware-version", "000131");
        org.json.JSONObject his = peripheral("His", "his1abcdef", "hispass123", "Kitchen");
        org.json.JSONArray configs = new org.json.JSONArray();
        for (String user : stations) {
            configs.put(new org.json.JSONObject().put("mac", "").put("user", user).put("password", standIn.findUser(user).password)
                    .put("stationIcon", 1).put("ringLedColor", 0xFF00FF00L).put("ringtone", "dingdong").put("tiles", new org.json.JSONObject())
                    .put("hwBtns", new org.json.JSONObject().put("1", new org.json.JSONObject()).put("2", new org.json.JSONObject())));
        }
        his.getJSONObject("peripheral").put("firmware-version", "000131").put("configs", configs)
                .put("relays", new org.json.JSONObject().put("outputtriggertimes", "5000"))
                .put("sipSettings", new org.json.JSONObject().put("ENABLE", "0").put("INCOMING_CALL_USER", "")).put("systemTimeZone", "Europe/Berlin")
                .put("supportedTimezones", new org.json.JSONArray().put(new org.json.JSONObject().put("name", "Europe/Berlin")));
        standIn.peripherals.add(his);
        return his;
    }

    /** F3: the indoor station lists its linked station, links another user's and saves both with its new SIP account. */
    @Test
    public void linksAStationAndSavesTheIndoorStationsSip() throws Exception {
        standIn.users.add(new IntercomStandIn.User("ABC123hall", "hallpass12"));
        standIn.users.add(new IntercomStandIn.User("ABC123kit", "kitpass123"));
        indoorStation("ABC123hall");
        de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralHisFragment screen =
                (de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralHisFragment) openPeripheral(0);
        assertEquals(1, screen.intercomsContainer.getChildCount() / 2);
        assertEquals(1, screen.resolvedKeys.size());
        tap(screen.addButton);
        app.admin.DoorbellChooserFragment users = awaitScreen(app.admin.DoorbellChooserFragment.class);
        List<String> offered = new java.util.ArrayList<>();
        for (Object user : users.items) {
            offered.add(((app.device.IntercomDevice) user).deviceId);
        }
        assertFalse(offered.contains("ABC123hall"));
        tap(users.adapter.getView(offered.indexOf("ABC123kit"), null, (android.view.ViewGroup) users.findViewById2(
                R.id.fragment_admin2_choose_doorbell_lv)).findViewById(R.id.listview_chooser_element_rl));
        activity.onBackPressed();
        awaitScreen(de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralHisFragment.class);
        assertEquals(2, screen.intercomsContainer.getChildCount() / 2);
        tap(screen.settingsLink);
        tap(awaitScreen(app.peripheral.settings.HisSettingsFragment.class).sipSettingsLink);
        app.peripheral.settings.HisSettingsHostFragment sip = awaitScreen(app.peripheral.settings.HisSettingsHostFragment.class);
        sip.enabledSwitch.setChecked(true);
        sip.proxyField.setText("sip.example.com");
        activity.onBackPressed();
        activity.onBackPressed();
        save(awaitScreen(de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralHisFragment.class));
        assertEquals(2, stored(0).getJSONArray("configs").length());
        assertEquals("sip.example.com", stored(0).getJSONObject("sipSettings").getString("REGISTER_URL"));
        assertEquals("1", stored(0).getJSONObject("sipSettings").getString("ENABLE"));
        assertEquals("ABC123kit", stored(0).getJSONArray("configs").getJSONObject(1).getString("user"));
    }

    /** Taps the item at position of a list drawn by a RecyclerView. */
    static void tapItem(androidx.recyclerview.widget.RecyclerView list, int position) throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = list.getAdapter();
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        tap(holder.itemView);
    }

    /** F3: a linked station's menu gets a new page with a tile (name, icon, HTTP call), saved with the station on the device. */
    @Test
    public void addsAMenuPageWithATileToALinkedStation() throws Exception {
        standIn.users.add(new IntercomStandIn.User("ABC123hall", "hallpass12"));
        indoorStation("ABC123hall");
        de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralHisFragment screen =
                (de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralHisFragment) openPeripheral(0);
        tap(screen.intercomsContainer.getChildAt(0));
        tap(awaitScreen(de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigureDetailPeripheralHisFragment.class).menuLink);
        de.solnotia.intercomlib.fragments.admin.peripheral.configure.his.ConfigurePeripheralHisMenuFragment menu =
                awaitScreen(de.solnotia.intercomlib.fragments.admin.peripheral.configure.his.ConfigurePeripheralHisMenuFragment.class);
        tap(menu.findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_menu_page_setup_new_page_ll));
        assertEquals("2 / 2", menu.pageLabel.getText().toString());
        tapItem((androidx.recyclerview.widget.RecyclerView) menu.findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_menu), 0);
        app.peripheral.settings.TileConfigFragment tile = awaitScreen(app.peripheral.settings.TileConfigFragment.class);
        ((android.widget.EditText) tile.findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_tile_name_et)).setText("Garage");
        tap(tile.findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_tile_icon_rl));
        tapItem((androidx.recyclerview.widget.RecyclerView) awaitScreen(app.admin.ImageGalleryFragment.class)
                .findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_tile_icon_gallery_rv), 2);
        tap(awaitScreen(app.peripheral.settings.TileConfigFragment.class).findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_tile_action_rl));
        awaitScreen(app.peripheral.settings.PeripheralHisActionFragment.class).configureInput.setText("http://10.0.0.9/open");
        for (Class<?> back : new Class<?>[]{app.peripheral.settings.TileConfigFragment.class,
                de.solnotia.intercomlib.fragments.admin.peripheral.configure.his.ConfigurePeripheralHisMenuFragment.class,
                de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigureDetailPeripheralHisFragment.class,
                de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralHisFragment.class}) {
            Thread.sleep(260);
            activity.onBackPressed();
            awaitScreen(back);
        }
        save(screen);
        org.json.JSONObject saved = stored(0).getJSONArray("configs").getJSONObject(0).getJSONObject("tiles").getJSONObject("5");
        assertEquals("Garage", saved.getString("title"));
        assertEquals(2, saved.getInt("imgId"));
        assertEquals("http://10.0.0.9/open", saved.getString("param"));
    }

    /** The screen the app shows last of this type, once it is up. */
    <T extends androidx.fragment.app.Fragment> T shown(Class<T> type) throws InterruptedException {
        await(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && f.isAdded() && f.getView() != null));
        // BaseActivity.showFragment ignores a screen asked for within 250 ms of the last one; a user's tap comes later
        Thread.sleep(300);
        List<androidx.fragment.app.Fragment> all = activity.getSupportFragmentManager().getFragments();
        for (int i = all.size() - 1; ; i--) {
            if (type.isInstance(all.get(i))) {
                return type.cast(all.get(i));
            }
        }
    }

    /** E11: a web favourite is added, renamed and deleted from the favourites row (favorites.cgi). */
    @Test
    public void addsEditsAndDeletesAFavourite() throws Exception {
        AdminSettingsFragment hub = openHub();
        tap(hub.favoritesElements.getChildAt(0));
        app.admin2.FavoritesFragment list = shown(app.admin2.FavoritesFragment.class);
        list.findViewById2(R.id.fragment_admin_favorites_add_btn).performClick();
        app.admin2.AdminFavoriteDetailFragment detail = shown(app.admin2.AdminFavoriteDetailFragment.class);
        detail.titleInput.setText("Gate");
        detail.valueInput.setText("http://10.0.0.9/open");
        detail.actionBox.performClick();
        await(() -> !standIn.favorites.getOrDefault("http", java.util.Collections.emptyMap()).isEmpty());
        String id = standIn.favorites.get("http").keySet().iterator().next();
        assertEquals("Gate", standIn.favorites.get("http").get(id).optString("title"));
        await(() -> list.items.size() == 1 && !detail.isAdded());
        // edit: the row opens it again, the new title goes back under the same id
        tapRow((androidx.recyclerview.widget.RecyclerView) list.findViewById2(R.id.fragment_admin_favorites_rv), 0);
        app.admin2.AdminFavoriteDetailFragment edit = shown(app.admin2.AdminFavoriteDetailFragment.class);
        edit.titleInput.setText("Front gate");
        edit.actionBox.performClick();
        await(() -> "Front gate".equals(standIn.favorites.get("http").get(id).optString("title")));
        assertEquals(1, standIn.favorites.get("http").size());
        // delete: the detail's delete button, confirmed
        await(() -> !edit.isAdded());
        tapRow((androidx.recyclerview.widget.RecyclerView) list.findViewById2(R.id.fragment_admin_favorites_rv), 0);
        app.admin2.AdminFavoriteDetailFragment delete = shown(app.admin2.AdminFavoriteDetailFragment.class);
        delete.findViewById2(R.id.fragment_admin_favorites_detail_delete_btn).performClick();
        confirmDialog();
        await(() -> standIn.favorites.get("http").isEmpty() && list.items.isEmpty());
    }

    /** E8: a time-based action is renamed on its screen and its timetable entry goes back to timetable.cgi. */
    @Test
    public void renamesATimeBasedActionAndUploadsItsTimetable() throws Exception {
        // the hub shows the time-based actions row from firmware 145 on
        standIn.publicHeaders.put("firmware-version", "000145");
        standIn.timetable.add(new org.json.JSONObject().put("input", "time").put("param", "").put("output", new org.json.JSONArray()
                .put(new org.json.JSONObject().put("event", "set-relay").put("param", "1").put("title", net.digest.Encoding.base64EncodeUtf16("Morning"))
                        .put("schedule", new org.json.JSONObject().put("at-weekly", new org.json.JSONArray().put(new org.json.JSONObject().put("at", "3600")))))));
        AdminSettingsFragment hub = openHub();
        assertTrue(hub.timeBasedActionsLink.isShown());
        tap(hub.timeBasedActionsLink);
        app.admin2.TimeBasedActionsFragment list = shown(app.admin2.TimeBasedActionsFragment.class);
        assertEquals(1, list.actions.size());
        tapRow(list.recycler, 0);
        app.admin2.TimeActionsFragment detail = shown(app.admin2.TimeActionsFragment.class);
        ((android.widget.EditText) detail.findViewById2(R.id.fragment_admin_timebased_action_detail_basics_title_et)).setText("Evening");
        detail.actionBox.performClick();
        await(() -> !standIn.requests("timetable.cgi").stream().filter(r -> r.method.equals("POST")).collect(java.util.stream.Collectors.toList()).isEmpty()
                && !detail.isAdded());
        assertEquals(1, standIn.timetable.size());
        org.json.JSONObject output = standIn.timetable.get(0).getJSONArray("output").getJSONObject(0);
        assertEquals("Evening", net.digest.Encoding.decodeBase64Utf16(output.getString("title")));
        assertEquals("3600", output.getJSONObject("schedule").getJSONArray("at-weekly").getJSONObject(0).getString("at"));
    }

    /** E10: a relay's duration changed on the relay screen goes to the device with the hub's save (config.cgi output keys). */
    @Test
    public void savesAChangedRelayWithTheHub() throws Exception {
        standIn.relays.put("outputtriggertimes", "3000");
        standIn.relays.put("outputdefaultstates", "closed");
        standIn.relays.put("outputtoggle-modes", "0");
        AdminSettingsFragment hub = openHub();
        tap(hub.relaysLink);
        app.admin2.RelaysFragment screen = shown(app.admin2.RelaysFragment.class);
        await(() -> screen.adapter != null);
        android.view.ViewGroup rows = (android.view.ViewGroup) screen.findViewById2(R.id.fragment_admin_relays_ll);
        ((android.widget.SeekBar) rows.getChildAt(0).findViewById(R.id.listview_relay_element_duration_seekbar)).setProgress(7);
        activity.onBackPressed();
        await(() -> !screen.isAdded());
        // the hub's save checks the owner email, which the hub shows once it has loaded
        await(() -> hub.ownerMailField.getText().length() > 0);
        tapSave();
        await(() -> "8000".equals(standIn.relays.get("outputtriggertimes")));
        assertEquals("closed", standIn.relays.get("outputdefaultstates"));
        assertEquals("0", standIn.relays.get("outputtoggle-modes"));
    }

    /**
     * E12: "Welcome" opens the tile screen though no tiles were ever loaded (remotedisplay.cgi has no images yet)
     * and saves its welcome line (keypad.cgi settings); the touch display's general settings go to the device with
     * the hub's save.
     */
    @Test
    public void savesTheDisplaySettingsAndTheWelcomeScreen() throws Exception {
        // a firmware that lists the display's settings (keypad.cgi), without remote display settings (no tiles)
        standIn.publicHeaders.put("firmware-version", "000126");
        standIn.modulePorts.put("DISPLAY_MODULE", "TDSP_1");
        AdminSettingsFragment hub = openHub();
        app.admin.display.DisplayTilesFragment welcome = saveWelcomeLine(hub, "Hello");
        activity.onBackPressed();
        await(() -> !welcome.isAdded());
        tap(hub.touchGeneral);
        app.admin.display.AdminDisplayFragment2 general = shown(app.admin.display.AdminDisplayFragment2.class);
        // a finger presses the switch while it clicks (the row forwards only pressed changes)
        android.widget.CompoundButton confirmRinging = ((de.solnotia.intercomlib.view.element.MenuListElement)
                general.findViewById2(R.id.fragment_admin_display_confirm_ringing_mle)).switchView;
        confirmRinging.setPressed(true);
        confirmRinging.performClick();
        confirmRinging.setPressed(false);
        activity.onBackPressed();
        await(() -> !general.isAdded());
        // the hub's save checks the owner email, which the hub shows once it has loaded
        await(() -> hub.ownerMailField.getText().length() > 0);
        tapSave();
        await(() -> ((org.json.JSONObject) standIn.keypadSettings.get("remote-display-settings")).optBoolean("confirm-ringing"));
        assertEquals("en", standIn.keypadSettings.get("display-lang"));
    }

    /** Opens the hub's welcome screen and saves its first line; returns once the device has the line and the screen has taken the answer (nothing left unsaved). */
    app.admin.display.DisplayTilesFragment saveWelcomeLine(AdminSettingsFragment hub, String line) throws Exception {
        await(() -> hub.info.getDisplayModule().parsed);
        tap(hub.touchWelcome);
        app.admin.display.DisplayTilesFragment welcome = shown(app.admin.display.DisplayTilesFragment.class);
        ((android.widget.EditText) welcome.findViewById2(R.id.admin_display_welcome_1_et)).setText(line);
        welcome.actionBox.performClick();
        await(() -> line.equals(net.digest.Encoding.decodeBase64Utf16(String.valueOf(standIn.keypadSettings.get("display-welcomeScreen-first"))))
                && !welcome.hasChanges());
        return welcome;
    }

    /** E6: saving only the welcome line keeps the display's language, font and skip-welcome setting on the device. */
    @Test
    public void savingTheWelcomeLineKeepsTheDisplaySettings() throws Exception {
        standIn.publicHeaders.put("firmware-version", "000126");
        standIn.modulePorts.put("DISPLAY_MODULE", "TDSP_1");
        standIn.keypadSettings.put("display-lang", "de");
        standIn.keypadSettings.put("display-font", "2");
        standIn.keypadSettings.put("display-twolines", "1");
        standIn.keypadSettings.put("display-skip-welcome-screen", "0");
        saveWelcomeLine(openHub(), "Hello");
        assertEquals("de", standIn.keypadSettings.get("display-lang"));
        assertEquals("2", standIn.keypadSettings.get("display-font"));
        assertEquals("0", standIn.keypadSettings.get("display-skip-welcome-screen"));
    }

    /** E7: a tag the device has read is registered under a name from the transponder row, renamed and deleted (keypad.cgi). */
    @Test
    public void registersRenamesAndDeletesATransponder() throws Exception {
        standIn.config.put("rfid-transponder-type", "1");
        standIn.config.put("rfid-enabled", "1");
        java.util.Map<String, org.json.JSONObject> tags = new java.util.LinkedHashMap<>();
        tags.put("0A1B2C", new org.json.JSONObject().put("id", "0A1B2C").put("date", "1700000000"));
        standIn.transponders.put("rfid", tags);
        AdminSettingsFragment hub = openHub();
        tap(hub.transponderLayout.getChildAt(0).findViewById(R.id.admin1_transponder_management_link));
        fenbevik.transponder.NetworkListScreen list = shown(fenbevik.transponder.NetworkListScreen.class);
        assertEquals(1, list.credentials.size());
        list.findViewById2(R.id.fragment_admin_transponder_management_add_btn).performClick();
        fenbevik.transponder.UnregisteredTransponderFragment unregistered = shown(fenbevik.transponder.UnregisteredTransponderFragment.class);
        await(() -> unregistered.credentials.size() == 1);
        unregistered.listView.performItemClick(null, 0, 0);
        fenbevik.transponder.TransponderDetailFragment detail = shown(fenbevik.transponder.TransponderDetailFragment.class);
        detail.findViewById2(R.id.fragment_admin_transponder_detail_action_btn).performClick();
        fenbevik.transponder.TransponderCreateFragment create = shown(fenbevik.transponder.TransponderCreateFragment.class);
        create.nameEdit.setText("Anna");
        create.findViewById2(R.id.fragment_admin_transponder_create_unlock_btn).performClick();
        await(() -> "Anna".equals(net.digest.Encoding.decodeBase64Utf16(tags.get("0A1B2C").optString("name"))) && !create.isAdded());
        // back to the management list: its row opens the edit screen, which renames and then deletes
        activity.onBackPressed();
        activity.onBackPressed();
        await(() -> !unregistered.isAdded());
        androidx.recyclerview.widget.RecyclerView rows =
                (androidx.recyclerview.widget.RecyclerView) list.findViewById2(R.id.fragment_admin_transponder_management_rv);
        tapRow(rows, 0);
        fenbevik.transponder.TransponderEditFragment edit = shown(fenbevik.transponder.TransponderEditFragment.class);
        edit.nameEdit.setText("Anna B");
        edit.findViewById2(R.id.fragment_admin_transponder_edit_save_btn).performClick();
        await(() -> "Anna B".equals(net.digest.Encoding.decodeBase64Utf16(tags.get("0A1B2C").optString("name"))) && !edit.isAdded());
        tapRow(rows, 0);
        fenbevik.transponder.TransponderEditFragment remove = shown(fenbevik.transponder.TransponderEditFragment.class);
        remove.findViewById2(R.id.fragment_admin_transponder_edit_delete_btn).performClick();
        confirmDialog();
        await(() -> tags.isEmpty());
    }

    /** E7: looking at the unregistered tags leaves the named ones in the transponder history. */
    @Test
    public void historyKeepsTheNamedTagsAfterTheUnregisteredList() throws Exception {
        standIn.config.put("rfid-transponder-type", "1");
        standIn.config.put("rfid-enabled", "1");
        java.util.Map<String, org.json.JSONObject> tags = new java.util.LinkedHashMap<>();
        tags.put("0A1B2C", new org.json.JSONObject().put("id", "0A1B2C").put("date", "1700000000"));
        tags.put("3D4E5F", new org.json.JSONObject().put("id", "3D4E5F").put("date", "1700000000")
                .put("name", net.digest.Encoding.base64EncodeUtf16("Anna")));
        standIn.transponders.put("rfid", tags);
        AdminSettingsFragment hub = openHub();
        tap(hub.transponderLayout.getChildAt(0).findViewById(R.id.admin1_transponder_management_link));
        fenbevik.transponder.NetworkListScreen list = shown(fenbevik.transponder.NetworkListScreen.class);
        list.findViewById2(R.id.fragment_admin_transponder_management_add_btn).performClick();
        fenbevik.transponder.UnregisteredTransponderFragment unregistered = shown(fenbevik.transponder.UnregisteredTransponderFragment.class);
        await(() -> unregistered.credentials.size() == 1);
        activity.onBackPressed();
        activity.onBackPressed();
        await(() -> !list.isAdded());
        tap(hub.transponderLayout.getChildAt(0).findViewById(R.id.admin1_transponder_history_link));
        fenbevik.transponder.DeviceDetailScreen history = shown(fenbevik.transponder.DeviceDetailScreen.class);
        assertEquals(2, history.credentials.size());
    }

    /** E9: a DTMF PIN is added, changed and deleted from the SIP settings (timetable.cgi entries of input "dtmf"). */
    @Test
    public void addsChangesAndDeletesADtmfPin() throws Exception {
        standIn.sipAccount.put("sipuser", "door");
        standIn.sip.put("ENABLE", "1");
        standIn.sip.put("DTMF", "1");
        standIn.sip.put("DTMF_SCHEDULE_SUPPORT", "1");
        standIn.sip.put("LIGHT_PASSCODE", "1111");
        standIn.sip.put("INCOMING_CALL_USER", "");
        AdminSettingsFragment hub = openHub();
        tap(hub.sipSettingsLink);
        app.admin2.SipSettingsFragment sip = shown(app.admin2.SipSettingsFragment.class);
        sip.dtmfLink.performClick();
        app.admin2.FavoritesFragment pins = shown(app.admin2.FavoritesFragment.class);
        pins.findViewById2(R.id.fragment_admin_favorites_add_btn).performClick();
        app.admin2.DtmfPinEditFragment pin = shown(app.admin2.DtmfPinEditFragment.class);
        pin.pinEditText.setText("4711");
        pin.actionBox.performClick();
        await(() -> standIn.timetable.stream().anyMatch(e -> "dtmf".equals(e.optString("input")) && "4711".equals(e.optString("param")))
                && !pin.isAdded());
        assertEquals(1, pins.items.size());
        // edit: the row opens the PIN, a new PIN replaces the old entry
        androidx.recyclerview.widget.RecyclerView rows = (androidx.recyclerview.widget.RecyclerView) pins.findViewById2(R.id.fragment_admin_favorites_rv);
        tapRow(rows, 0);
        app.admin2.DtmfPinEditFragment edit = shown(app.admin2.DtmfPinEditFragment.class);
        edit.pinEditText.setText("4712");
        edit.actionBox.performClick();
        await(() -> standIn.timetable.stream().anyMatch(e -> "4712".equals(e.optString("param"))) && !edit.isAdded());
        assertFalse(standIn.timetable.stream().anyMatch(e -> "4711".equals(e.optString("param"))));
        // delete, confirmed
        tapRow(rows, 0);
        app.admin2.DtmfPinEditFragment remove = shown(app.admin2.DtmfPinEditFragment.class);
        remove.findViewById2(R.id.fragment_admin_dtmf_management_edit_pin_delete_btn).performClick();
        confirmDialog();
        await(() -> standIn.timetable.stream().noneMatch(e -> "dtmf".equals(e.optString("input"))) && pins.items.isEmpty());
        // the SIP settings saved: the light PIN, which the screen does not show with a DTMF schedule, stays
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.EditText) sip.findViewById2(R.id.fragment_admin_sip_settings_display_name_et)).setText("Door");
        tap(sip.findViewById2(R.id.fragment_admin_sip_settings_save_btn));
        await(() -> "Door".equals(standIn.sip.get("REGISTER_DISPLAY_NAME")));
        assertEquals("1111", standIn.sip.get("LIGHT_PASSCODE"));
    }

    /** E9: a stored DTMF PIN valid up to a date with no start date opens, its end date struck through as invalid. */
    @Test
    public void opensADtmfPinValidOnlyUpToADate() throws Exception {
        standIn.sipAccount.put("sipuser", "door");
        standIn.sip.put("ENABLE", "1");
        standIn.sip.put("DTMF", "1");
        standIn.sip.put("DTMF_SCHEDULE_SUPPORT", "1");
        standIn.sip.put("INCOMING_CALL_USER", "");
        standIn.timetable.add(new org.json.JSONObject().put("input", "dtmf").put("param", "4711").put("output", new org.json.JSONArray()
                .put(new org.json.JSONObject().put("event", "relay").put("param", "1").put("schedule", new org.json.JSONObject()
                        .put("from-to", new org.json.JSONArray().put(new org.json.JSONObject().put("to", "1700000000")))))));
        AdminSettingsFragment hub = openHub();
        tap(hub.sipSettingsLink);
        shown(app.admin2.SipSettingsFragment.class).dtmfLink.performClick();
        app.admin2.FavoritesFragment pins = shown(app.admin2.FavoritesFragment.class);
        await(() -> pins.items.size() == 1);
        tapRow((androidx.recyclerview.widget.RecyclerView) pins.findViewById2(R.id.fragment_admin_favorites_rv), 0);
        app.admin2.DtmfPinEditFragment pin = shown(app.admin2.DtmfPinEditFragment.class);
        await(() -> pin.isResumed() && pin.toText != null);
        assertEquals("4711", pin.pinEditText.getText().toString());
        assertTrue(pin.fromToLayout.isShown());
        assertTrue((pin.toText.getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    /** The EditTexts of a dialog, in order. */
    static List<android.widget.EditText> fields(android.app.Dialog dialog) {
        List<android.widget.EditText> found = new java.util.ArrayList<>();
        java.util.ArrayDeque<android.view.View> queue = new java.util.ArrayDeque<>(List.of(dialog.getWindow().getDecorView()));
        while (!queue.isEmpty()) {
            android.view.View v = queue.poll();
            if (v instanceof android.widget.EditText) {
                found.add((android.widget.EditText) v);
            } else if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    queue.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        return found;
    }

    /** Drags a seek bar to progress as the user does (SeekBar reports it with fromUser set). */
    static void drag(android.widget.SeekBar bar, int progress) throws Exception {
        android.widget.SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        java.lang.reflect.Method set = android.widget.ProgressBar.class.getDeclaredMethod("setProgressInternal",
                int.class, boolean.class, boolean.class);
        set.setAccessible(true);
        set.invoke(bar, progress, true, false);
        listener.onStopTrackingTouch(bar);
    }

    /** E13: the info panel row opens its settings; the brightness changed there is saved with the hub (config.cgi). */
    @Test
    public void savesTheInfoPanelSettings() throws Exception {
        standIn.modulePorts.put("INFO_PANEL_MODULE", "INF_1");
        standIn.config.put("infopanelledmode", "1");
        standIn.config.put("infopanelbrightness", "100");
        AdminSettingsFragment hub = openHub();
        assertTrue(hub.infoPanelLink.isShown());
        tap(hub.infoPanelLink);
        app.admin.InfoPanelFragment panel = (app.admin.InfoPanelFragment) current();
        drag(panel.brightnessBar, 4);
        assertTrue(panel.brightnessText.getText().toString().endsWith(": 50%"));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        hub.validateAndSave();
        await(() -> "50".equals(standIn.config.get("infopanelbrightness")));
    }

    /** E14: a tap on the SIP row while the SIP settings are still loading opens them once loaded; a change is saved (sip.cgi). */
    @Test
    public void opensTheSipSettingsLoadedMeanwhileAndSavesThem() throws Exception {
        standIn.sipAccount.put("sipuser", "door");
        standIn.sip.put("ENABLE", "1");
        standIn.sip.put("REGISTER_URL", "sip.example.org");
        standIn.sip.put("REGISTER_USER", "door");
        standIn.sip.put("INCOMING_CALL_ENABLE", "0");
        standIn.sip.put("INCOMING_CALL_USER", "");
        standIn.sip.put("RING_TIME_LIMIT", "60");
        standIn.sip.put("CALL_TIME_LIMIT", "300");
        standIn.sip.put("MIC_VOLUME", "50");
        standIn.sip.put("SPK_VOLUME", "50");
        standIn.sip.put("DTMF", "1");
        standIn.sip.put("LIGHT_PASSCODE", "1111");
        standIn.sip.put("relais:1", "2222");
        standIn.sip.put("relais:2", "3333");
        AdminSettingsFragment hub = openHub();
        assertTrue(hub.sipSettingsLink.isShown());
        SettingsAsyncTask load;
        // the hub's own load of the SIP settings (startAccessTasks), held up at the device while the row is tapped
        synchronized (standIn) {
            load = hub.soundTask = new SettingsAsyncTask(hub.info, hub.device, hub.context, new ConfigUpdateListener(hub, 0));
            load.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
            tap(hub.sipSettingsLink);
            assertEquals(android.os.AsyncTask.Status.RUNNING, load.getStatus());
        }
        await(() -> current() instanceof app.admin2.SipSettingsFragment);
        app.admin2.SipSettingsFragment sip = (app.admin2.SipSettingsFragment) current();
        android.widget.EditText proxy = (android.widget.EditText) sip.findViewById2(R.id.fragment_admin_sip_settings_proxy_et);
        assertEquals("sip.example.org", proxy.getText().toString());
        proxy.setText("pbx.example.org");
        // the light PIN and the relay PINs (DTMF on, no DTMF schedule)
        assertTrue(sip.lightPinField.isShown() && relayPin(sip, 1).isShown());
        sip.lightPinField.setText("4711");
        relayPin(sip, 1).setText("4712");
        tap(sip.findViewById2(R.id.fragment_admin_sip_settings_save_btn));
        await(() -> "pbx.example.org".equals(standIn.sip.get("REGISTER_URL")) && !sip.isAdded());
        tap(hub.sipSettingsLink);
        app.admin2.SipSettingsFragment again = shown(app.admin2.SipSettingsFragment.class);
        assertEquals("4711", standIn.sip.get("LIGHT_PASSCODE"));
        assertEquals("2222", standIn.sip.get("relais:1"));
        assertEquals("4712", standIn.sip.get("relais:2"));
        assertEquals("4711", again.lightPinField.getText().toString());
        assertEquals("4712", relayPin(again, 1).getText().toString());
    }

    /** The PIN field of the SIP settings' relay PIN row i (from 0). */
    static android.widget.EditText relayPin(app.admin2.SipSettingsFragment sip, int i) {
        return sip.relayPinsLayout.getChildAt(i).findViewById(R.id.fragment_admin_sip_settings_relay_pin_et);
    }

    /**
     * E15: the SIM row shows the LTE status (config.cgi?action=statuslte) in words; the right PIN unlocks the SIM and
     * the screen shows its new status; the PIN button then changes the SIM's PIN.
     */
    @Test
    public void showsTheSimStatusAndChangesThePin() throws Exception {
        standIn.config.put("timezone-support", "1");
        standIn.publicHeaders.put("firmware-version", "000131");
        standIn.sim.put("enabled", true);
        standIn.sim.put("imei", "356938035643809");
        standIn.sim.put("simStatus", "ready");
        standIn.sim.put("signalStrength", 70);
        standIn.sim.put("accessTechnology", "LTE");
        standIn.sim.put("registeredNetwork", "Carrier");
        standIn.sim.put("registrationStatus", "registered");
        standIn.sim.put("pinStatus", "simpin");
        standIn.sim.put("pinRemainder", 3);
        standIn.sim.put("pukRemainder", 10);
        AdminSettingsFragment hub = openHub();
        assertTrue(hub.simSettingsLink.isShown());
        tap(hub.simSettingsLink);
        await(() -> current() instanceof app.admin2.AdminSimSettingsFragment);
        app.admin2.AdminSimSettingsFragment sim = (app.admin2.AdminSimSettingsFragment) current();
        assertEquals("356938035643809", sim.imeiText.getText().toString());
        assertEquals("70%", sim.signalStrengthText.getText().toString());
        assertEquals(activity.getString(R.string.admin_sim_settings_sim_status_ready), sim.simStatusText.getText().toString());
        assertEquals(activity.getString(R.string.admin_sim_settings_registration_status_registered), sim.registrationStatusText.getText().toString());
        assertEquals(activity.getString(R.string.admin_sim_settings_enter_pin), sim.pinButton.getText().toString());
        tap(sim.pinButton);
        fields(org.robolectric.shadows.ShadowDialog.getLatestDialog()).get(0).setText("1234");
        confirmDialog();
        await(() -> activity.getString(R.string.admin_sim_settings_pin_status_ready).equals(sim.pinStatusText.getText().toString())
                && activity.getString(R.string.admin_sim_settings_change_pin).equals(sim.pinButton.getText().toString()));
        tap(sim.pinButton);
        List<android.widget.EditText> pins = fields(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        pins.get(0).setText("1234");
        pins.get(1).setText("4711");
        pins.get(2).setText("4711");
        confirmDialog();
        await(() -> "4711".equals(standIn.simPin));
    }

    /** E16: the whitelist row of a firewall device adds a rule, and the rule's screen removes it again (firewall.cgi). */
    @Test
    public void addsAndRemovesAFirewallRule() throws Exception {
        standIn.typeId = 17;
        AdminSettingsFragment hub = openHub();
        assertTrue(hub.firewallWhitelistLink.isShown());
        tap(hub.firewallWhitelistLink);
        app.admin2.CodeListFragment list = (app.admin2.CodeListFragment) current();
        tap(list.findViewById2(R.id.fragment_admin_favorites_add_btn));
        app.admin2.FirewallFragment rule = (app.admin2.FirewallFragment) current();
        rule.descriptionEdit.setText("Garage");
        rule.valueEdit.requestFocus();
        rule.valueEdit.setText("garage.example.org");
        tapSave();
        await(() -> standIn.firewallRules.size() == 1 && current() == list);
        org.json.JSONObject saved = standIn.firewallRules.values().iterator().next();
        assertEquals("garage.example.org", saved.getString("host"));
        assertEquals("Garage", net.digest.Encoding.decodeBase64Utf16(saved.getString("title")));
        assertEquals(1, list.adapter.getItemCount());
        // the rule's row opens it; its delete button removes it after asking
        androidx.recyclerview.widget.RecyclerView rows = (androidx.recyclerview.widget.RecyclerView) list.findViewById2(R.id.fragment_admin_favorites_rv);
        tapRow(rows, 0);
        app.admin2.FirewallFragment opened = (app.admin2.FirewallFragment) current();
        assertEquals("garage.example.org", opened.valueEdit.getText().toString());
        tap(opened.findViewById2(R.id.fragment_admin_firewall_whitelist_detail_delete_btn));
        confirmDialog();
        await(() -> standIn.firewallRules.isEmpty() && list.items.isEmpty());
    }

    /** E17: the image settings row changes the brightness (param.cgi) and the motion row the detection level (motion.cgi). */
    @Test
    public void savesImageAndMotionSettings() throws Exception {
        standIn.motionSensor = true;
        standIn.motion.put("enabled", "1");
        standIn.motion.put("motionblock(int)", "0");
        standIn.motion.put("motionlvl", "2");
        standIn.params.put("ImageSource.I0.Sensor.Brightness", "50");
        standIn.params.put("ImageSource.I0.Sensor.Contrast", "50");
        AdminSettingsFragment hub = openHub();
        assertTrue(hub.imageSettingsLink.isShown());
        assertTrue(hub.motionSettingsLink.isShown());
        tap(hub.imageSettingsLink);
        app.admin2.ImageSettingsFragment image = (app.admin2.ImageSettingsFragment) current();
        android.widget.SeekBar brightness = (android.widget.SeekBar) ((android.view.ViewGroup) image.findViewById2(R.id.fragment_admin_image_settings_brightness))
                .findViewById(R.id.menu_list_element_seek_bar);
        drag(brightness, 200);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        tap(hub.motionSettingsLink);
        app.admin2.CameraFragment motion = (app.admin2.CameraFragment) current();
        drag((android.widget.SeekBar) motion.findViewById2(R.id.fragment_admin_camera_level_sb), 4);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        hub.validateAndSave();
        await(() -> "200".equals(standIn.params.get("ImageSource.I0.Sensor.Brightness")) && "5".equals(standIn.motion.get("motionlvl")));
    }

    /** E17: the motion row's schedule button opens the motion schedule. */
    @Test
    public void opensTheMotionSchedule() throws Exception {
        standIn.motionSensor = true;
        standIn.motion.put("enabled", "1");
        standIn.motion.put("motionblock(int)", "0");
        standIn.motion.put("motionlvl", "2");
        AdminSettingsFragment hub = openHub();
        tap(hub.motionSettingsLink);
        app.admin2.CameraFragment motion = (app.admin2.CameraFragment) current();
        tap(motion.findViewById2(R.id.fragment_admin_camera_schedule_btn));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("on " + current(), current() instanceof app.admin2.AdminTimetableFragment && current().isResumed());
    }

    /**
     * E18: with cloud recording, the hub lists the cloud's schedules with the device's login, so the free switches can
     * be used; the pro row offers the trial that the cloud allows; granted
     * (/accountinfo/cloudrecording?requestdemo=true), the pro end date shows. The hub's save sends the switched
     * schedule to the cloud; at the next login the switch shows it, and it stays on when another switch is saved.
     * An unpaid device shows no cloud recording row.
     */
    @Test
    public void requestsACloudRecordingTrial() throws Exception {
        AdminSettingsFragment unpaid = openHub();
        assertFalse(unpaid.cloudFreeDoorbellSwitch.isShown() || unpaid.cloudProTrialLink.isShown());
        standIn.cloudPayedUntil = "2099-01-01";
        standIn.trialUntil = "2098-12-31";
        AdminSettingsFragment hub = openHub();
        assertTrue(hub.cloudFreeDoorbellSwitch.isEnabled());
        assertFalse(hub.cloudFreeDoorbellSwitch.isChecked());
        // a finger presses the switch while it clicks (the row takes only pressed changes)
        hub.cloudFreeDoorbellSwitch.setPressed(true);
        hub.cloudFreeDoorbellSwitch.performClick();
        hub.cloudFreeDoorbellSwitch.setPressed(false);
        assertTrue(hub.cloudProTrialLink.isShown());
        tap(hub.cloudProTrialLink);
        app.admin2.CloudRecordingProFragment pro = (app.admin2.CloudRecordingProFragment) current();
        assertTrue(pro.no_subscription_tv.isShown());
        tap(pro.findViewById2(R.id.fragment_admin_cloud_recording_pro_subscription_request_trial_btn));
        confirmDialog();
        await(() -> pro.value_valid_until_tv.isShown());
        assertEquals(java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG).format(
                new java.util.GregorianCalendar(2098, 11, 31).getTime()), pro.value_valid_until_tv.getText().toString());
        activity.onBackPressed();
        await(() -> !pro.isAdded() && hub.ownerMailField.getText().length() > 0);
        tapSave();
        // the hub sends every schedule; the doorbell's is the only active one
        await(() -> standIn.schedules.size() == hub.schedules.size());
        java.util.function.Supplier<List<String>> active = () -> standIn.schedules.values().stream().filter(s -> "1".equals(s.optString("active")))
                .map(s -> s.optString("eventtype")).collect(java.util.stream.Collectors.toList());
        assertEquals(List.of("ring"), active.get());
        AdminSettingsFragment again = openHub();
        assertTrue(again.cloudFreeDoorbellSwitch.isChecked());
        tap(again.findViewById2(R.id.admin1_connect_sddp_sw));
        tapSave();
        // the cloud has answered each of the hub's schedules
        await(() -> again.savedSchedules == again.schedules.size());
        assertEquals(List.of("ring"), active.get());
    }

    /**
     * E18: a trial that the cloud refuses (412) is shown as refused and grants nothing; the refusal tells the app that
     * no trial is left, so the next tap says so and asks the cloud nothing.
     */
    @Test
    public void aRefusedTrialIsShownAsRefused() throws Exception {
        standIn.cloudPayedUntil = "2099-01-01";
        standIn.trialUntil = "2098-12-31";
        AdminSettingsFragment hub = openHub();
        tap(hub.cloudProTrialLink);
        app.admin2.CloudRecordingProFragment pro = (app.admin2.CloudRecordingProFragment) current();
        // the trial is gone by the time it is asked for
        standIn.trialUntil = null;
        tap(pro.findViewById2(R.id.fragment_admin_cloud_recording_pro_subscription_request_trial_btn));
        confirmDialog();
        await(() -> HudManager.hud != null && HudManager.hud.isShowing() && HudManager.cancelable);
        assertEquals(activity.getString(R.string.err_save_retry), ((android.widget.TextView) HudManager.hud
                .findViewById(R.id.simplehud_message)).getText().toString());
        assertTrue(pro.no_subscription_tv.isShown());
        int asked = standIn.requests("/accountinfo/cloudrecording").size();
        tap(pro.findViewById2(R.id.fragment_admin_cloud_recording_pro_subscription_request_trial_btn));
        assertEquals(activity.getString(R.string.admin_configure_doorcom_cloudrecording_pro_trial_already_taken),
                ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                        .getText().toString());
        assertEquals(asked, standIn.requests("/accountinfo/cloudrecording").size());
    }

    /** E19: the module ports row lists the device's module ports. */
    @Test
    public void listsTheModulePorts() throws Exception {
        standIn.modulePorts.put("KEYPAD_MODULE", "KPD_1");
        AdminSettingsFragment hub = openHub();
        assertTrue(hub.modulePortsLink.isShown());
        tap(hub.modulePortsLink);
        android.widget.ListView list = (android.widget.ListView) ((app.admin2.ModulePortsFragment) current())
                .findViewById2(R.id.fragment_admin_module_ports_lv);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Port " + (((app.device2.ModulePort) hub.info.modulePorts.get(0)).portIndex + 1),
                ((android.widget.TextView) row.findViewById(R.id.listview_2line_element_header_tv)).getText().toString());
        assertEquals(activity.getString(R.string.module_ports_module_keypad) + " KPD_1",
                ((android.widget.TextView) row.findViewById(R.id.listview_2line_element_sidetitle_tv)).getText().toString());
    }

    /** E20: the firmware row checks /info/firmware and, confirmed, starts the update on the device. */
    @Test
    public void startsAFirmwareUpdate() throws Exception {
        standIn.latestFirmware = "999";
        AdminSettingsFragment hub = openHub();
        assertTrue(hub.firmwareUpdateLink.isShown());
        tap(hub.firmwareUpdateLink);
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        confirmDialog();
        await(() -> standIn.requests("/info/firmware").stream().anyMatch(r -> "update".equals(r.param("action"))));
        // started, the hub reloads the device's cloud recording state (a device without cloud recording here)
        await(() -> standIn.requests("/accountinfo/cloudrecording").size() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(activity.getString(R.string.admin_force_fw_update_started), ((android.widget.TextView) org.robolectric.shadows
                .ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** E21: a picked MP3 is resampled to 8 kHz, mu-law encoded and uploaded (customsound.cgi), then chosen as the button sound. */
    @Test
    public void uploadsACustomSound() throws Exception {
        standIn.doorbells = 1;
        java.io.File mp3 = java.io.File.createTempFile("sound", ".mp3");
        mp3.deleteOnExit();
        // one second of MPEG-1 layer III frames of silence: 128 kbit/s, 44.1 kHz, mono, 417 bytes each
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC0;
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(mp3)) {
            for (int i = 0; i < 38; i++) {
                out.write(frame);
            }
        }
        standIn.publicHeaders.put("firmware-version", "000131");
        AdminSettingsFragment hub = openHub();
        assertTrue(hub.buttonSoundRow.isShown());
        tap(hub.buttonSoundRow);
        android.app.Dialog sounds = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = SettingsTabTest.findList(sounds.getWindow().getDecorView());
        int custom = 2;
        assertEquals(activity.getString(R.string.upload_custom_sound), ((android.widget.TextView) list.getAdapter()
                .getView(custom, null, list).findViewById(R.id.ringtone_name)).getText().toString());
        list.getAdapter().getView(custom, null, list).performClick();
        // the downsampling warning, then the file picker
        confirmDialog();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(mp3)));
        ((androidx.appcompat.app.AlertDialog) sounds).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> standIn.customSound != null && "custom".equals(standIn.config.get("button-sound")));
        // silence, as mu-law bytes
        assertTrue(standIn.customSound.length > 0);
        for (byte b : standIn.customSound) {
            assertEquals(net.digest.MuLawTable.encodeTable[0], b);
        }
        await(() -> activity.getString(R.string.upload_custom_sound).equals(hub.buttonSoundSelection.getText().toString()));
    }

    /**
     * E23: the external intercom row opens the manufacturer list (welvevel.cgi); a listed model's setup pages come from
     * the web host (get_model_info), the ring test page asks the device (welvevel.cgi ringtest) and the last page saves
     * the choice on the device. The next admin login reads it from the account answer and shows it, with no chooser.
     */
    @Test
    public void choosesAnExternalIntercom() throws Exception {
        standIn.externalIntercom = true;
        org.json.JSONObject config = new org.json.JSONObject().put("audio-support", "1").put("video-support", "1")
                .put("motionsensor-support", "0").put("storeycall-support", "0");
        standIn.welveVelManufacturers = new org.json.JSONObject().put("acme", new org.json.JSONObject().put("title", "Acme")
                .put("models", new org.json.JSONObject()
                        .put("a100", new org.json.JSONObject().put("title", "A 100").put("config", config))
                        .put("notlistedmodel", new org.json.JSONObject().put("title", "Other").put("config", config))));
        AdminSettingsFragment hub = openHub();
        // the external intercom row (the hub also opens the list by itself while no model is chosen)
        tap(hub.welveVelLink);
        welvevel.ManufacturerFragment manufacturers = (welvevel.ManufacturerFragment) current();
        assertEquals(1, manufacturers.adapter.getCount());
        Thread.sleep(260);
        manufacturers.manufacturerList.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        welvevel.ModelFragment models = (welvevel.ModelFragment) current();
        int listed = -1;
        for (int i = 0; i < models.adapter.getCount(); i++) {
            if ("a100".equals(((de.solnotia.intercomlib.models.admin.DeviceModel) models.adapter.getItem(i)).modelId)) {
                listed = i;
            }
        }
        Thread.sleep(260);
        models.modelList.performItemClick(null, listed, 0);
        welvevel.WelveVelSliderFragment slider = awaitScreen(welvevel.WelveVelSliderFragment.class);
        assertEquals(2, slider.pageCount);
        tap(slider.nextButton);
        assertEquals(activity.getString(R.string.common_save), slider.nextButton.getText().toString());
        tap(slider.nextButton);
        await(() -> "a100".equals(standIn.welveVelModel));
        assertEquals("acme", standIn.welveVelManufacturer);
        assertTrue(standIn.requests("welvevel.cgi").stream().anyMatch(r -> "ringtest".equals(r.param("action"))));
        AdminSettingsFragment again = openHub();
        await(() -> "A 100".equals(again.intercomTypeText.getText().toString()));
        assertEquals("Acme", again.manufacturerText.getText().toString());
        assertEquals(again, screen());
    }

    /** E24: the Qivicon row removes the link; saved, the device forgets it, and the hub opened again shows no row. */
    @Test
    public void removesTheQiviconLink() throws Exception {
        standIn.config.put("qivicon-base", "QB123");
        AdminSettingsFragment hub = openHub();
        assertTrue(hub.qiviconLink.isShown());
        tap(hub.qiviconLink);
        confirmDialog();
        assertFalse(hub.qiviconLink.isShown());
        hub.validateAndSave();
        await(() -> standIn.config.get("qivicon-base").trim().isEmpty());
        assertFalse(openHub().qiviconLink.isShown());
    }
}
