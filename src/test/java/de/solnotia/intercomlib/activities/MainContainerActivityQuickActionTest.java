package de.solnotia.intercomlib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.device.RelayOption;
import app.model.IntercomRegistry;
import app.util.AppUtils;

import app.ui.StationTestBase;
import de.solnotia.intercomlib.models.admin.RelayModel;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A7: an Unlock quick action (notification or shortcut) brings the main screen to the live tab, which opens the door. */
@RunWith(RobolectricTestRunner.class)
public class MainContainerActivityQuickActionTest extends StationTestBase {

    public MainContainerActivityQuickActionTest() {
        super("gabcde0001", "secret123");
    }

    @Test
    public void unlockQuickActionOpensTheDoorFromTheLiveTab() throws Exception {
        MainContainerActivity.tabFragments = null;
        MainContainerActivity.selectedTab = -1;
        standIn.appLicensedUntil = "2099-01-01";
        addStation(user, password);
        // the station's default relay (the relays the device reports)
        IntercomRegistry.getInstance().getDeviceByPrefix(user).findDevice(user).state = new RelayOption(new RelayModel(1), null);
        ActivityController<MainContainerActivity> controller = start(null);
        MainContainerActivity activity = controller.get();
        activity.selectTab(1);

        Intent unlock = AppUtils.createUnlockIntent(context, user);
        controller.newIntent(unlock);
        assertEquals(0, MainContainerActivity.selectedTab);
        for (int i = 0; i < 250 && standIn.relayTriggers.getOrDefault("1", 0) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(1, (int) standIn.relayTriggers.getOrDefault("1", 0));
        // done once: the action is taken off the intent
        assertFalse(unlock.hasExtra("action"));
    }
}
