/*
 * Turns on the app lock in the settings tab with PIN 2468, then runs the activity through pause,
 * stop and restart. After the restart the PIN dialog must show and the current fragment's root
 * view must be INVISIBLE. A wrong PIN keeps both, and the right one dismisses the dialog and makes
 * the view VISIBLE.
 */
package app.fenbevik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import app.ui.SettingsFragment;
import app.ui.StationTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A11: the app lock set in the settings tab asks for its PIN at the next start; a wrong PIN keeps the app locked,
 * the right one lets the user in. */
@RunWith(RobolectricTestRunner.class)
public class AppSecurityManagerTest extends StationTestBase {

    public AppSecurityManagerTest() {
        super("gabcde0001", "secret123");
    }

    @Test
    public void appLockSetInSettingsAsksForItsPin() throws Exception {
        ActivityController<MainContainerActivity> controller = start(null);
        tap(controller.get().findViewById(R.id.activity_main_container_menu_settings));
        // After the settings menu is tapped, index 2 of tabFragments holds the SettingsFragment.
        tap(((SettingsFragment) MainContainerActivity.tabFragments.get(2)).appSecurityLayout);
        Switch enable = (Switch) MainContainerActivity.currentFragment.findViewById2(R.id.settings_security_enable_sw);
        // The switch is marked pressed before the click, as a finger would leave it.
        enable.setPressed(true);
        enable.performClick();
        idle();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The two PIN fields are found as the first two children of the focused field's parent, so
        // that layout must keep them first and in this order.
        ViewGroup fields = (ViewGroup) ask.getCurrentFocus().getParent();
        ((EditText) fields.getChildAt(0)).setText("2468");
        ((EditText) fields.getChildAt(1)).setText("2468");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // the next start covers the screen and asks for the PIN
        controller.pause().stop().restart().start().resume();
        idle();
        // rootView is read after the restart, so it belongs to the fragment shown then.
        View screen = MainContainerActivity.currentFragment.rootView;
        AppSecurityManager manager = AppSecurityManager.getInstance();
        // The lock dialog is the framework AlertDialog, unlike the androidx dialog used to set the
        // PIN.
        AlertDialog dialog = (AlertDialog) manager.dialog.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.INVISIBLE, screen.getVisibility());
        // 1357 differs from the PIN that was set, so the dialog must stay up and the screen stay
        // hidden.
        manager.dialog.passwordEdit.setText("1357");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(View.INVISIBLE, screen.getVisibility());
        manager.dialog.passwordEdit.setText("2468");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, screen.getVisibility());
    }

}
