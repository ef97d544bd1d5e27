package app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.IntercomRegistry;
import de.solnotia.intercomlib.activities.MainContainerActivity;
import standin.IntercomStandIn;

/** A8: a live/<id> link opens the main screen on the live tab with that station selected and connected. */
@RunWith(RobolectricTestRunner.class)
public class LiveDeepLinkTest extends StationTestBase {

    public LiveDeepLinkTest() {
        super("aaaaaa1", "secret");
    }

    @Test
    public void liveLinkSelectsItsStation() throws Exception {
        standIn.users.add(new IntercomStandIn.User("bbbbbb1", "pw2"));
        addStation(user, password);
        addStation("bbbbbb1", "pw2");
        // The first added station is active before the link, so the later assertion proves that
        // the link changed it.
        assertEquals(user, IntercomRegistry.getInstance().getActivePeripheral().deviceId);

        // The link carries bbbbbb while the station's id is bbbbbb1; the assertions below require
        // that this still selects bbbbbb1.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fenbevik://live/bbbbbb"));
        start(link).get();
        idle();

        assertEquals(0, MainContainerActivity.selectedTab);
        assertEquals("bbbbbb1", IntercomRegistry.getInstance().getActivePeripheral().deviceId);
        // the stream's connect task checks the station's internet service
        await(() -> standIn.requests("/intercom/account").stream()
                .anyMatch(r -> "bbbbbb1".equals(r.param("userId"))));
    }
}
