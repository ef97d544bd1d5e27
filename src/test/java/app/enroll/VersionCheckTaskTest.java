/*
 * Raises standIn.minAppVersion, delivers a config-update push and waits until the registry holds
 * the new minimum. Only then is the main screen started, and its versionCheckTask must show a
 * dialog whose positive button opens a market link.
 */
package app.enroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.device.IntercomInfo;
import app.model.IntercomRegistry;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import app.ui.StationTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** A13: an intercom that needs a newer app makes the main screen ask for the update. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTaskTest extends StationTestBase {

    public VersionCheckTaskTest() {
        super("gabcde0001", "secret123");
    }

    @Test
    public void outdatedAppShowsUpdateDialogWithStoreLink() throws Exception {
        // the intercom now needs a newer app; its config-update push makes the app read the account again
        IntercomInfo info = addStation(user, password);
        standIn.minAppVersion = "99.0";
        deliverPush(new Intent().putExtra("intercom", info.shortId).putExtra("updateConfig", "1"));
        // The screen starts only after the registry holds 99.0, so the version check reads the new
        // minimum.
        await(() -> "99.0".equals(IntercomRegistry.getInstance().getDeviceByPrefix(info.shortId).minAppVersion));
        MainContainerActivity activity = start(null).get();
        // progressDialog is only set once the task has decided, and waiting for it keeps the test
        // independent of the task's timing.
        await(() -> activity.versionCheckTask.progressDialog != null);
        AlertDialog dialog = activity.versionCheckTask.progressDialog;
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Only the scheme of the started intent's URI is checked.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }
}
