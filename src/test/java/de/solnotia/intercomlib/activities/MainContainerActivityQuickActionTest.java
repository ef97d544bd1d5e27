package de.solnotia.intercomlib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import app.device.IntercomDevice;
import app.model.IntercomRegistry;
import app.util.AppUtils;

import app.ui.StationTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A7: an Unlock quick action (notification or shortcut) brings the main screen to the live tab, which opens the
 * station's default relay: the first that the user may open. One for an unknown user opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MainContainerActivityQuickActionTest extends StationTestBase {

    public MainContainerActivityQuickActionTest() {
        super("gabcde0001", "secret123");
    }

    @Test
    public void unlockQuickActionOpensTheDefaultRelayFromTheLiveTab() throws Exception {
        standIn.appLicensedUntil = "2099-01-01";
        addStationWithTheGateAllowed();
        IntercomDevice device = IntercomRegistry.getInstance().findPeripheral(user);
        assertEquals("Gate", device.state.relay.getName());
        ActivityController<MainContainerActivity> controller = start(null);
        MainContainerActivity activity = controller.get();

        activity.selectTab(1);
        Intent unknown = AppUtils.createUnlockIntent(context, "gabcde0999");
        controller.newIntent(unknown);
        await(() -> !unknown.hasExtra("action"));
        activity.selectTab(1);
        Intent unlock = AppUtils.createUnlockIntent(context, user);
        controller.newIntent(unlock);
        assertEquals(0, MainContainerActivity.selectedTab);
        await(() -> !standIn.relayTriggers.isEmpty());
        // only the user's own unlock reached the device (door.cgi?r=2), for the gate; done once: the action is taken off the intent
        assertEquals("2", standIn.requests("door.cgi").get(0).param("r"));
        assertEquals("{2=1}", standIn.relayTriggers.toString());
        assertFalse(unlock.hasExtra("action"));
    }
}
