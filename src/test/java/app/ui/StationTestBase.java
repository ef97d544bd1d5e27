package app.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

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
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.model.AddressResolver;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import de.solnotia.intercomlib.activities.MainContainerActivity;
import standin.IntercomStandIn;

/**
 * Shared setup of the live and archive tab tests: the device stand-in on the app's test-server
 * ports, one station (user) stored and refreshed as the app does, the main screen on a tab.
 */
public abstract class StationTestBase {
    protected static final String USER = "aaaaaa1";
    protected static final String PASS = "secret";

    protected IntercomStandIn standIn;
    protected Context context;
    private final List<ActivityController<MainContainerActivity>> screens = new ArrayList<>();

    @Before
    public void startStandIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // google-services.json normally initialises Firebase; the live tab asks it for the push token
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                    .setProjectId("test").setApiKey("test").build());
        }
        // other test runs on this machine may hold the test-server ports for a while
        for (long end = System.currentTimeMillis() + 120000; standIn == null; ) {
            IntercomStandIn s = new IntercomStandIn(USER, PASS);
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
        MainContainerActivity.tabFragments = null;
        MainContainerActivity.selectedTab = -1;
        MainContainerActivity.currentFragment = null;
        IntercomRegistry.instance = null;
        de.solnotia.intercomlib.app.IntercomApp.sessionActive = false;
        CameraConfig.instances.clear();
        // a new process: no device addresses known yet, no stream workers (a screen that another test left open
        // would hold the workers' names, and the new stream's would not start)
        AddressResolver.instance = null;
        StreamSession.cancelAll();
    }

    @After
    public void stopStandIn() {
        // the screen's streams and timers would otherwise outlive the test and reach the next one's stand-in
        for (ActivityController<MainContainerActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        standIn.stop();
    }

    /** Stores a station of the stand-in as the login does, then refreshes it from getuser.cgi as the station list does. */
    protected IntercomInfo addStation(String user, String password) throws Exception {
        IntercomInfo info = new IntercomInfo(user);
        IntercomDevice device = new IntercomDevice(user);
        device.password = password;
        info.addDevice(device, false);
        standIn.doorbells = 1;
        IntercomRegistry.getInstance().addDevice(context, info);
        IntercomInfo fetched = DoorcomClient.instance.fetchUser(user, password, info, false, false, context);
        IntercomRegistry.getInstance().addDevice(context, fetched);
        return fetched;
    }

    /** Starts the main screen as Android does for the intent (the launcher's when null); the teardown leaves it. */
    protected MainContainerActivity start(Intent intent) {
        screens.add(Robolectric.buildActivity(MainContainerActivity.class, intent).setup());
        return screens.get(screens.size() - 1).get();
    }

    /** Starts the main screen as the launcher does and opens the tab with its button. */
    protected MainContainerActivity openTab(int tab) {
        MainContainerActivity activity = start(null);
        activity.menuButtons.get(tab).performClick();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds, at most 20 s. */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; stand-in got " + standIn.requests);
            }
            idle();
            Thread.sleep(20);
        }
    }
}
