package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.camera.CameraConfig;
import app.camera.StreamSession;
import app.device.DemoAccountManager;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.dialog.HudManager;
import app.model.AddressResolver;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import app.model.MonitorRegistry;
import com.fenbevik.fenbevik.R;
import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.app.C2DMLibReceiver;
import de.solnotia.intercomlib.app.IntercomApp;
import standin.IntercomStandIn;

/**
 * The tests' one setup: a new process of the app (its statics reset), the device stand-in on the app's test-server
 * ports with the test class's user and password, the screens a test starts (left at its end), and the waits and taps
 * that a user's steps need.
 */
public abstract class StationTestBase {
    protected final String user;
    protected final String password;

    protected IntercomStandIn standIn;
    protected Context context;
    /**
     * Every controller that start built, in order, so that leaveScreens can take each through
     * pause, stop and destroy.
     */
    private final List<ActivityController<MainContainerActivity>> screens = new ArrayList<>();

    protected StationTestBase(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * Firebase is set up before newProcess and before any screen, because a screen's live tab asks
     * it for a push token.
     */
    @Before
    public void startStandIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // google-services.json normally initialises Firebase; the live tab asks it for the push token
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                    .setProjectId("test").setApiKey("test").build());
        }
        newProcess();
        // other test runs on this machine may hold the test-server ports for a while
        for (long end = System.currentTimeMillis() + 180000; standIn == null; ) {
            IntercomStandIn s = new IntercomStandIn(user, password);
            try {
                standIn = s.start();
            } catch (java.net.BindException e) {
                s.stop();
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    @After
    public void stopStandIn() {
        // the user leaves the screens: their streams and timers end before the next test's stand-in starts
        leaveScreens();
        // the process ends: its monitor threads (which poll the stations) end with it
        MonitorRegistry.getInstance().stopAll(context, true);
        standIn.stop();
        HudManager.hud = null;
    }

    /** A new process: its statics start over. */
    protected void newProcess() {
        // no activity session, tabs, stations, device addresses, HUD or stream workers yet (a screen
        // that another test left open would hold the workers' names, and the new stream's would not start)
        MainContainerActivity.tabFragments = null;
        // Together with the nulls above, -1 leaves no tab, fragment or registry from an earlier
        // test for the next screen to reuse.
        MainContainerActivity.selectedTab = -1;
        MainContainerActivity.currentFragment = null;
        IntercomRegistry.instance = null;
        IntercomApp.sessionActive = false;
        DemoAccountManager.getInstance().launched = false;
        // Each static is reset in place; a test may call this in the middle, after leaveScreens,
        // to act as a restarted process.
        CameraConfig.instances.clear();
        AddressResolver.instance = null;
        HudManager.hud = null;
        StreamSession.cancelAll();
    }

    /** The user leaves the screens that the test started. */
    protected void leaveScreens() {
        // Pause, stop and destroy follow the lifecycle order. Clearing the list afterwards keeps a
        // second call from destroying a screen twice.
        for (ActivityController<MainContainerActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /** Stores a station of the stand-in as the login does, then refreshes it from getuser.cgi as the station list does. */
    protected IntercomInfo addStation(String user, String password) throws Exception {
        // Stores an IntercomInfo with one device that carries the password, then fetches the user
        // through DoorcomClient and stores the fetched info too. The registry and the return value
        // then hold the refreshed copy, not the first one.
        IntercomInfo info = new IntercomInfo(user);
        IntercomDevice device = new IntercomDevice(user);
        device.password = password;
        info.addDevice(device, false);
        // Set before the fetch, so the fetched info reports one doorbell.
        standIn.doorbells = 1;
        IntercomRegistry.getInstance().addDevice(context, info);
        IntercomInfo fetched = DoorcomClient.instance.fetchUser(user, password, info, false, false, context);
        IntercomRegistry.getInstance().addDevice(context, fetched);
        return fetched;
    }

    /**
     * Adds the stations (the test's user when none is named) as a user does, through the settings tab with the
     * device's address (the login field takes 10 characters, so this machine is "0", this host), and turns LAN-only on.
     */
    protected MainContainerActivity addStationOnLan(String... users) throws Exception {
        // Tab 2 is the settings tab; its fragment is read from the static tab list that the screen
        // fills.
        MainContainerActivity activity = openTab(2);
        SettingsFragment settings = (SettingsFragment) MainContainerActivity.tabFragments.get(2);
        // With no arguments, only the test's own user is added. Every station uses this.password,
        // whatever its user.
        for (String station : users.length == 0 ? new String[] {user} : users) {
            // /intercom/info requests are counted before each save, so the wait below needs a new
            // one. For example, the second station records asked = 1 and waits for 2, so the first
            // station's request does not count.
            int asked = standIn.requests("/intercom/info").size();
            tap(settings.addDeviceText);
            DeviceSettingsFragment add = (DeviceSettingsFragment) MainContainerActivity.currentFragment;
            // "gabcde1@0" and "hijklm1@0" have nine characters each, within the field's ten.
            add.usernameField.setText(station + "@0");
            add.passwordField.setText(password);
            add.findViewById2(R.id.save).performClick();
            // saved, and the new account's camera set-up (ConnectionRunnable kind 7) asked the cloud
            await(() -> standIn.requests("/intercom/info").size() > asked
                    && !(MainContainerActivity.currentFragment instanceof DeviceSettingsFragment));
        }
        // LAN-only is turned on once, after every station has been saved.
        tap(settings.findViewById2(R.id.settings1_lanonly_sw));
        return activity;
    }

    /**
     * A station of a device with the relays Door and Gate, the door forbidden to the user by the admin, stored as
     * the login does; the app then starts again from it, which picks the station's default relay (the gate).
     */
    protected IntercomInfo addStationWithTheGateAllowed() throws Exception {
        standIn.relays.put("outputtriggertimes", "5000,3000");
        standIn.relays.put("outputnames", net.digest.Encoding.base64EncodeUtf16("Door") + "," + net.digest.Encoding.base64EncodeUtf16("Gate"));
        standIn.findUser(user).relays = "1|0";
        IntercomInfo info = addStation(user, password);
        // Clearing the singleton makes getInstance build a new registry, which loadState fills
        // from what addStation stored, as at an app restart.
        IntercomRegistry.instance = null;
        IntercomRegistry.getInstance().loadState(context);
        return info;
    }

    /** Starts the main screen as Android does for the intent (the launcher's when null); the teardown leaves it. */
    protected ActivityController<MainContainerActivity> start(Intent intent) {
        // the platform's connection, queued at the app's start, comes before the screen's setup (as on a phone)
        shadowOf(Looper.getMainLooper()).idle();
        // setup() takes the activity through create, start and resume. The controller is recorded
        // before it is returned, so the teardown destroys it even if the test fails.
        screens.add(Robolectric.buildActivity(MainContainerActivity.class, intent).setup());
        return screens.get(screens.size() - 1);
    }

    /** Starts the main screen as the launcher does and opens the tab with its button. */
    protected MainContainerActivity openTab(int tab) {
        // menuButtons are indexed by tab (0 live, 2 settings in these tests); idle runs the switch
        // that the click posts.
        MainContainerActivity activity = start(null).get();
        activity.menuButtons.get(tab).performClick();
        idle();
        return activity;
    }

    protected static void idle() {
        // Moves the paused main looper's clock on by 100 ms and runs every task due by then,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A tap after BaseActivity's 250 ms guard against a second screen, then the main looper runs. */
    protected static void tap(View view) throws InterruptedException {
        // The 300 ms real sleep clears the 250 ms guard with 50 ms to spare.
        Thread.sleep(300);
        view.performClick();
        idle();
    }

    /** Runs the main looper until the condition holds, at most 20 s. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        await(20000, condition);
    }

    protected void await(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; the stand-in got " + standIn.requests);
            }
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Broadcasts a push (its data as extras) as Google Play services does; Firebase's receiver hands it to
     * the app's messaging service, which runs it.
     */
    protected void deliverPush(Intent data) throws InterruptedException {
        // the DrabeFen platform's bind at the start counts as a started service
        shadowOf((Application) context).clearStartedServices();
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtras(data));
        // (a crash report of an earlier test's leftover thread may start the app's ErrorLogService meanwhile)
        Intent start = null;
        // Each getNextStartedService takes one recorded start off the queue, so starts of other
        // services are passed over. After 1000 turns of at least 20 ms, the asserts below fail on
        // null or on the last other service.
        for (int i = 0; i < 1000 && (start == null || !C2DMLibReceiver.class.getName().equals(start.getComponent().getClassName())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            start = shadowOf((Application) context).getNextStartedService();
            Thread.sleep(20);
        }
        assertNotNull("the messaging service was not started", start);
        assertEquals(C2DMLibReceiver.class.getName(), start.getComponent().getClassName());
        // Robolectric only records a started service, so the service is built here and
        // onStartCommand is run with flags 0 and startId 1.
        Robolectric.buildService(C2DMLibReceiver.class, start).create().startCommand(0, 1);
    }

    /** Waits up to 20 s for the notification with this tag and id. */
    protected Notification awaitNotification(String tag, int id) throws InterruptedException {
        // Polls 400 times at 50 ms, that is 20 s, and returns null on timeout. The main looper is
        // not run while waiting.
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        for (int i = 0; i < 400 && shadowOf(nm).getNotification(tag, id) == null; i++) {
            Thread.sleep(50);
        }
        return shadowOf(nm).getNotification(tag, id);
    }

    /** Waits up to 20 s for the stand-in to record a request whose path ends with suffix. */
    protected IntercomStandIn.Request awaitRequest(String suffix) throws InterruptedException {
        // Also 400 × 50 ms. It returns the earliest recorded matching request, or null if none
        // came in time.
        for (int i = 0; i < 400 && standIn.requests(suffix).isEmpty(); i++) {
            Thread.sleep(50);
        }
        return standIn.requests(suffix).isEmpty() ? null : standIn.requests(suffix).get(0);
    }
}
