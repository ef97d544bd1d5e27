package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.admin.BaseFragment;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.model.IntercomRegistry;
import de.solnotia.intercomlib.activities.MainContainerActivity;
import standin.IntercomStandIn;

/** Jobs D1-D14: the settings tab (tab 2) of MainContainerActivity and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    static final String USER = "abc123user";
    static final String ADMIN = "abc1230000";
    static final String PASSWORD = "secret";

    IntercomStandIn cloud;
    MainContainerActivity activity;
    org.robolectric.android.controller.ActivityController<MainContainerActivity> controller;

    @Before
    public void start() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // a real build's google-services setup starts Firebase; the live tab asks it for the push token
        if (com.google.firebase.FirebaseApp.getApps(app).isEmpty()) {
            com.google.firebase.FirebaseApp.initializeApp(app);
        }
        // the app's singletons outlive a test's application: start as a fresh process does
        MainContainerActivity.tabFragments = null;
        MainContainerActivity.selectedTab = -1;
        IntercomRegistry.instance = null;
        de.solnotia.intercomlib.app.IntercomApp.sessionActive = false;
        // other test runs on this machine may hold the test-server ports for a while
        long end = System.currentTimeMillis() + 180000;
        while (cloud == null) {
            IntercomStandIn standIn = new IntercomStandIn(USER, PASSWORD);
            try {
                cloud = standIn.start();
            } catch (java.net.BindException e) {
                standIn.stop();
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        cloud.users.add(new IntercomStandIn.User(ADMIN, PASSWORD));
    }

    @After
    public void stop() {
        cloud.stop();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts the app's main activity and taps the settings tab button, as the user does. */
    SettingsFragment openSettings() throws Exception {
        controller = Robolectric.buildActivity(MainContainerActivity.class).setup();
        activity = controller.get();
        tap(activity.findViewById(R.id.activity_main_container_menu_settings));
        return (SettingsFragment) MainContainerActivity.tabFragments.get(2);
    }

    /** A tap; the app ignores a screen change within 250 ms of the last one. */
    void tap(android.view.View view) throws InterruptedException {
        Thread.sleep(260);
        view.performClick();
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("timed out; requests: " + cloud.requests, done.getAsBoolean());
    }

    /** D1: the app preference switches are saved in the app's preferences file. */
    @Test
    public void preferenceSwitchesAreSaved() throws Exception {
        SettingsFragment settings = openSettings();
        assertTrue(settings.isVisible());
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

    /** D3: adding an account logs in at the cloud with the entered user and saves it in the registry. */
    @Test
    public void addAccountFetchesUserAndSavesIt() throws Exception {
        cloud.appLicensedUntil = "2099-12-31";
        enterAccount(USER, PASSWORD);
        // the screen closes once the account is saved
        await(() -> IntercomRegistry.getInstance().getDeviceCount() > 0 && !(current() instanceof DeviceSettingsFragment));
        assertFalse(cloud.requests("getuser.cgi").isEmpty());
        assertEquals(USER, cloud.requests("getuser.cgi").get(0).param("u"));
        IntercomInfo saved = IntercomRegistry.getInstance().getDeviceList(false).get(0);
        assertTrue(saved.isLicensed());
        assertEquals(USER, ((IntercomDevice) saved.devices.get(0)).deviceId);
    }

    /** D3, licence gate: an account whose app licence has run out is not saved and the licence message is shown. */
    @Test
    public void expiredAppLicenceRefusesTheAccount() throws Exception {
        cloud.appLicensedUntil = "2000-01-01";
        enterAccount(USER, PASSWORD);
        String licence = activity.getString(R.string.common_app_licence_not_valid);
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(android.R.id.message) != null
                && licence.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())));
        assertFalse(cloud.requests("getuser.cgi").isEmpty());
        assertEquals(0, IntercomRegistry.getInstance().getDeviceCount());
    }

    /** D3: the added account holds what the device reports of itself (getuser.cgi), and a reload from the saved account keeps it. */
    @Test
    public void addedAccountHoldsTheDeviceFactsAcrossAReload() throws Exception {
        cloud.appLicensedUntil = "2099-12-31";
        cloud.doorbells = 2;
        cloud.relays.put("outputtriggertimes", "5000,3000");
        cloud.relays.put("outputnames", net.digest.Encoding.base64EncodeUtf16("Door") + "," + net.digest.Encoding.base64EncodeUtf16("Gate"));
        cloud.modulePorts.put("KEYPAD_MODULE", "KPD_1");
        cloud.modulePorts.put("BLE_MODULE", "BLE_1");
        cloud.sipAccount.put("sipuser", "701");
        cloud.sipAccount.put("sipdomain", "sip.example");
        cloud.cloudPayedUntil = "2099-12-31";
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
    }

    /** D3: a device without relays is saved with empty relay lists, which a reload reads back as no relays. */
    @Test
    public void accountWithoutRelaysReloadsWithNoRelays() throws Exception {
        cloud.appLicensedUntil = "2099-12-31";
        cloud.relays.clear();
        enterAccount(USER, PASSWORD);
        await(() -> IntercomRegistry.getInstance().getDeviceCount() > 0 && !(current() instanceof DeviceSettingsFragment));
        IntercomRegistry.instance = null;
        IntercomRegistry.getInstance().loadState(activity);
        assertEquals(0, IntercomRegistry.getInstance().getDeviceList(false).get(0).relayElements.size());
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
        cloud.appLicensedUntil = "2099-12-31";
        enterAccount(USER, PASSWORD);
        await(() -> IntercomRegistry.getInstance().getDeviceCount() > 0 && !(current() instanceof DeviceSettingsFragment));
        SettingsFragment settings = (SettingsFragment) MainContainerActivity.tabFragments.get(2);
        android.view.View row = settings.deviceList.findViewById(R.id.swipe_to_delete_element_foreground_rl);
        Thread.sleep(260);
        long t = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        DeviceSettingsFragment device = (DeviceSettingsFragment) current();
        assertEquals(USER, device.usernameField.getText().toString());
        assertEquals(activity.getString(R.string.cfg_lbl_bell), device.doorbellHeader.getText().toString());
    }

    /** D14: the admin row opens the admin login, which logs in at the device and opens the admin hub. */
    @Test
    public void adminLoginOpensAdminSettings() throws Exception {
        SettingsFragment settings = openSettings();
        tap(settings.adminLayout);
        AdminLoginFragment login = (AdminLoginFragment) current();
        login.usernameEdit.setText(ADMIN);
        login.passwordEdit.setText(PASSWORD);
        login.continueButton.performClick();
        await(() -> current() instanceof AdminSettingsFragment);
        assertFalse(cloud.requests("userconfig.cgi").isEmpty());
    }

    /**
     * D14: the admin login (userconfig.cgi list) brings the device's facts to the hub, and the hub's save
     * leaves the motion sensor as the device reported it instead of sending pirinterval=-1.
     */
    @Test
    public void adminHubGetsTheDeviceFactsAndKeepsMotionOn() throws Exception {
        cloud.relays.put("outputtriggertimes", "5000");
        cloud.trialUntil = "2099-12-31";
        cloud.motionSensor = true;
        cloud.motion.put("enabled", "1");
        cloud.motion.put("motionblock(int)", "3");
        cloud.config.put("pirrelaxationtime", "10");
        cloud.config.put("pirtriggertime", "0");
        cloud.config.put("owner-email", "owner@example.com");
        cloud.config.put("archive-privacy", "");
        SettingsFragment settings = openSettings();
        tap(settings.adminLayout);
        AdminLoginFragment login = (AdminLoginFragment) current();
        login.usernameEdit.setText(ADMIN);
        login.passwordEdit.setText(PASSWORD);
        login.continueButton.performClick();
        await(() -> current() instanceof AdminSettingsFragment && ((AdminSettingsFragment) current()).viewsBound);
        AdminSettingsFragment hub = (AdminSettingsFragment) current();
        assertTrue(hub.info.getFirmwareVersion().hasFeature(112));
        assertEquals(1, hub.info.relayElements.size());
        // no subscription yet, a trial left: the trial offer (E18) is made
        assertTrue(!hub.info.cloudRecordingValid && hub.info.cloudRecordingDemoAllowed);
        hub.validateAndSave();
        await(() -> cloud.requests("motion.cgi").stream().anyMatch(r -> "update".equals(r.param("action"))));
        assertFalse(cloud.requests("motion.cgi").stream().anyMatch(r -> "-1".equals(r.param("pirinterval"))));
        assertEquals("1", cloud.motion.get("enabled"));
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

    /** D9: the Wi-Fi setup row lists only the Wi-Fi models, each with its six guide pages. */
    @Test
    public void wifiSetupListsWifiModels() throws Exception {
        SettingsFragment settings = openSettings();
        tap(settings.furtherWifiLayout);
        app.admin.ListSelectionFragment list = (app.admin.ListSelectionFragment) current();
        assertFalse(list.items.isEmpty());
        for (Object o : list.items) {
            device.DeviceModel model = (device.DeviceModel) o;
            assertTrue(model.supported);
            assertEquals(6, model.texts.size());
            assertNotNull(model.getHeader());
            assertFalse(((String) model.texts.get(0)).contains("null"));
            assertFalse(((String) model.texts.get(0)).contains("%"));
        }
    }

    /** D9: the networks of the device's Wi-Fi scan are listed by name; an encrypted one asks for its password. */
    @Test
    public void wifiListRowsAskForThePassword() throws Exception {
        SettingsFragment settings = openSettings();
        tap(settings.adminLayout);
        AdminLoginFragment login = (AdminLoginFragment) current();
        org.json.JSONObject scan = new org.json.JSONObject(
                "{\"Wlan\":[{\"SSID\":\"home\",\"Quality\":\"70\",\"Encryption\":\"on\"}]}");
        // what the connect thread posts once the device's scan has answered
        new WifiSettingsRunnable(new DeviceConnectThread(login, ADMIN, PASSWORD, true), scan, null, -1, null).run();
        idle();
        WlanListActivity wifi = (WlanListActivity) current();
        android.view.View row = wifi.wlanListView.getAdapter().getView(0, null, wifi.wlanListView);
        assertEquals("home", ((TextView) row.findViewById(R.id.text)).getText().toString());
        wifi.wlanListView.performItemClick(row, 0, 0);
        idle();
        android.widget.EditText password = (android.widget.EditText) ShadowDialog.getLatestDialog().getCurrentFocus();
        assertNotNull(password.getCompoundDrawables()[2]);
    }

    /** A11: turning the app lock on from the settings tab asks for the new password twice, in password fields. */
    @Test
    public void appLockAsksForTheNewPasswordTwice() throws Exception {
        SettingsFragment settings = openSettings();
        tap(settings.appSecurityLayout);
        Switch enable = (Switch) current().findViewById2(R.id.settings_security_enable_sw);
        enable.setPressed(true);
        enable.performClick();
        idle();
        android.view.ViewGroup fields = (android.view.ViewGroup) ((android.widget.EditText) ShadowDialog.getLatestDialog()
                .getCurrentFocus()).getParent();
        assertEquals(2, fields.getChildCount());
        for (int i = 0; i < 2; i++) {
            android.widget.EditText field = (android.widget.EditText) fields.getChildAt(i);
            assertEquals(129, field.getInputType());
            assertNotNull(field.getCompoundDrawables()[2]);
        }
    }
}
