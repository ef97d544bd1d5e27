package de.solnotia.intercomlib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import app.util.AppUtils;

import de.solnotia.intercomlib.app.StandInAccountBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A7: a Talk/Unlock quick action (notification or shortcut) brings the main screen to the live tab. */
@RunWith(RobolectricTestRunner.class)
public class MainContainerActivityQuickActionTest extends StandInAccountBase {

    @Test
    public void unlockQuickActionSelectsLiveTabWithTheAction() throws Exception {
        addAccount();
        ActivityController<MainContainerActivity> controller = Robolectric.buildActivity(MainContainerActivity.class).setup();
        MainContainerActivity activity = controller.get();
        activity.selectTab(1);

        Intent unlock = AppUtils.createUnlockIntent(context, USER);
        controller.newIntent(unlock);
        assertEquals(0, MainContainerActivity.selectedTab);
        assertSame(unlock, activity.pendingIntent);
        assertEquals("unlock", activity.pendingIntent.getStringExtra("action"));
    }
}
