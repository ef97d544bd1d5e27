/*
 * Robolectric tests of the LAN monitor services. Robolectric does not run started services by
 * itself, so these tests read the application's queue of started-service intents and build the
 * services from those intents themselves. The first test checks that leaving the main screen with
 * LAN push on starts IntercomMonitorService with the LANPush extra. The second adds a LAN station
 * through the settings screens, runs the monitor and broadcast services, and checks that only the
 * station's own ring broadcast posts a notification.
 */
package de.solnotia.intercomlib.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import app.device.IntercomInfo;
import app.model.IntercomRegistry;
import app.ui.DeviceSettingsFragment;
import app.ui.SettingsFragment;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import app.ui.StationTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.IntercomStandIn;

/** A5: the LAN monitors: LAN push when the app is left, and the ring broadcasts of LAN stations. */
@RunWith(RobolectricTestRunner.class)
public class IntercomMonitorServiceTest extends StationTestBase {

    public IntercomMonitorServiceTest() {
        super("gabcde0001", "secret123");
    }

    @Test
    public void backgroundStartsLanPushMonitor() throws Exception {
        addStation(user, password);
        context.getSharedPreferences(context.getPackageName(), 0).edit().putBoolean("lanPushEnabled", true).commit();
        Robolectric.buildActivity(MainContainerActivity.class).setup().pause().stop();

        // the screen itself starts the monitor while shown; leaving it restarts it with LAN push
        Intent start;
        // getNextStartedService takes the started intents one at a time in start order. The loop
        // therefore passes over the start made while the screen was shown, and fails the assert if
        // no start with LANPush true follows.
        do {
            start = shadowOf((Application) context).getNextStartedService();
            assertNotNull(start);
        } while (!start.getBooleanExtra("LANPush", false));
        assertEquals(IntercomMonitorService.class.getName(), start.getComponent().getClassName());
    }

    /**
     * A LAN station added in the settings tab: a ring at the device reaches the app over the device's broadcast
     * (no cloud push) and posts the ring notification; the broadcast of another intercom posts nothing.
     */
    @Test
    public void ringBroadcastOfLanStationPostsRing() throws Exception {
        standIn.appLicensedUntil = "2099-12-31";
        // a station with a doorbell: the app keeps its ring notifications on
        standIn.doorbells = 1;
        MainContainerActivity main = start(null).get();
        // Android runs the monitor service that the screen starts, which starts the broadcast monitor
        ServiceController<IntercomMonitorService> monitor = runStarted(IntercomMonitorService.class);
        ServiceController<BroadcastMonitorService> broadcasts = runStarted(BroadcastMonitorService.class);
        tap(main.findViewById(R.id.activity_main_container_menu_settings));
        // The tap above opened the settings tab, held at index 2. Its addDeviceText opens the
        // DeviceSettingsFragment that then becomes currentFragment.
        tap(((SettingsFragment) MainContainerActivity.tabFragments.get(2)).addDeviceText);
        DeviceSettingsFragment add = (DeviceSettingsFragment) MainContainerActivity.currentFragment;
        add.usernameField.setText(user + "@0");
        add.passwordField.setText(password);
        add.findViewById2(R.id.save).performClick();
        // the screen closes once the station is saved
        await(() -> MainContainerActivity.currentFragment != add);
        IntercomInfo info = IntercomRegistry.getInstance().getDeviceList(false).get(0);

        // first a ring of another intercom (its id in the broadcast), then, a second later, the station's own
        IntercomStandIn.User other = new IntercomStandIn.User("hijklm0001", password);
        other.doorbell = "2";
        standIn.users.add(other);
        standIn.ring("2");
        Thread.sleep(1100);
        standIn.ring("1");
        // The station's ring is awaited under the id standIn.lastRing, read after the station's
        // own ring. The count of exactly one notification then shows that the other intercom's
        // broadcast added none.
        assertNotNull(awaitNotification(info.shortId, (int) standIn.lastRing));
        assertEquals(1, shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().size());
        // Destroying both services ends the monitors that this test started.
        monitor.destroy();
        broadcasts.destroy();
    }

    /** Runs the next service that the app started of this type, as Android does. */
    private <T extends Service> ServiceController<T> runStarted(Class<T> type) {
        Intent start;
        do {
            // The main looper is idled before each read so that queued work can start its
            // services. Each pass takes one started intent and skips those of other types; an
            // empty queue fails the assert, naming the missing type.
            shadowOf(Looper.getMainLooper()).idle();
            start = shadowOf((Application) context).getNextStartedService();
            assertNotNull(type.getName() + " was not started", start);
        } while (!type.getName().equals(start.getComponent().getClassName()));
        // create followed by startCommand(0, 1) runs onCreate, then onStartCommand with the start
        // intent, flags 0 and start id 1.
        return Robolectric.buildService(type, start).create().startCommand(0, 1);
    }
}
