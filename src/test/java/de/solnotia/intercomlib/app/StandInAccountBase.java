package de.solnotia.intercomlib.app;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.device.DemoAccountManager;
import app.device.IntercomInfo;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;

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

    @Before
    public void startStandIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        IntercomRegistry.instance = null;
        DemoAccountManager.getInstance().launched = false;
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
        standIn.stop();
    }

    protected IntercomInfo addAccount() throws Exception {
        IntercomInfo info = DoorcomClient.instance.fetchUser(USER, PASSWORD, null, false, false, context);
        info.findDevice(USER).password = PASSWORD;
        IntercomRegistry.getInstance().addDevice(context, info);
        return info;
    }

    /** Waits up to 5 s for the stand-in to record a request whose path ends with suffix. */
    protected IntercomStandIn.Request awaitRequest(String suffix) throws InterruptedException {
        for (int i = 0; i < 100 && standIn.requests(suffix).isEmpty(); i++) {
            Thread.sleep(50);
        }
        return standIn.requests(suffix).isEmpty() ? null : standIn.requests(suffix).get(0);
    }
}
