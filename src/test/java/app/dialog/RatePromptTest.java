/*
 * Checks the rating prompt through the RateThisApp preferences. A first start records an install
 * date and a launch count of 1, with no dialog. With the count forced to 9, the next start shows
 * the dialog, whose positive button opens a market link and sets rta_opt_out. A start after that
 * shows no dialog.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import app.ui.StationTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A17: the main screen counts its starts; the tenth asks for a rating, which opens the store and ends the prompt. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest extends StationTestBase {

    public RatePromptTest() {
        super("gabcde0001", "secret123");
    }

    private MainContainerActivity launch() {
        // dialogRef is reset before each start, so a non-null value afterwards can only come from
        // that start.
        RatePrefs.dialogRef = null;
        MainContainerActivity activity = start(null).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void tenthStartAsksForRatingThatOpensTheStore() throws Exception {
        addStation(user, password);
        SharedPreferences rate = context.getSharedPreferences("RateThisApp", 0);
        launch();
        assertTrue(rate.getLong("rta_install_date", 0) > 0);
        assertEquals(1, rate.getInt("rta_launch_times", 0));
        assertNull(RatePrefs.dialogRef);

        // eight more starts later
        rate.edit().putInt("rta_launch_times", 9).commit();
        // With the stored count at 9, this start is the tenth.
        MainContainerActivity activity = launch();
        AlertDialog dialog = (AlertDialog) RatePrefs.dialogRef.get();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the URI scheme is checked, so the package named in the link does not matter here.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        assertTrue(rate.getBoolean("rta_opt_out", false));

        launch();
        assertNull(RatePrefs.dialogRef);
    }
}
