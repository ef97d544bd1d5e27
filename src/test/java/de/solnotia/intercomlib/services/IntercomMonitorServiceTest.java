package de.solnotia.intercomlib.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import app.ui.StationTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A5: with LAN push on, leaving the app starts the LAN monitor service in LAN-push mode. */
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
        do {
            start = shadowOf((Application) context).getNextStartedService();
            assertNotNull(start);
        } while (!start.getBooleanExtra("LANPush", false));
        assertEquals(IntercomMonitorService.class.getName(), start.getComponent().getClassName());
    }
}
