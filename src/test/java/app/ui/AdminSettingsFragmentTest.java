package app.ui;

import app.model.IntercomRegistry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.Switch;

import com.fenbevik.fenbevik.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.device.IntercomInfo;
import app.model.DoorcomClient;
import de.solnotia.intercomlib.activities.MainContainerActivity;
import standin.IntercomStandIn;

import static org.robolectric.Shadows.shadowOf;

/** Jobs E1-E24 through the admin hub, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdminSettingsFragmentTest {
    static final String ADMIN = "ABC123admin";
    static final String PASSWORD = "secret";

    IntercomStandIn device;
    MainContainerActivity activity;

    @Before
    public void startDevice() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // google-services.json normally initialises Firebase; the live tab under the hub asks it for the push token
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                    .setProjectId("test").setApiKey("test").build());
        }
        MainContainerActivity.tabFragments = null;
        MainContainerActivity.selectedTab = -1;
        IntercomRegistry.instance = null;
        device = new IntercomStandIn(ADMIN, PASSWORD);
        // other test runs on this machine may hold the test-server ports for a while
        for (int i = 0; ; i++) {
            try {
                device.start();
                break;
            } catch (java.net.BindException e) {
                device.stop();
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        // the keys every device lists
        device.config.put("archive-privacy", "");
        device.config.put("owner-email", "owner@example.com");
        device.config.put("pirrelaxationtime", "10");
        device.config.put("pirtriggertime", "0");
    }

    @After
    public void stopDevice() {
        device.stop();
    }

    /** Logs in as the admin login does (userconfig.cgi list) and opens the hub as LoginRunnable does. */
    AdminSettingsFragment openHub() throws Exception {
        return openHub(info -> { });
    }

    /** The same, with device facts the registry keeps for the station (modules, doorbells) set first. */
    AdminSettingsFragment openHub(java.util.function.Consumer<IntercomInfo> facts) throws Exception {
        IntercomInfo info = DoorcomClient.instance.fetchUsers(RuntimeEnvironment.getApplication(), ADMIN, PASSWORD, false);
        facts.accept(info);
        activity = Robolectric.buildActivity(MainContainerActivity.class).setup().get();
        AdminSettingsFragment hub = new AdminSettingsFragment();
        hub.device = (app.device.IntercomDevice) info.devices.get(0);
        hub.device.password = PASSWORD;
        hub.info = info;
        activity.showFragment(hub);
        await(() -> hub.viewsBound);
        return hub;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** E1: the hub loads config.cgi, and a switch changed on it goes back with config.cgi?action=update. */
    @Test
    public void loadsTheConfigAndSavesAChangedSwitch() throws Exception {
        device.config.put("sddp", "0");
        device.config.put("onvif", "1");
        AdminSettingsFragment hub = openHub();
        assertFalse(device.requests("config.cgi").isEmpty());
        Switch sddp = (Switch) hub.findViewById2(R.id.admin1_connect_sddp_sw);
        assertFalse(sddp.isChecked());
        sddp.performClick();
        hub.validateAndSave();
        await(() -> device.requests("config.cgi").stream().anyMatch(r -> "update".equals(r.param("action")) && r.param("sddp") != null));
        assertEquals("1", device.config.get("sddp"));
        assertEquals("1", device.config.get("onvif"));
    }

    /**
     * E4: a device with a keypad, two doorbells and a transponder reader binds the hub through to its last rows (a
     * block per access module, a schedule row per doorbell, the transponder rows, reboot); the keypad's codes row
     * lists the codes (keypad.cgi) and its add button opens the code screen.
     */
    @Test
    public void opensTheKeypadCodeScreenOfAKeypadDevice() throws Exception {
        device.keypadCodes.put("1234", new org.json.JSONObject().put("name", "Postman").put("enabled", true));
        device.config.put("rfid-transponder-type", "1");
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
        block.findViewById(R.id.admin1_keypad_management_link).performClick();
        await(() -> hub.accessListAdapter != null && hub.accessListAdapter.isResumed() && keypad.portItems != null);
        assertEquals(1, keypad.portItems.size());
        // BaseActivity.showFragment ignores a screen asked for within 250 ms of the last one; a tap comes later
        Thread.sleep(300);
        hub.accessListAdapter.findViewById2(R.id.fragment_admin_access_item_list_add_btn).performClick();
        await(() -> hub.keycodeCreateFragment != null && hub.keycodeCreateFragment.isResumed());
        assertTrue(hub.keycodeCreateFragment.codeEdit.isEnabled());
    }

    /** E22: the reboot row asks first; Continue restarts the device. */
    @Test
    public void rebootsTheDeviceAfterConfirmation() throws Exception {
        AdminSettingsFragment hub = openHub();
        hub.rebootLink.performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> device.restarts == 1);
    }

    /** E16: the whitelist row lists the device's firewall rules (firewall.cgi, titles Base64 UTF-16). */
    @Test
    public void listsTheFirewallWhitelist() throws Exception {
        device.firewallRules.put(7, new org.json.JSONObject().put("host", "h").put("ipv4", "10.0.0.7").put("ipv6", "")
                .put("title", net.digest.Encoding.base64EncodeUtf16("Garage")));
        AdminSettingsFragment hub = openHub();
        hub.firewallWhitelistLink.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        app.admin2.CodeListFragment list = (app.admin2.CodeListFragment) activity.getSupportFragmentManager()
                .getFragments().get(activity.getSupportFragmentManager().getFragments().size() - 1);
        assertEquals(1, list.items.size());
        app.fenbevik.core.DeviceInfo rule = (app.fenbevik.core.DeviceInfo) list.items.get(0);
        assertEquals("Garage", rule.getHeader());
        assertEquals("10.0.0.7", rule.getSubtitle());
    }

    /** F1: the peripherals row loads the device's peripherals (peripherals.cgi) into the list screen. */
    @Test
    public void opensThePeripheralList() throws Exception {
        device.peripherals.add(new org.json.JSONObject().put("peripheral",
                new org.json.JSONObject().put("type", "DoorChime").put("address", "AABBCC")));
        AdminSettingsFragment hub = openHub();
        hub.peripheralsLink.performClick();
        await(() -> hub.peripheralListFragment != null && hub.peripheralListFragment.isAdded());
        List<?> shown = hub.peripheralListFragment.peripheralList;
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof de.solnotia.intercomlib.models.device.peripheral.PeripheralDoorChime);
    }

    /** E2: the users row opens the user management with the device's users (userconfig.cgi list). */
    @Test
    public void opensTheUserList() throws Exception {
        device.users.add(new IntercomStandIn.User("ABC123bob", "pw"));
        AdminSettingsFragment hub = openHub();
        hub.usersButton.performClick();
        await(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof app.admin2.UserManagementFragment && f.isAdded()));
        app.admin2.UserManagementFragment screen = (app.admin2.UserManagementFragment) activity.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof app.admin2.UserManagementFragment).findFirst().get();
        List<?> users = screen.userList;
        assertEquals(2, users.size());
        assertTrue(users.stream().anyMatch(u -> "ABC123bob".equals(((app.device.IntercomDevice) u).deviceId)));
    }
}
