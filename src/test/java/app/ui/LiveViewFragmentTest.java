package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.fenbevik.fenbevik.R;

import java.util.HashSet;
import java.util.Set;
import java.util.ArrayList;
import java.util.Arrays;

import app.camera.AudioPlayer;
import app.camera.AutoCamera;
import app.camera.CameraConfig;
import app.camera.CameraStatus;
import app.camera.TransportType;
import app.fenbevik.core.AppSecurityManager;
import app.model.IntercomRegistry;
import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.smartlocks.CustomSmartlock;
import standin.IntercomStandIn;

/** Live tab (jobs B1-B4): the main screen's tab 0 against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the frames' colours
public class LiveViewFragmentTest extends StationTestBase {

    public LiveViewFragmentTest() {
        super("bellpo1", "secret");
    }

    /**
     * Sets a far-future licence and the user's watchAlways flag before the station is added, then
     * returns tab 0's fragment from the activity's static tab list.
     */
    private LiveViewFragment openLive() throws Exception {
        standIn.appLicensedUntil = "2099-01-01";
        standIn.findUser(user).watchAlways = true;
        addStation(user, password);
        openTab(0);
        return (LiveViewFragment) MainContainerActivity.tabFragments.get(0);
    }

    /**
     * B1: picking the second station of the list makes it active and refreshes it from the device. The camera set-up
     * of a station of another name gets the MAC that its name stands for; one whose name stands for none (past the
     * maker's prefixes) none.
     */
    @Test
    public void pickStationFromList() throws Exception {
        standIn.users.add(new IntercomStandIn.User("bellpo2", "pw2"));
        addStation("bellpo2", "pw2");
        LiveViewFragment live = openLive();
        // Drops the requests made while opening, so the getuser.cgi check below sees only what the
        // pick caused.
        standIn.requests.clear();

        // performItemClick needs a row view, so position 1's row is built from the adapter; that
        // row is bellpo2, the second station added.
        View row = live.listView.getAdapter().getView(1, null, live.listView);
        live.listView.performItemClick(row, 1, 1);

        assertEquals("bellpo2", IntercomRegistry.getInstance().getActivePeripheral().deviceId);
        await(() -> standIn.requests("getuser.cgi").stream()
                .anyMatch(r -> "bellpo2".equals(r.param("u"))));

        // two more stations, stored as the login does; their camera set-ups start as the settings tab's save starts them
        standIn.users.add(new IntercomStandIn.User("gatepo1", "pw3"));
        standIn.users.add(new IntercomStandIn.User("zzzzzz1", "pw4"));
        app.device.IntercomInfo gate = addStation("gatepo1", "pw3");
        addStation("zzzzzz1", "pw4");
        ((IntercomApp) context).submitAllTasks();
        java.util.concurrent.ThreadPoolExecutor setups = (java.util.concurrent.ThreadPoolExecutor) ((IntercomApp) context).executor;
        // All submitted work is done once the executor's completed count catches up with its task
        // count.
        await(() -> setups.getCompletedTaskCount() == setups.getTaskCount());
        // gatepo1's camera config gets the MAC its stored info reports, while zzzzzz1's gets none.
        assertEquals(gate.getMacAddress(), ((CameraConfig) CameraConfig.instances.get("gatepo1")).mac);
        assertNull(((CameraConfig) CameraConfig.instances.get("zzzzzz1")).mac);
    }

    /** Adds the station on the LAN through the settings tab and opens the live tab. */
    private LiveViewFragment openLiveOnLan() throws Exception {
        standIn.appLicensedUntil = "2099-01-01";
        standIn.findUser(user).watchAlways = true;
        // addStationOnLan returns the main activity, and its first menu button opens the live tab.
        MainContainerActivity activity = addStationOnLan();
        tap(activity.menuButtons.get(0));
        LiveViewFragment live = (LiveViewFragment) MainContainerActivity.tabFragments.get(0);
        // Returns only once the session reports PLAYING, so callers start with video running.
        await(() -> live.state == CameraStatus.PLAYING);
        return live;
    }

    /** B2: the device's MJPEG video comes over the LAN transport and its frames are shown. */
    @Test
    public void watchOverLan() throws Exception {
        LiveViewFragment live = openLiveOnLan();
        assertEquals(TransportType.LAN, live.session.getTransport());
        assertFalse(standIn.requests("/axis-cgi/mjpg/video.cgi").isEmpty());
        // the stand-in's 64x48 frames, cropped for the station, each of its own colour: new frames reach the screen
        Set<Integer> colours = new HashSet<>();
        // Samples the shown bitmap on each poll until two distinct centre colours have been seen;
        // a poll before any BitmapDrawable is set adds nothing.
        await(() -> {
            if (live.snapshotView.getDrawable() instanceof BitmapDrawable) {
                Bitmap shown = ((BitmapDrawable) live.snapshotView.getDrawable()).getBitmap();
                assertEquals(48, shown.getHeight());
                colours.add(shown.getPixel(shown.getWidth() / 2, 24));
            }
            return colours.size() >= 2;
        });
    }

    /** B2 (listen) and B3: pickup plays the device's audio and sends the microphone to it; hang-up ends the talk. */
    @Test
    public void talkOverLan() throws Exception {
        LiveViewFragment live = openLiveOnLan();
        // the device reports audio support, so the pickup button shows
        await(() -> live.pickupButton.getVisibility() == View.VISIBLE);
        live.pickupButton.performClick();
        // Pickup swaps the buttons at once and marks the active device as talking.
        assertEquals(View.VISIBLE, live.hangupButton.getVisibility());
        assertTrue(IntercomRegistry.getInstance().getActiveDevice(true).isTalking);
        // the first decoded frame of receive.cgi makes the LAN session the audio source
        await(() -> ((AutoCamera) live.session).audioSource instanceof AudioPlayer);
        await(() -> standIn.speakerAudio.size() >= 160);
        // Hang-up must restore the pickup button and clear isTalking.
        live.hangupButton.performClick();
        assertEquals(View.VISIBLE, live.pickupButton.getVisibility());
        assertFalse(IntercomRegistry.getInstance().getActiveDevice(true).isTalking);
    }

    /** B4: the open button triggers relay 1 (door.cgi?r=1), the light button switches the light. */
    @Test
    public void openDoorAndSwitchLight() throws Exception {
        LiveViewFragment live = openLive();
        // The controls are clicked only after the fragment's session exists.
        await(() -> live.session != null);
        live.getView().findViewById(R.id.open1).performClick();
        await(() -> standIn.relayTriggers.getOrDefault("1", 0) == 1);
        live.getView().findViewById(R.id.light).performClick();
        await(() -> standIn.lightOn);
    }

    /** The open button's picker, as its first entry shows it. */
    private ListView openPicker(LiveViewFragment live) throws Exception {
        // Taps the open button and returns the list of the dialog it raises; callers pick entries
        // by position.
        tap(live.getView().findViewById(R.id.open1));
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /**
     * D8: with two relays and two custom smartlocks, the open button shows a picker of all four; a smartlock sends its
     * URL, the second relay opens relay 2 (door.cgi?r=2).
     */
    @Test
    public void openPickerOpensSmartlockAndSecondRelay() throws Exception {
        // Two trigger times give two relays, which the count of four below confirms. Their names
        // are sent base64-encoded as UTF-16 and appear decoded in the picker.
        standIn.relays.put("outputtriggertimes", "5000,3000");
        standIn.relays.put("outputnames", net.digest.Encoding.base64EncodeUtf16("Door") + "," + net.digest.Encoding.base64EncodeUtf16("Gate"));
        LiveViewFragment live = openLive();
        await(() -> live.session != null);
        // the locks as the settings tab's smartlock screen saves them with the device
        String carport = "http://127.0.0.1:" + IntercomStandIn.DEFAULT_PORT + "/carport/open";
        IntercomRegistry.getInstance().getActivePeripheral().smartlocks = new ArrayList<>(Arrays.asList(
                new CustomSmartlock("custom_1", "Carport", carport, true), new CustomSmartlock("custom_2", "Shed", carport + "/shed", true)));
        // The locks are saved with the device list so that the picker built on the next tap
        // includes them.
        IntercomRegistry.getInstance().saveDevices(context, IntercomRegistry.getInstance().getDevicesCopy());
        ListView picker = openPicker(live);
        assertEquals(4, picker.getAdapter().getCount());
        assertEquals("Door, Gate, Carport, Shed", picker.getAdapter().getItem(0) + ", " + picker.getAdapter().getItem(1) + ", "
                + picker.getAdapter().getItem(2) + ", " + picker.getAdapter().getItem(3));
        picker.performItemClick(null, 2, 2);
        await(() -> standIn.requests("/carport/open").size() == 1);
        picker = openPicker(live);
        // On a freshly opened picker, position 1 is Gate, the second relay.
        picker.performItemClick(null, 1, 1);
        await(() -> standIn.relayTriggers.getOrDefault("2", 0) == 1);
        // A map holding only relay 2 shows that the smartlock pick triggered no relay.
        assertEquals("{2=1}", standIn.relayTriggers.toString());
    }

    /** B4/D6: opening relay 1 with its lock on asks for its password; a wrong one opens nothing, the right one opens it. */
    @Test
    public void lockedRelayOpensWithItsPassword() throws Exception {
        standIn.relays.put("outputtriggertimes", "5000,3000");
        LiveViewFragment live = openLive();
        await(() -> live.session != null);
        // the lock as the settings tab's relay password screen saves it with the device
        RelayModel door = (RelayModel) IntercomRegistry.getInstance().getActiveDevice(true).relayElements.get(0);
        door.setPassword("4711");
        door.setSecurityEnabled(true);
        IntercomRegistry.getInstance().saveDevices(context, IntercomRegistry.getInstance().getDevicesCopy());
        // Picking relay 1 raises AppSecurityManager's password dialog instead of triggering the
        // relay.
        openPicker(live).performItemClick(null, 0, 0);
        idle();
        android.app.AlertDialog ask = (android.app.AlertDialog) AppSecurityManager.getInstance().dialog.getDialog();
        EditText field = AppSecurityManager.getInstance().dialog.passwordEdit;
        field.setText("1234");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A wrong password keeps the dialog open, and the final map check shows it triggered
        // nothing.
        assertTrue(ask.isShowing());
        field.setText("4711");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> standIn.relayTriggers.getOrDefault("1", 0) == 1);
        // The right password triggers relay 1 once and dismisses the dialog.
        assertFalse(ask.isShowing());
        assertEquals("{1=1}", standIn.relayTriggers.toString());
    }
}
