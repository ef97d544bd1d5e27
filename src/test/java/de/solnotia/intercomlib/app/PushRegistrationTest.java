package de.solnotia.intercomlib.app;

import app.ui.StationTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.device.IntercomInfo;
import app.support.InstallationId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.IntercomStandIn;

/** A6: the app registers its intercoms' ring lists and its installation for push with the cloud. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends StationTestBase {

    public PushRegistrationTest() {
        super("gabcde0001", "secret123");
    }

    @Test
    public void prefetchRegistersRingListWithTheCloud() throws Exception {
        IntercomInfo info = addStation(user, password);
        ((IntercomApp) context.getApplicationContext()).prefetchUrls();

        IntercomStandIn.Request reg = awaitRequest("/intercom/pushreg");
        assertNotNull(reg);
        assertEquals("pushreg", reg.param("action"));
        assertEquals("Android", reg.param("app"));
        assertNotNull(reg.param("installation"));
        // reg.toString() is the failure message, so the whole request is shown when the ring list
        // does not start with the station's short id followed by a colon.
        assertTrue(reg.toString(), reg.param("ring").startsWith(info.shortId + ":"));
    }

    /** A6: the next launch registers with the installation id of the first. */
    @Test
    public void aNewLaunchRegistersTheSameInstallation() throws Exception {
        addStation(user, password);
        // each launch starts without the id that an earlier test's app held
        InstallationId.instance = null;
        ((IntercomApp) context.getApplicationContext()).prefetchUrls();
        // Only the first request is awaited by path here. The second request goes to the same
        // path, so it is waited for by count below.
        String first = awaitRequest("/intercom/pushreg").param("installation");
        // the app starts again: its installation id is looked up anew
        InstallationId.instance = null;
        ((IntercomApp) context.getApplicationContext()).prefetchUrls();
        await(() -> standIn.requests("/intercom/pushreg").size() > 1);
        assertNotNull(first);
        // The ids match even though instance was cleared in between, which shows that the id is
        // not held only in InstallationId.instance.
        assertEquals(first, standIn.requests("/intercom/pushreg").get(1).param("installation"));
    }
}
