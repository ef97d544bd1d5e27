/*
 * Checks that FenbeVikActivity finishes on a share intent and starts MainContainerActivity with
 * the shared text. forward builds the launcher, takes the intent it started and starts that intent
 * through the base class, so the teardown destroys the main screen.
 */
package com.fenbevik.fenbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.StationTestBase;
import de.solnotia.intercomlib.activities.MainContainerActivity;

/** A2: the alternative launcher takes a live link or a shared text and hands it on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FenbeVikActivityTest extends StationTestBase {

    public FenbeVikActivityTest() {
        super("aaaaaa1", "secret");
    }

    /**
     * The launcher must be finishing and must have started MainContainerActivity; only then is
     * that intent built into a screen.
     */
    private MainContainerActivity forward(Intent intent) {
        FenbeVikActivity launcher = Robolectric.buildActivity(FenbeVikActivity.class, intent).setup().get();
        assertTrue(launcher.isFinishing());
        Intent main = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainContainerActivity.class.getName(), main.getComponent().getClassName());
        MainContainerActivity activity = start(main).get();
        idle();
        return activity;
    }

    /** A2: a text shared to the alternative launcher reaches the main screen. */
    @Test
    public void sharedTextReachesTheMainScreen() throws Exception {
        // pendingIntent is where the main screen holds the forwarded intent; its EXTRA_TEXT must
        // be the shared "hello".
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        MainContainerActivity activity = forward(share);
        assertEquals("hello", activity.pendingIntent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
