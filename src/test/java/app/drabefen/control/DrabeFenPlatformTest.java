/*
 * Two tests of the app against the platform object published in DrabeFenPlatformStandIn.current.
 * The first adds a station and starts the screen, then checks the bound package, the connected
 * audio session and enabled notifications. It then feeds a doorbell push through C2DMLibReceiver
 * and compares the platform's recorded notification texts, subscriptions and status flags. The
 * second ends the platform session and waits for the main screen to finish.
 */
package app.drabefen.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenbevik.fenbevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import app.device.IntercomInfo;
import app.util.AppUtils;
import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.app.C2DMLibReceiver;
import de.solnotia.intercomlib.app.IntercomApp;
import app.ui.StationTestBase;
import standin.DrabeFenPlatformStandIn;

/** A16: the app on the DrabeFen platform (its stand-in): the session, ringing and audio focus through it. */
@RunWith(RobolectricTestRunner.class)
public class DrabeFenPlatformTest extends StationTestBase {

    public DrabeFenPlatformTest() {
        super("gabcde0001", "secret123");
    }

    /** The start binds the platform and connects the session; a ring shows on the platform and takes the audio focus. */
    @Test
    public void ringGoesThroughTheConnectedSession() throws Exception {
        IntercomInfo info = addStation(user, password);
        start(null);
        DrabeFenPlatformStandIn platform = DrabeFenPlatformStandIn.current;
        // The first package the platform recorded must be this app's own.
        assertEquals(context.getPackageName(), platform.packages.get(0));
        assertTrue(IntercomApp.audioSession.connected);
        assertTrue(platform.notificationsEnabled);

        // the phone plays the ringtone
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/"
                + AppUtils.getRingtoneUri(context, info.findDevice(user).ringtone)), new ShadowMediaPlayer.MediaInfo(500, 0));
        // ShadowMediaPlayer needs the media info registered just above (500 ms duration) for the
        // ringtone's data source before it can prepare playback. The push then carries the
        // station's short id, a doorbell flag of 1 and a push id.
        C2DMLibReceiver.handleMessage(context, new Intent().putExtra("intercom", info.shortId)
                .putExtra("doorbell", "1").putExtra("pushid", "4712"), null);

        String name = info.findDevice(user).localName;
        // The notification is compared as four strings in order: ring title with the device's
        // local name, ring content, dismiss label and ok label.
        assertArrayEquals(new String[]{context.getString(R.string.app_push_ring_extended, name),
                context.getString(R.string.ringContent_drabefen), context.getString(R.string.common_dismiss),
                context.getString(R.string.common_ok)}, platform.notifications.get(0));
        // Subscriptions and status flags are compared as whole arrays, so any extra or missing
        // entry fails.
        assertArrayEquals(new int[]{0x50000}, platform.subscriptions);
        assertArrayEquals(new boolean[]{true, true}, platform.statusFlags);
    }

    /** Ending the platform's session closes the main screen (WatchdogThread of the live tab). */
    @Test
    public void endingTheSessionClosesTheScreen() throws Exception {
        MainContainerActivity activity = start(null).get();
        // Real time passes for 3.5 s, and the screen must still be open while the session lives.
        Thread.sleep(3500);
        assertFalse(activity.isFinishing());

        DrabeFenPlatformStandIn.current.endSession();
        assertFalse(IntercomApp.audioSession.connected);
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s of real time, advancing the main looper 100 ms per round so delayed
        // messages run.
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
    }
}
