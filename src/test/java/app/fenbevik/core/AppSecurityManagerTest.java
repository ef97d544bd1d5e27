package app.fenbevik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.models.admin.RelayModel;
import app.ui.StationTestBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** A11: with the app lock on, returning to the app asks for the password; a wrong one keeps it locked;
 * a relay lock opens with the relay's password. */
@RunWith(RobolectricTestRunner.class)
public class AppSecurityManagerTest extends StationTestBase {

    public AppSecurityManagerTest() {
        super("gabcde0001", "secret123");
    }

    @Test
    public void appLockAsksForPasswordOnResume() {
        android.content.Context ctx = context;
        // (the password itself can't be saved here: PasswordCipher needs the AndroidKeyStore, which Robolectric lacks)
        ctx.getSharedPreferences("appsecurity", 0).edit().putBoolean("applockenabled", true).commit();

        ActivityController<MainContainerActivity> controller = start(null);
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        AppSecurityManager manager = AppSecurityManager.getInstance();
        assertNotNull(manager.dialog);
        AlertDialog dialog = (AlertDialog) manager.dialog.getDialog();
        assertTrue(dialog.isShowing());
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        manager.dialog.passwordEdit.setText("0000");
        ok.performClick();
        assertTrue(dialog.isShowing());
        assertTrue(manager.isUnlockValid(LockType.APP, ctx));

        // a relay lock checks the relay's own password; the right one unlocks and tells the listeners
        RelayModel relay = new RelayModel(1);
        relay.setPassword("4711");
        List<LockType> unlocked = new ArrayList<>();
        manager.addListener((type, success, cancelled, code, message) -> {
            if (success) {
                unlocked.add(type);
            }
        });
        manager.authenticate(LockType.RELAY, relay, controller.get(), controller.get().getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog relayDialog = (AlertDialog) manager.dialog.getDialog();
        manager.dialog.passwordEdit.setText("4711");
        relayDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(relayDialog.isShowing());
        assertEquals(Collections.singletonList(LockType.RELAY), unlocked);
    }
}
