package de.solnotia.intercomlib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.camera.StreamSession;
import app.device.DemoAccountManager;
import app.device.IntercomInfo;
import app.model.AddressResolver;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import de.solnotia.intercomlib.activities.MainContainerActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.After;
import org.junit.Before;

import standin.IntercomStandIn;

/**
 * Shared setup of the app-level tests (group A): the stand-in device on the test-server ports and an
 * account that the app read from it (getuser.cgi) and kept in its registry, as the add-device task does.
 */
public abstract class StandInAccountBase {
    protected static final String USER = "gabcde0001";
    protected static final String PASSWORD = "secret123";

    protected IntercomStandIn standIn;
    protected Context context;
    private final List<ActivityController<MainContainerActivity>> screens = new ArrayList<>();

    @Before
    public void startStandIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        IntercomRegistry.instance = null;
        DemoAccountManager.getInstance().launched = false;
        // a new process: no activity session yet (IntercomBaseActivity), no tabs, device addresses or stream workers
        IntercomApp.sessionActive = false;
        MainContainerActivity.tabFragments = null;
        MainContainerActivity.selectedTab = -1;
        MainContainerActivity.currentFragment = null;
        AddressResolver.instance = null;
        StreamSession.cancelAll();
        // stands in for the google-services configuration that a release build merges in
        // (FirebaseInitProvider); the live tab asks FirebaseMessaging for the push token
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                    .setProjectId("standin").setApiKey("standin").build());
        }
        // other test JVMs on this machine may hold the ports for a while
        for (int i = 0; standIn == null; i++) {
            try {
                standIn = new IntercomStandIn(USER, PASSWORD).start();
            } catch (java.net.BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @After
    public void stopStandIn() {
        // the user leaves the screens: their streams and timers end before the next test
        for (ActivityController<MainContainerActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        standIn.stop();
    }

    /** Starts the main screen as Android does for the intent (the launcher's when null); the teardown leaves it. */
    protected ActivityController<MainContainerActivity> startMain(Intent intent) {
        screens.add(Robolectric.buildActivity(MainContainerActivity.class, intent).setup());
        return screens.get(screens.size() - 1);
    }

    protected IntercomInfo addAccount() throws Exception {
        IntercomInfo info = DoorcomClient.instance.fetchUser(USER, PASSWORD, null, false, false, context);
        info.findDevice(USER).password = PASSWORD;
        IntercomRegistry.getInstance().addDevice(context, info);
        return info;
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
        Intent start = null;
        for (int i = 0; i < 250 && start == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            start = shadowOf((Application) context).getNextStartedService();
            Thread.sleep(20);
        }
        assertNotNull("the messaging service was not started", start);
        assertEquals(C2DMLibReceiver.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(C2DMLibReceiver.class, start).create().startCommand(0, 1);
    }

    /** Waits up to 5 s for the notification with this tag and id. */
    protected Notification awaitNotification(String tag, int id) throws InterruptedException {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        for (int i = 0; i < 100 && shadowOf(nm).getNotification(tag, id) == null; i++) {
            Thread.sleep(50);
        }
        return shadowOf(nm).getNotification(tag, id);
    }

    /** Waits up to 5 s for the stand-in to record a request whose path ends with suffix. */
    protected IntercomStandIn.Request awaitRequest(String suffix) throws InterruptedException {
        for (int i = 0; i < 100 && standIn.requests(suffix).isEmpty(); i++) {
            Thread.sleep(50);
        }
        return standIn.requests(suffix).isEmpty() ? null : standIn.requests(suffix).get(0);
    }
}
