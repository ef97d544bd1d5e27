/*
 * Starts the main screen with no station added and selects tab 1. A FirstLaunchDialog with two
 * rows must appear, the first labelled with the demo text. Clicking that row must leave the demo
 * account launched and registered in IntercomRegistry under DemoAccountManager.demoId.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.model.IntercomRegistry;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import app.ui.StationTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A15: without any intercom the archive tab offers the demo; choosing it adds the demo account. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchDialogTest extends StationTestBase {

    public FirstLaunchDialogTest() {
        super("gabcde0001", "secret123");
    }

    @Test
    public void archiveWithoutDevicesOffersDemoWhichAddsTheDemoAccount() {
        MainContainerActivity activity = start(null).get();
        activity.selectTab(1);
        // Idling the main looper runs the posted work, so the dialog exists before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FirstLaunchDialog);
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.dialog_list_fragment);
        assertEquals(2, list.getAdapter().getCount());
        // The row is built straight from the adapter, at position 0, since the test clicks that
        // view itself.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(context.getString(R.string.app_first_launch_demo),
                ((TextView) row.findViewById(R.id.tvTextViewCenter)).getText().toString());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the newest dialog; comparing it with the first shows whether a
        // second dialog has opened.
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != dialog && consent.isShowing()) {
            // the data-collection consent comes first; either answer starts the demo
            ((androidx.appcompat.app.AlertDialog) consent).getButton(Dialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both checks go through singletons, so they hold whichever way the consent question was
        // skipped or answered.
        assertTrue(DemoAccountManager.getInstance().launched);
        assertNotNull(IntercomRegistry.getInstance().findPeripheral(DemoAccountManager.demoId));
    }
}
