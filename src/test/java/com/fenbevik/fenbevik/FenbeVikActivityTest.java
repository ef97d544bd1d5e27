package com.fenbevik.fenbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.IntercomRegistry;
import app.ui.StationTestBase;
import de.solnotia.intercomlib.activities.MainContainerActivity;
import standin.IntercomStandIn;

/** A2: the alternative launcher takes a live link or a shared text and hands it on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FenbeVikActivityTest extends StationTestBase {

    private MainContainerActivity forward(Intent intent) {
        FenbeVikActivity launcher = Robolectric.buildActivity(FenbeVikActivity.class, intent).setup().get();
        assertTrue(launcher.isFinishing());
        Intent main = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainContainerActivity.class.getName(), main.getComponent().getClassName());
        MainContainerActivity activity = start(main);
        idle();
        return activity;
    }

    @Test
    public void liveLinkAndSharedTextReachTheMainScreen() throws Exception {
        standIn.users.add(new IntercomStandIn.User("bbbbbb1", "pw2"));
        addStation(USER, PASS);
        addStation("bbbbbb1", "pw2");

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fenbevik://live/bbbbbb"));
        boolean declared = false;
        for (ResolveInfo r : context.getPackageManager().queryIntentActivities(link, 0)) {
            declared |= FenbeVikActivity.class.getName().equals(r.activityInfo.name);
        }
        assertTrue("the manifest routes live links to FenbeVikActivity", declared);
        forward(link);
        assertEquals(0, MainContainerActivity.selectedTab);
        assertEquals("bbbbbb1", IntercomRegistry.getInstance().getActivePeripheral().deviceId);

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        MainContainerActivity activity = forward(share);
        assertEquals("hello", activity.pendingIntent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
