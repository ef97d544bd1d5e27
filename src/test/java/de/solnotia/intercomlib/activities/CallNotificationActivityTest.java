package de.solnotia.intercomlib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.device.IntercomInfo;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.C2DMLibReceiver;
import app.ui.StationTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A4: with the call screen setting on, a ring push opens the incoming-call screen (its notification's
 * full-screen intent), which shows the call and the device picture; Open unlocks the station's default relay through
 * the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CallNotificationActivityTest extends StationTestBase {

    public CallNotificationActivityTest() {
        super("gabcde0001", "secret123");
    }

    @Test
    public void ringOpensCallScreenThatOpensOrIsCancelled() throws Exception {
        IntercomInfo info = addStationWithTheGateAllowed();
        // The preference is written with commit(), synchronously, before the push, so the push's
        // handler reads it as on.
        context.getSharedPreferences(context.getPackageName(), 0).edit().putBoolean("showcallnotification", true).commit();
        // The notification is tagged with the station's shortId and takes its id from pushid, so
        // the wait below asks for tag shortId and id 4712.
        deliverPush(new Intent().putExtra("intercom", info.shortId).putExtra("doorbell", "1").putExtra("pushid", "4712"));
        Notification n = awaitNotification(info.shortId, 4712);
        assertNotNull(n.fullScreenIntent);
        Intent call = shadowOf(n.fullScreenIntent).getSavedIntent();
        assertEquals(CallNotificationActivity.class.getName(), call.getComponent().getClassName());

        CallNotificationActivity activity = Robolectric.buildActivity(CallNotificationActivity.class, call).setup().get();
        // The title is the ring string filled with the local name of the station's device for this
        // user.
        String title = context.getString(R.string.app_push_ring_extended, info.findDevice(user).localName);
        assertEquals(title, ((TextView) activity.findViewById(R.id.activity_call_notification_title_tv)).getText().toString());
        assertEquals(4712, activity.notificationId);
        assertEquals(info.shortId, activity.tag);
        assertNotNull(awaitRequest("/axis-cgi/jpg/image.cgi"));

        // Open starts the main screen with action "unlock" and the station's user, and finishes
        // the call screen.
        activity.findViewById(R.id.activity_call_notification_open_btn).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainContainerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("unlock", open.getStringExtra("action"));
        assertEquals(user, open.getStringExtra("intercomUser"));
        assertTrue(activity.isFinishing());
        // the main screen opens the station's default relay at the device
        start(open);
        await(() -> !standIn.relayTriggers.isEmpty());
        // r=2 is the gate, the one relay this user may open; {2=1} means it was triggered once and
        // no other relay was.
        assertEquals("2", standIn.requests("door.cgi").get(0).param("r"));
        assertEquals("{2=1}", standIn.relayTriggers.toString());

        // a push telling that the call was answered elsewhere closes the screen
        CallNotificationActivity second = Robolectric.buildActivity(CallNotificationActivity.class, call).setup().get();
        // The push names the intercom by the user's first six characters ("gabcde0001" gives
        // "gabcde") and carries audioStarted. The main looper is run after it, so the screen's
        // finish takes effect before the check.
        C2DMLibReceiver.handleMessage(context, new Intent().putExtra("intercom", user.substring(0, 6)).putExtra("audioStarted", "1"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }
}
