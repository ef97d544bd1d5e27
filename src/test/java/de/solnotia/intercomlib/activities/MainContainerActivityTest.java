/*
 * Robolectric tests of the app's start. Each test first resets the static state that
 * MainContainerActivity, IntercomRegistry, DemoAccountManager and IntercomApp keep, and starts the
 * manifest's content providers. It then builds MainContainerActivity through its whole start-up
 * and checks which tabs it holds. The second test checks that the session and its connectivity
 * receiver last only while the screen is shown.
 */
package de.solnotia.intercomlib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import app.device.DemoAccountManager;
import app.model.IntercomRegistry;
import app.ui.ArchiveFragment;
import app.ui.LiveViewFragment;
import de.solnotia.intercomlib.app.IntercomApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import start.AppStart;

/** The start job: IntercomApp and MainContainerActivity as the manifest joins them, with and without a deep link. */
@RunWith(RobolectricTestRunner.class)
public class MainContainerActivityTest {

    @Before
    public void startProcess() throws Exception {
        // These statics outlive a test's application, so they are reset here. Otherwise a tab
        // list, a selected tab or a session flag left by an earlier test could satisfy this test's
        // asserts.
        MainContainerActivity.tabFragments = null;
        MainContainerActivity.selectedTab = -1;
        IntercomRegistry.instance = null;
        DemoAccountManager.getInstance().launched = false;
        IntercomApp.sessionActive = false;
        // AppStart.startProviders is reused so that the providers start here the same way they do
        // on a manual start, and before any activity is built.
        AppStart.startProviders();
    }

    @Test
    public void launcherOpensTheLiveTab() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof IntercomApp);
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
        // before the asserts.
        MainContainerActivity activity = Robolectric.buildActivity(MainContainerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Work that the activity posts to the main looper runs only when the looper is idled, so
        // the statics are read after it.
        ShadowLooper.idleMainLooper();

        assertEquals(0, MainContainerActivity.selectedTab);
        assertTrue(MainContainerActivity.tabFragments.get(0) instanceof LiveViewFragment);
        assertTrue(MainContainerActivity.tabFragments.get(1) instanceof ArchiveFragment);
        assertTrue(activity.fullscreenEnabled);
    }

    /** A10: the shown main screen starts the session, whose receiver restarts LAN discovery on network changes; leaving the app ends it. */
    @Test
    public void sessionFollowsNetworkChangesWhileShown() {
        // No intent is given here, so Robolectric starts the activity with a default intent rather
        // than the launcher intent of the first test.
        ActivityController<MainContainerActivity> controller = Robolectric.buildActivity(MainContainerActivity.class).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // This intent is only used as a query: getReceiversForIntent lists the receivers whose
        // registered filter matches it.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(IntercomApp.sessionActive);
        assertTrue(app.getReceiversForIntent(change).contains(IntercomBaseActivity.appReceiver));

        // Pausing and stopping stands for leaving the app. After it, both the session flag and the
        // receiver registration must be gone.
        controller.pause().stop();
        assertFalse(IntercomApp.sessionActive);
        assertFalse(app.getReceiversForIntent(change).contains(IntercomBaseActivity.appReceiver));
    }

}
