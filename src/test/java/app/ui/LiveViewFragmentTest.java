package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.fenbevik.fenbevik.R;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

import app.camera.AudioPlayer;
import app.camera.AutoCamera;
import app.camera.CameraStatus;
import app.camera.TransportType;
import app.device.DiscoveredDevice;
import app.model.AddressResolver;
import app.model.IntercomRegistry;
import de.solnotia.intercomlib.activities.MainContainerActivity;
import standin.IntercomStandIn;

/** Live tab (jobs B1-B4): the main screen's tab 0 against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the frames' colours
public class LiveViewFragmentTest extends StationTestBase {

    public LiveViewFragmentTest() {
        super("aaaaaa1", "secret");
    }

    private LiveViewFragment openLive() throws Exception {
        standIn.appLicensedUntil = "2099-01-01";
        standIn.findUser(user).watchAlways = true;
        addStation(user, password);
        openTab(0);
        return (LiveViewFragment) MainContainerActivity.tabFragments.get(0);
    }

    /** B1: picking the second station of the list makes it active and refreshes it from the device. */
    @Test
    public void pickStationFromList() throws Exception {
        standIn.users.add(new IntercomStandIn.User("aaaaaa2", "pw2"));
        addStation("aaaaaa2", "pw2");
        LiveViewFragment live = openLive();
        standIn.requests.clear();

        View row = live.listView.getAdapter().getView(1, null, live.listView);
        live.listView.performItemClick(row, 1, 1);

        assertEquals("aaaaaa2", IntercomRegistry.getInstance().getActivePeripheral().deviceId);
        await(() -> standIn.requests("getuser.cgi").stream()
                .anyMatch(r -> "aaaaaa2".equals(r.param("u"))));
    }

    /**
     * Adds the station as a user does, through the settings tab with the device's address (the login field takes 10
     * characters, so this machine is "0", this host), turns LAN-only on and opens the live tab.
     */
    private LiveViewFragment openLiveOnLan() throws Exception {
        standIn.appLicensedUntil = "2099-01-01";
        standIn.findUser(user).watchAlways = true;
        MainContainerActivity activity = openTab(2);
        SettingsFragment settings = (SettingsFragment) MainContainerActivity.tabFragments.get(2);
        tap(settings.addDeviceText);
        DeviceSettingsFragment add = (DeviceSettingsFragment) MainContainerActivity.currentFragment;
        add.usernameField.setText(user + "@0");
        add.passwordField.setText(password);
        add.findViewById2(R.id.save).performClick();
        // saved, and the new account's camera set-up (ConnectionRunnable kind 7) asked the cloud
        await(() -> !standIn.requests("/intercom/info").isEmpty()
                && !(MainContainerActivity.currentFragment instanceof DeviceSettingsFragment));
        tap(settings.findViewById2(R.id.settings1_lanonly_sw));
        tap(activity.menuButtons.get(0));
        LiveViewFragment live = (LiveViewFragment) MainContainerActivity.tabFragments.get(0);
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
        assertEquals(View.VISIBLE, live.hangupButton.getVisibility());
        assertTrue(IntercomRegistry.getInstance().getActiveDevice(true).isTalking);
        // the first decoded frame of receive.cgi makes the LAN session the audio source
        await(() -> ((AutoCamera) live.session).audioSource instanceof AudioPlayer);
        await(() -> standIn.speakerAudio.size() >= 160);
        live.hangupButton.performClick();
        assertEquals(View.VISIBLE, live.pickupButton.getVisibility());
        assertFalse(IntercomRegistry.getInstance().getActiveDevice(true).isTalking);
    }

    /** B4: the open button triggers relay 1 (door.cgi?r=1), the light button switches the light. */
    @Test
    public void openDoorAndSwitchLight() throws Exception {
        LiveViewFragment live = openLive();
        await(() -> live.session != null);
        live.getView().findViewById(R.id.open1).performClick();
        await(() -> standIn.relayTriggers.getOrDefault("1", 0) == 1);
        live.getView().findViewById(R.id.light).performClick();
        await(() -> standIn.lightOn);
    }
}
