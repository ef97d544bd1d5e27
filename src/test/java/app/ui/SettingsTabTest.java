package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        long end = System.currentTimeMillis() + 8000;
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
            assertFalse(((String) model.texts.get(0)).contains("%"));
        }
    }
}
