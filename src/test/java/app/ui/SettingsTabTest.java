package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowDialog;

import app.admin.BaseFragment;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.dialog.HudManager;
import app.model.IntercomRegistry;
import de.solnotia.intercomlib.activities.MainContainerActivity;
import standin.IntercomStandIn;

/** Jobs D1-D14: the settings tab (tab 2) of MainContainerActivity and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest extends StationTestBase {
    static final String USER = "abc123user";
    static final String ADMIN = "abc1230000";
    static final String PASSWORD = "secret";

    MainContainerActivity activity;

    public SettingsTabTest() {
        super(USER, PASSWORD);
    }

    @Before
    public void addAdmin() {
        standIn.users.add(new IntercomStandIn.User(ADMIN, PASSWORD));
    }

    /** Starts the app's main activity and taps the settings tab button, as the user does. */
    SettingsFragment openSettings() throws Exception {
        activity = start(null).get();
        tap(activity.findViewById(R.id.activity_main_container_menu_settings));
        return (SettingsFragment) MainContainerActivity.tabFragments.get(2);
    }

    /** D1: the app preference switches are saved in the app's preferences file. */
    @Test
    public void preferenceSwitchesAreSaved() throws Exception {
        SettingsFragment settings = openSettings();
        assertTrue(settings.isVisible());
        // the BLE devices row, which the tab always hides, hides what it holds with it
        assertFalse(settings.bleDevicesLayout.getChildAt(0).isShown());
        android.content.SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), 0);
        Switch lanOnly = (Switch) settings.findViewById2(R.id.settings1_lanonly_sw);
        lanOnly.performClick();
        assertTrue(prefs.getBoolean("lanonly", false));
        // switching LAN-only on explains it, as does its info icon, with the setting's name filled in
        String lanOnlyInfo = activity.getString(R.string.settings_lanonly_info, activity.getString(R.string.settings_lanonly));
        assertEquals(lanOnlyInfo, ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        settings.lanOnlyInfoImage.performClick();
        idle();
        assertEquals(lanOnlyInfo, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessageLayout)).getText().toString());
        settings.handsfreeSwitch.performClick();
        assertFalse(prefs.getBoolean("handsfreeEnabled", true));
        // push-to-talk goes off with hands-free
        assertFalse(settings.push2TalkSwitch.isChecked());
        assertFalse(prefs.getBoolean("push2talk", true));
    }

    static BaseFragment current() {
        return MainContainerActivity.currentFragment;
    }

    /** D3: adding an account logs in at the standIn with the entered user and saves it in the registry. */
    @Test
    public void addAccountFetchesUserAndSavesIt() throws Exception {
        standIn.appLicensedUntil = "2099-12-31";
        enterAccount(USER, PASSWORD);
        // the screen closes once the account is saved
        await(() -> IntercomRegistry.getInstance().getDeviceCount() > 0 && !(current() instanceof DeviceSettingsFragment));
        assertFalse(standIn.requests("getuser.cgi").isEmpty());
        assertEquals(USER, standIn.requests("getuser.cgi").get(0).param("u"));
        IntercomInfo saved = IntercomRegistry.getInstance().getDeviceList(false).get(0);
        assertTrue(saved.isLicensed());
        assertEquals(USER, ((IntercomDevice) saved.devices.get(0)).deviceId);
    }

    /** D3, licence gate: an account whose app licence has run out is not saved and the licence message is shown. */
    @Test
    public void expiredAppLicenceRefusesTheAccount() throws Exception {
        standIn.appLicensedUntil = "2000-01-01";
        enterAccount(USER, PASSWORD);
        String licence = activity.getString(R.string.common_app_licence_not_valid);
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(android.R.id.message) != null
                && licence.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())));
        assertFalse(standIn.requests("getuser.cgi").isEmpty());
        assertEquals(0, IntercomRegistry.getInstance().getDeviceCount());
    }

    /**
     * D3: the added account holds what the device reports of itself (getuser.cgi), and a reload from the saved account keeps it;
     * its default relay (B4) is the first the user may open.
     */
    @Test
    public void addedAccountHoldsTheDeviceFactsAcrossAReload() throws Exception {
        standIn.appLicensedUntil = "2099-12-31";
        standIn.doorbells = 2;
        standIn.relays.put("outputtriggertimes", "5000,3000");
        standIn.relays.put("outputnames", net.digest.Encoding.base64EncodeUtf16("Door") + "," + net.digest.Encoding.base64EncodeUtf16("Gate"));
        standIn.modulePorts.put("KEYPAD_MODULE", "KPD_1");
        standIn.modulePorts.put("BLE_MODULE", "BLE_1");
        standIn.sipAccount.put("sipuser", "701");
        standIn.sipAccount.put("sipdomain", "sip.example");
        standIn.cloudPayedUntil = "2099-12-31";
        // the admin forbade this user the door and allowed the gate
        standIn.findUser(USER).relays = "1|0,2|1";
        enterAccount(USER, PASSWORD);
        await(() -> IntercomRegistry.getInstance().getDeviceCount() > 0 && !(current() instanceof DeviceSettingsFragment));
        assertDeviceFacts(IntercomRegistry.getInstance().getDeviceList(false).get(0));
        // the app starts again from the saved accounts
        IntercomRegistry.instance = null;
        IntercomRegistry.getInstance().loadState(activity);
        assertDeviceFacts(IntercomRegistry.getInstance().getDeviceList(false).get(0));
    }

    static void assertDeviceFacts(IntercomInfo info) {
        assertEquals(app.device.Version.parse("000112"), info.getFirmwareVersion());
        assertEquals(2, info.numDoorbells);
        assertEquals(2, info.relayElements.size());
        assertEquals("Gate", ((de.solnotia.intercomlib.models.admin.RelayModel) info.relayElements.get(1)).getRealName());
        assertEquals(3, ((de.solnotia.intercomlib.models.admin.RelayModel) info.relayElements.get(1)).getDuration());
        assertTrue(info.hasKeypadModule());
        assertTrue(info.getModules(6).get(0) instanceof app.device2.BleModule);
        assertTrue(info.isSip);
        assertEquals("701", info.sipUser);
        assertEquals("sip.example", info.sipDomain);
        assertTrue(info.hasCloudRecording());
        assertTrue(info.isAllowed((de.solnotia.intercomlib.models.admin.RelayModel) info.relayElements.get(1), (IntercomDevice) info.devices.get(0)));
        assertEquals("Gate", ((IntercomDevice) info.devices.get(0)).state.relay.getName());
    }

    /** Taps "add device" on the settings tab, types the login and taps save. */
    DeviceSettingsFragment enterAccount(String user, String password) throws Exception {
        SettingsFragment settings = openSettings();
        tap(settings.addDeviceText);
        DeviceSettingsFragment add = (DeviceSettingsFragment) current();
        add.usernameField.setText(user);
        add.passwordField.setText(password);
        add.findViewById2(R.id.save).performClick();
        return add;
    }

    /** D3-D8: tapping a saved device's row opens its settings, its notification rows filled in. */
    @Test
    public void savedDeviceRowOpensItsSettings() throws Exception {
        DeviceSettingsFragment device = openSavedDevice();
        assertEquals(USER, device.usernameField.getText().toString());
        assertEquals(activity.getString(R.string.cfg_lbl_bell), device.doorbellHeader.getText().toString());
        // D5 (the account's SIP and phone rows) and D7 (the internet subscription check) belong to the
        // white-label, reseller and indoor-station brands; this build's brand does not show them
        assertEquals(android.view.View.GONE, device.sipSettingsContainer.getVisibility());
        assertEquals(android.view.View.GONE, device.internetCheckContainer.getVisibility());
    }

    /** D3: a device that reports its address beside its network mode shows the mode on its settings. */
    @Test
    public void savedDeviceShowsItsNetworkMode() throws Exception {
        standIn.config.put("network-ip", "192.168.1.20");
        standIn.config.put("network-mode", "WLAN");
        DeviceSettingsFragment device = openSavedDevice();
        String expected = activity.getString(R.string.network, activity.getString(R.string.wlan));
        await(() -> expected.equals(device.networkStatusText.getText().toString()));
    }

    /** Adds the account as a user does, then taps its row in the settings tab's device list. */
    DeviceSettingsFragment openSavedDevice() throws Exception {
        standIn.appLicensedUntil = "2099-12-31";
        enterAccount(USER, PASSWORD);
        await(() -> IntercomRegistry.getInstance().getDeviceCount() > 0 && !(current() instanceof DeviceSettingsFragment));
        SettingsFragment settings = (SettingsFragment) MainContainerActivity.tabFragments.get(2);
        android.view.View row = settings.deviceList.findViewById(R.id.swipe_to_delete_element_foreground_rl);
        Thread.sleep(260);
        long t = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        return (DeviceSettingsFragment) current();
    }

    /** The saved account's device as the registry holds it. */
    static IntercomDevice savedDevice() {
        return (IntercomDevice) IntercomRegistry.getInstance().getDeviceList(false).get(0).devices.get(0);
    }

    /** D3: editing a saved device's name and saving with the title bar's save action refreshes it from the device and keeps the name. */
    @Test
    public void editedDeviceNameIsSaved() throws Exception {
        DeviceSettingsFragment device = openSavedDevice();
        int logins = standIn.requests("getuser.cgi").size();
        device.nameField.setText("Front door");
        device.actionBox.performClick();
        await(() -> !(current() instanceof DeviceSettingsFragment));
        assertTrue(standIn.requests("getuser.cgi").size() > logins);
        assertEquals("Front door", savedDevice().localName);
    }

    /** D3: the remove button asks first; yes removes the account from the registry and the list. */
    @Test
    public void removeButtonRemovesTheAccount() throws Exception {
        DeviceSettingsFragment device = openSavedDevice();
        tap(device.removeButton);
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, IntercomRegistry.getInstance().getDeviceCount());
        assertTrue(current() instanceof SettingsFragment);
    }

    /** D4: the doorbell row's editor picks another ringtone; saved, the push registration carries it. */
    @Test
    public void doorbellRingtoneIsSavedAndRegistered() throws Exception {
        standIn.doorbells = 1;
        DeviceSettingsFragment device = openSavedDevice();
        tap(device.doorbellContainer);
        settings.PushNotificationFragment push = (settings.PushNotificationFragment) current();
        assertTrue(push.enableSwitch.isChecked());
        tap(push.chooserLayout);
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        String[] names = activity.getResources().getStringArray(R.array.ringtone_names);
        // the list is the dialog's view; tap the third ringtone and confirm
        android.widget.ListView list = findList(picker.getWindow().getDecorView());
        list.getAdapter().getView(2, null, list).performClick();
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(names[2], push.chooserText.getText().toString());
        activity.onBackPressed();
        idle();
        assertEquals(names[2], device.doorbellLinkText.getText().toString());
        int stores = standIn.requests("/intercom/info").size();
        device.actionBox.performClick();
        // saved, the station's push is stored again at the standIn with the ringtone's name there
        await(() -> !(current() instanceof DeviceSettingsFragment) && standIn.requests("/intercom/info").size() > stores);
        assertEquals(names[2], savedDevice().ringtone);
        String db = activity.getResources().getStringArray(R.array.ringtone_db)[2];
        assertEquals(db, standIn.requests("/intercom/info").get(stores).param("ringtone"));
    }

    /**
     * D6: with two relays on the device (the user has no relay permissions of its own), the main relay row picks the second, and the
     * relay password row protects it with a password typed twice; both are saved with the device.
     */
    @Test
    public void mainRelayAndRelayPasswordAreSaved() throws Exception {
        standIn.relays.put("outputtriggertimes", "5000,3000");
        standIn.relays.put("outputnames", net.digest.Encoding.base64EncodeUtf16("Door") + "," + net.digest.Encoding.base64EncodeUtf16("Gate"));
        DeviceSettingsFragment device = openSavedDevice();
        tap(device.mainRelayContainer);
        app.admin.DoorbellChooserFragment chooser = (app.admin.DoorbellChooserFragment) current();
        android.view.View gate = chooser.adapter.getView(1, null, null);
        gate.findViewById(R.id.listview_chooser_element_rl).performClick();
        activity.onBackPressed();
        idle();
        assertEquals("Gate", device.mainRelayText.getText().toString());
        protectRelayWithPassword(device, 1, "4711");
        IntercomInfo saved = IntercomRegistry.getInstance().getDeviceList(false).get(0);
        assertEquals("Gate", savedDevice().state.relay.getName());
        de.solnotia.intercomlib.models.admin.RelayModel gateRelay = (de.solnotia.intercomlib.models.admin.RelayModel) saved.relayElements.get(1);
        assertTrue(gateRelay.isSecurityEnabled());
        assertEquals("4711", gateRelay.getPassword());
    }

    /** The relay password row: the given relay is protected with a password typed twice, and the device's settings are saved. */
    void protectRelayWithPassword(DeviceSettingsFragment device, int relay, String password) throws Exception {
        tap(device.relayPasswordLink);
        android.view.ViewGroup entries = (android.view.ViewGroup) current().findViewById2(R.id.fragment_settings_security_container_ll);
        Switch protect = entries.getChildAt(relay).findViewById(R.id.settings_security_enable_sw);
        protect.setPressed(true);
        protect.performClick();
        idle();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.view.ViewGroup fields = (android.view.ViewGroup) ask.getCurrentFocus().getParent();
        ((android.widget.EditText) fields.getChildAt(0)).setText(password);
        ((android.widget.EditText) fields.getChildAt(1)).setText(password);
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity.onBackPressed();
        idle();
        device.actionBox.performClick();
        await(() -> !(current() instanceof DeviceSettingsFragment));
    }

    /** D6: a relay password with a comma is kept whole when the app starts again, and the next relay gets no part of it. */
    @Test
    public void relayPasswordWithACommaIsKeptWhole() throws Exception {
        standIn.relays.put("outputtriggertimes", "5000,3000");
        DeviceSettingsFragment device = openSavedDevice();
        protectRelayWithPassword(device, 0, "47,11");
        // the app starts again from the saved account
        IntercomRegistry.instance = null;
        IntercomRegistry.getInstance().loadState(activity);
        java.util.List<?> relays = IntercomRegistry.getInstance().getDeviceList(false).get(0).relayElements;
        assertEquals("47,11", ((de.solnotia.intercomlib.models.admin.RelayModel) relays.get(0)).getPassword());
        assertEquals(null, ((de.solnotia.intercomlib.models.admin.RelayModel) relays.get(1)).getPassword());
    }

    /**
     * D8: the smartlock row lists the locks and an "add" row; a custom lock gets a name and its URL, is
     * switched on and, with the device's settings saved, stays with the device.
     */
    @Test
    public void customSmartlockIsAddedAndSaved() throws Exception {
        DeviceSettingsFragment device = openSavedDevice();
        tap(device.smartLocksContainer);
        app.admin.SmartlocksFragment locks = (app.admin.SmartlocksFragment) current();
        android.widget.ListAdapter rows = locks.listView.getAdapter();
        tap(rows.getView(rows.getCount() - 1, null, locks.listView));
        app.admin2.AdminFavoriteDetailFragment detail = (app.admin2.AdminFavoriteDetailFragment) current();
        detail.titleInput.setText("Garage");
        String url = "http://127.0.0.1:" + IntercomStandIn.DEFAULT_PORT + "/garage/open";
        detail.valueInput.setText(url);
        detail.actionBox.performClick();
        idle();
        assertTrue(current() instanceof app.admin.SmartlocksFragment);
        activity.onBackPressed();
        idle();
        assertEquals("Garage", device.smartLockText.getText().toString());
        device.actionBox.performClick();
        await(() -> !(current() instanceof DeviceSettingsFragment));
        de.solnotia.intercomlib.models.smartlocks.CustomSmartlock saved = null;
        for (Object lock : savedDevice().smartlocks) {
            saved = lock instanceof de.solnotia.intercomlib.models.smartlocks.CustomSmartlock
                    ? (de.solnotia.intercomlib.models.smartlocks.CustomSmartlock) lock : saved;
        }
        assertEquals(url, saved.url);
        assertTrue(saved.enabled);
    }

    /**
     * D8: the web API smartlock logs in at the intercom cloud in the browser, whose redirect the app link brings back: a
     * wrong code is refused with the app's message; the right one lists the account's locks at the maker, the one chosen
     * (of two named alike) is saved with the device and, after a restart, the live tab's open picker opens it there.
     */
    @Test
    public void webApiSmartlockLogsInAndOpensFromTheLivePicker() throws Exception {
        standIn.relays.put("outputtriggertimes", "5000");
        standIn.relays.put("outputnames", net.digest.Encoding.base64EncodeUtf16("Door"));
        standIn.webLocks.put("11", new org.json.JSONObject("{smartlockId: '11', name: 'Garage', state: 'locked'}"));
        standIn.webLocks.put("12", new org.json.JSONObject("{smartlockId: '12', name: 'Garage', state: 'locked'}"));
        DeviceSettingsFragment device = openSavedDevice();
        tap(device.smartLocksContainer);
        org.json.JSONObject wrong = new org.json.JSONObject(logInInTheBrowser());
        wrong.getJSONObject("authData").put("code", "wrong");
        redirectToTheApp(wrong.toString());
        String refused = activity.getString(R.string.data_connection_failed_message);
        await(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null && refused.equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        redirectToTheApp(logInInTheBrowser());
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_fragment) != null);
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        android.widget.ListView lockList = picker.findViewById(R.id.dialog_list_fragment);
        assertEquals(2, lockList.getAdapter().getCount());
        lockList.getAdapter().getView(1, null, lockList).findViewById(R.id.singleChoiceItem).performClick();
        ((androidx.appcompat.app.AlertDialog) picker).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // the chosen lock closes the list
        assertTrue(current() instanceof DeviceSettingsFragment);
        assertEquals("Web API smartlock", device.smartLockText.getText().toString());
        device.actionBox.performClick();
        await(() -> !(current() instanceof DeviceSettingsFragment));
        // the app starts again from the saved account; the live tab's open button lists the lock
        IntercomRegistry.instance = null;
        IntercomRegistry.getInstance().loadState(activity);
        openTab(0);
        LiveViewFragment live = (LiveViewFragment) MainContainerActivity.tabFragments.get(0);
        await(() -> live.session != null);
        tap(live.getView().findViewById(R.id.open1));
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        android.widget.ListView open = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Door, Web API smartlock", open.getAdapter().getItem(0) + ", " + open.getAdapter().getItem(1));
        open.performItemClick(null, 1, 1);
        await(() -> "opened".equals(standIn.webLocks.get("12").optString("state")));
        assertEquals("locked", standIn.webLocks.get("11").optString("state"));
    }

    /** Ticks the web API smartlock in the smartlock list; the browser opens the app's login page, which hands out a code. */
    private String logInInTheBrowser() throws Exception {
        app.admin.SmartlocksFragment locks = (app.admin.SmartlocksFragment) current();
        tap(locks.listView.getAdapter().getView(0, null, locks.listView));
        // the browser: another screen that the app started meanwhile is passed over
        Intent[] browser = new Intent[1];
        await(() -> (browser[0] = shadowOf(activity).getNextStartedActivity()) != null && browser[0].getData() != null);
        java.net.URL page = new java.net.URL(browser[0].getDataString());
        try (java.io.InputStream in = page.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The browser's redirect at the end of the login: the app link with the login's data. */
    private void redirectToTheApp(String authData) {
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("fenbevik://smartlock/authdata/" + android.net.Uri.encode(authData)))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        idle();
    }

    static android.widget.ListView findList(android.view.View v) {
        if (v instanceof android.widget.ListView) {
            return (android.widget.ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** The admin row of the settings tab, then the admin login with the device's admin credentials. */
    private void logInAsAdmin() throws Exception {
        SettingsFragment settings = openSettings();
        tap(settings.adminLayout);
        AdminLoginFragment login = (AdminLoginFragment) current();
        login.usernameEdit.setText(ADMIN);
        login.passwordEdit.setText(PASSWORD);
        tap(login.continueButton);
    }

    /** The admin login list: swiping away a saved login other than the remembered one keeps the remembered credentials. */
    @Test
    public void deletingAnotherAdminLoginKeepsTheRememberedOne() throws Exception {
        app.util.FenbevikUtils.saveAdminLogins(context, new java.util.ArrayList<>(java.util.Arrays.asList(
                new app.device.NewsItem(ADMIN, PASSWORD, 2), new app.device.NewsItem("xyz9870000", PASSWORD, 1))));
        android.content.SharedPreferences remembered = context.getSharedPreferences("AdminLoginCredentials", 0);
        remembered.edit().putString("adminUserName", ADMIN).putString("adminUserPassword", PASSWORD).putBoolean("rememberAdminLogin", true).commit();
        SettingsFragment settings = openSettings();
        tap(settings.adminLayout);
        AdminLoginFragment login = (AdminLoginFragment) current();
        assertEquals(2, login.adapter.getItemCount());
        // the swiped row's countdown ends in the adapter's removal
        login.adapter.removeItem(login.savedLogins.indexOf(new app.device.NewsItem("xyz9870000", "", 0)));
        idle();
        assertEquals(1, login.adapter.getItemCount());
        assertEquals(ADMIN, remembered.getString("adminUserName", ""));
    }

    /**
     * The admin login list (on a phone tall enough to show it): tapping a saved login whose name holds a space, its
     * password wrong, shows the wrong-password dialog.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void savedAdminLoginWithASpaceAndAWrongPasswordIsRefused() throws Exception {
        standIn.users.add(new IntercomStandIn.User("gabcd0000", PASSWORD));
        app.util.FenbevikUtils.saveAdminLogins(context, new java.util.ArrayList<>(java.util.Arrays.asList(
                new app.device.NewsItem("gabcd 0000", "wrong", 1))));
        SettingsFragment settings = openSettings();
        tap(settings.adminLayout);
        AdminLoginFragment login = (AdminLoginFragment) current();
        android.view.View row = login.loginList.findViewById(R.id.swipe_to_delete_element_foreground_rl);
        Thread.sleep(260);
        long t = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        String wrong = activity.getString(R.string.common_wrong_admin_password_detailed);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && wrong.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
    }

    /** The admin login with "remember" on lists the login when its screen is opened again, the password's colon intact. */
    @Test
    public void rememberedAdminLoginKeepsAPasswordWithAColon() throws Exception {
        standIn.findUser(ADMIN).password = "se:cret";
        SettingsFragment settings = openSettings();
        tap(settings.adminLayout);
        AdminLoginFragment login = (AdminLoginFragment) current();
        tap(login.rememberSwitch);
        login.usernameEdit.setText(ADMIN);
        login.passwordEdit.setText("se:cret");
        tap(login.continueButton);
        await(() -> current() instanceof AdminSettingsFragment);
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        idle();
        tap(((SettingsFragment) current()).adminLayout);
        AdminLoginFragment again = (AdminLoginFragment) current();
        assertEquals(1, again.adapter.getItemCount());
        assertEquals("se:cret", ((app.device.NewsItem) again.savedLogins.get(0)).title);
    }

    /**
     * D14: the admin login (userconfig.cgi list) brings the device's facts to the hub, and the hub's save
     * leaves the motion sensor as the device reported it instead of sending pirinterval=-1.
     */
    @Test
    public void adminHubGetsTheDeviceFactsAndKeepsMotionOn() throws Exception {
        standIn.relays.put("outputtriggertimes", "5000");
        standIn.trialUntil = "2099-12-31";
        standIn.motionSensor = true;
        standIn.motion.put("enabled", "1");
        standIn.motion.put("motionblock(int)", "3");
        standIn.config.put("pirrelaxationtime", "10");
        standIn.config.put("pirtriggertime", "0");
        standIn.config.put("owner-email", "owner@example.com");
        standIn.config.put("archive-privacy", "");
        logInAsAdmin();
        await(() -> current() instanceof AdminSettingsFragment && ((AdminSettingsFragment) current()).viewsBound);
        AdminSettingsFragment hub = (AdminSettingsFragment) current();
        assertTrue(hub.info.getFirmwareVersion().hasFeature(112));
        assertEquals(1, hub.info.relayElements.size());
        // no subscription yet, a trial left: the trial offer (E18) is made
        assertTrue(!hub.info.cloudRecordingValid && hub.info.cloudRecordingDemoAllowed);
        hub.validateAndSave();
        await(() -> standIn.requests("motion.cgi").stream().anyMatch(r -> "update".equals(r.param("action"))));
        assertFalse(standIn.requests("motion.cgi").stream().anyMatch(r -> "-1".equals(r.param("pirinterval"))));
        assertEquals("1", standIn.motion.get("enabled"));
    }

    /**
     * D11: a device on the LAN (LAN-only mode, its static address this machine) is listed; confirmed, the reset
     * starts, and the e-mail that the credentials document goes to is entered and sent with the reset.
     */
    @Test
    public void factoryResetOfALanDevice() throws Exception {
        // the device's name gives its MAC (FenbevikUtils.nameToMac); "gabcde" is one of the maker's (1CCAE3...)
        standIn.appLicensedUntil = "2099-12-31";
        standIn.users.add(new IntercomStandIn.User("gabcde1", PASSWORD));
        standIn.publicHeaders.put("device-type", "FenbeVik D2101V");
        enterAccount("gabcde1@0", PASSWORD);
        await(() -> IntercomRegistry.getInstance().getDeviceCount() > 0 && !(current() instanceof DeviceSettingsFragment));
        SettingsFragment settings = (SettingsFragment) current();
        tap(settings.findViewById2(R.id.settings1_lanonly_sw));
        tap(settings.furtherFactoryResetLayout);
        app.settings.factoryreset.DeviceListFragment list = (app.settings.factoryreset.DeviceListFragment) current();
        await(() -> list.adapter != null && list.adapter.getCount() == 1
                && ((app.device.DeviceListItem) list.adapter.getItem(0)).version != null);
        assertEquals("gabcde", ((app.device.DeviceListItem) list.adapter.getItem(0)).title);
        Thread.sleep(260);
        list.deviceList.performItemClick(null, 0, 0);
        idle();
        tap(current().findViewById2(R.id.fragment_settings_factory_reset_prceed_continue_btn));
        await(() -> current() instanceof app.settings.factoryreset.FactoryResetFinishFragment);
        app.settings.factoryreset.FactoryResetFinishFragment finish = (app.settings.factoryreset.FactoryResetFinishFragment) current();
        // the device knows no owner's address, so the screen asks for one
        finish.emailField.setText("owner@example.org");
        tap(finish.findViewById2(R.id.fragment_settings_factory_reset_finish_btn));
        await(() -> !standIn.factoryResets.isEmpty());
        assertEquals("owner@example.org", standIn.factoryResets.get(0).get("mail"));
        String done = activity.getString(R.string.reset_factory_reset_success);
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(android.R.id.message) != null
                && done.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())));
        // the way back ends on the settings tab
        assertTrue(current() instanceof SettingsFragment);
    }

    /** D10: the manual row opens the manual's address in the browser. */
    @Test
    public void manualOpensInBrowser() throws Exception {
        SettingsFragment settings = openSettings();
        settings.furtherManualLayout.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getData().toString().startsWith("http"));
        assertTrue(intent.getData().toString().endsWith(activity.getString(R.string.url_manual)));
    }

    /** D12: info row, then imprint, open-source licences and the privacy policy in the browser. */
    @Test
    public void infoLeadsToImprintLicencesAndPrivacy() throws Exception {
        SettingsFragment settings = openSettings();
        tap(settings.furtherInfoLayout);
        InfoFragment info = (InfoFragment) current();
        tap(info.findViewById2(R.id.info_impressum_button));
        assertTrue(current() instanceof ImprintFragment);
        activity.onBackPressed();
        tap(info.findViewById2(R.id.info_oss_licences_button));
        assertTrue(current() instanceof settings.OssLicencesFragment);
        activity.onBackPressed();
        info.findViewById2(R.id.info_privacy_policy_button).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * D13: info, feedback, yes to the speed test and to its data use: the station's download from the standIn
     * and its two video streams are timed (10 s each), then the support mail carries the results.
     */
    @Test
    public void speedTestMailsTheStationsResults() throws Exception {
        standIn.appLicensedUntil = "2099-12-31";
        enterAccount(USER, PASSWORD);
        await(() -> IntercomRegistry.getInstance().getDeviceCount() > 0 && !(current() instanceof DeviceSettingsFragment));
        tap(((SettingsFragment) current()).furtherInfoLayout);
        tap(current().findViewById2(R.id.info_feedback_button));
        tap(current().findViewById2(R.id.feedback_mail_button));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(HudManager.hud.isShowing());
        Intent[] chooser = new Intent[1];
        await(45000, () -> {
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
                chooser[0] = Intent.ACTION_CHOOSER.equals(i.getAction()) ? i : chooser[0];
            }
            return chooser[0] != null;
        });
        assertFalse(HudManager.hud != null && HudManager.hud.isShowing());
        assertEquals(1, standIn.requests("/speedtest/5miobytes.db").size());
        assertFalse(standIn.requests("/axis-cgi/mjpg/video.cgi").isEmpty());
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // the station's line: its id, then download, stream and time figures in brackets, the streams read while running
        String report = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report, report.matches("(?s).*Device added: " + USER + ".*\\[[1-9]\\d*,[1-9]\\d*,[1-9]\\d*,\\d+\\].*"));
    }

    /** D13: the technical feedback mail attaches the log as a content link that the mail app may read. */
    @Test
    public void technicalFeedbackAttachesTheLogAsContent() throws Exception {
        // FileProvider keeps the folders of the first test that used it; this test's folders are new
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        SettingsFragment settings = openSettings();
        tap(settings.furtherInfoLayout);
        tap(current().findViewById2(R.id.info_feedback_button));
        tap(current().findViewById2(R.id.feedback_tech_mail_button));
        Intent[] chooser = new Intent[1];
        await(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", log.getScheme());
    }

    /**
     * D9: Wi-Fi row, a model, its six guide pages, the device's login (an admin, over the network the phone
     * is on), the device's scan listed, a network and its password: the device is told to join it.
     */
    @Test
    public void wifiSetupSendsTheChosenNetwork() throws Exception {
        standIn.autoReconnect = true;
        standIn.wlans.add(new org.json.JSONObject("{\"SSID\":\"home\",\"Quality\":\"70\",\"Encryption\":\"on\"}"));
        SettingsFragment settings = openSettings();
        tap(settings.furtherWifiLayout);
        app.admin.ListSelectionFragment models = (app.admin.ListSelectionFragment) current();
        Thread.sleep(260);
        models.listView.performItemClick(null, 0, 0);
        idle();
        WlanGuideFragment guide = (WlanGuideFragment) current();
        for (int page = 0; page < 6; page++) {
            tap(SupportVideoFragment.instances.get(guide.pager.getCurrentItem()).nextGuideButton);
        }
        AdminLoginFragment login = (AdminLoginFragment) current();
        assertEquals(UserRole.WIFI, login.connectionType);
        login.usernameEdit.setText(ADMIN);
        login.passwordEdit.setText(PASSWORD);
        tap(login.continueButton);
        await(15000, () -> current() instanceof WlanListActivity);
        WlanListActivity wifi = (WlanListActivity) current();
        Thread.sleep(260);
        wifi.wlanListView.performItemClick(null, 0, 0);
        idle();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) ask.getCurrentFocus()).setText("wifi-secret");
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> standIn.wlan != null && current() instanceof app.admin.TextWithButtonFragment);
        assertEquals("home", standIn.wlan.getString("ssid"));
        assertEquals("wifi-secret", standIn.wlan.getString("passphrase"));
    }

    /** D9: the QR button's scan of a listed network's Wi-Fi code sends that network with the code's password. */
    @Test
    public void wifiQrCodeSendsItsNetwork() throws Exception {
        standIn.wlans.add(new org.json.JSONObject("{\"SSID\":\"home\",\"Quality\":\"70\",\"Encryption\":\"on\"}"));
        WlanListActivity wifi = openWlanList();
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        tap(wifi.findViewById2(R.id.wifi_list_qrButton));
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, android.app.Activity.RESULT_OK,
                new Intent().putExtra("data", "WIFI:S:home;T:WPA;P:qr-secret;;"));
        await(() -> standIn.wlan != null && current() instanceof app.admin.TextWithButtonFragment);
        assertEquals("home", standIn.wlan.getString("ssid"));
        assertEquals("qr-secret", standIn.wlan.getString("passphrase"));
    }

    /** The device's Wi-Fi list as the connect thread posts it once the device's scan has answered. */
    WlanListActivity openWlanList() throws Exception {
        SettingsFragment settings = openSettings();
        tap(settings.adminLayout);
        AdminLoginFragment login = (AdminLoginFragment) current();
        org.json.JSONObject scan = new org.json.JSONObject(
                "{\"Wlan\":[{\"SSID\":\"home\",\"Quality\":\"70\",\"Encryption\":\"on\"}]}");
        Thread.sleep(260);
        new WifiSettingsRunnable(new DeviceConnectThread(login, ADMIN, PASSWORD, true), scan, null, -1, null).run();
        idle();
        return (WlanListActivity) current();
    }

}
