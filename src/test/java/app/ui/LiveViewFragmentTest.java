package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenbevik.fenbevik.R;

import java.net.InetAddress;

import app.camera.CameraStatus;
import app.device.DiscoveredDevice;
import app.model.AddressResolver;
import app.model.IntercomRegistry;
import de.solnotia.intercomlib.activities.MainContainerActivity;
import standin.IntercomStandIn;

/** Live tab (jobs B1-B4): the main screen's tab 0 against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewFragmentTest extends StationTestBase {

    private LiveViewFragment openLive() throws Exception {
        standIn.appLicensedUntil = "2099-01-01";
        standIn.findUser(USER).watchAlways = true;
        addStation(USER, PASS);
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
        waitFor("getuser.cgi of aaaaaa2", () -> standIn.requests("getuser.cgi").stream()
                .anyMatch(r -> "aaaaaa2".equals(r.param("u"))));
    }

    /** B3: pickup starts the talk state and hang-up ends it. */
    @Test
    public void talk() throws Exception {
        LiveViewFragment live = openLive();
        waitFor("a session", () -> live.session != null);
        live.pickupButton.performClick();
        assertEquals(View.VISIBLE, live.hangupButton.getVisibility());
        assertTrue(IntercomRegistry.getInstance().getActiveDevice(true).isTalking);
        live.hangupButton.performClick();
        assertEquals(View.VISIBLE, live.pickupButton.getVisibility());
        assertEquals(false, IntercomRegistry.getInstance().getActiveDevice(true).isTalking);
    }

    /** B4: the open button triggers relay 1 (door.cgi?r=1), the light button switches the light. */
    @Test
    public void openDoorAndSwitchLight() throws Exception {
        LiveViewFragment live = openLive();
        waitFor("a session", () -> live.session != null);
        live.getView().findViewById(R.id.open1).performClick();
        waitFor("door.cgi?r=1", () -> standIn.relayTriggers.getOrDefault("1", 0) == 1);
        live.getView().findViewById(R.id.light).performClick();
        waitFor("light.cgi", () -> standIn.lightOn);
    }
}
