/*
 * Robolectric test of the ring push path. The test adds a station whose gate relay may be opened
 * and delivers a push intent through StationTestBase's deliverPush. It then waits for the
 * notification tagged with the station's short id and numbered with the push id. It checks the
 * title, the two quick actions and the intents behind them, and checks that handling the same push
 * id again posts nothing new.
 */
package de.solnotia.intercomlib.app;

import app.ui.StationTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import app.device.IntercomInfo;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.MainContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A3: a ring push, delivered as Google Play services does, posts the ring notification with its Talk and Unlock actions. */
@RunWith(RobolectricTestRunner.class)
public class C2DMLibReceiverTest extends StationTestBase {

    /**
     * Every test in this class uses this one station account, passed to StationTestBase.
     */
    public C2DMLibReceiverTest() {
        super("gabcde0001", "secret123");
    }

    @Test
    public void ringPushPostsNotificationWithQuickActions() throws Exception {
        IntercomInfo info = addStationWithTheGateAllowed();
        // The pushid 4711 also serves as the notification id: the notification is looked up by the
        // station's shortId as tag and 4711 as id, both here and in the duplicate check below.
        Intent push = new Intent().putExtra("intercom", info.shortId).putExtra("doorbell", "1").putExtra("pushid", "4711");
        deliverPush(push);

        Notification n = awaitNotification(info.shortId, 4711);
        assertNotNull(n);
        String name = info.findDevice(user).localName;
        // The expected title is built from the localName that the station's device record holds
        // for this user.
        assertEquals(context.getString(R.string.app_push_ring_extended, name), n.extras.getString(Notification.EXTRA_TITLE));
        // Talk (video device) and Unlock, which the station's default relay (the gate) allows
        assertEquals(2, n.actions.length);
        assertEquals(context.getString(R.string.quickaction_talk), n.actions[0].title.toString());
        // getSavedIntent gives back the Intent that the PendingIntent was made from, so its target
        // and extras can be checked.
        Intent talk = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(MainContainerActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals("pickup", talk.getStringExtra("action"));
        assertEquals(user, talk.getStringExtra("intercomUser"));
        assertEquals(context.getString(R.string.quickaction_unlock), n.actions[1].title.toString());
        Intent unlock = shadowOf(n.actions[1].actionIntent).getSavedIntent();
        assertEquals("unlock", unlock.getStringExtra("action"));
        assertEquals(user, unlock.getStringExtra("intercomUser"));
        // the incoming-call screen is off by default
        assertNull(n.fullScreenIntent);

        // the same push id again is not shown twice
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // All notifications are cancelled first. That way the null below proves that the repeated
        // push posted nothing, rather than finding the first notification still shown.
        nm.cancelAll();
        C2DMLibReceiver.handleMessage(context, push, null);
        assertNull(shadowOf(nm).getNotification(info.shortId, 4711));
    }
}
