package de.solnotia.intercomlib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.C2DMLibReceiver;
import de.solnotia.intercomlib.app.StandInAccountBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A4: the incoming-call screen shows the call and the device picture; Open unlocks through the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CallNotificationActivityTest extends StandInAccountBase {

    private CallNotificationActivity launch() {
        Intent call = new Intent(context, CallNotificationActivity.class)
                .putExtra("extra_intercom_user", USER)
                .putExtra("extra_title", "Front door")
                .putExtra("extra_sound", "android.resource://" + context.getPackageName() + "/raw/-1");
        return Robolectric.buildActivity(CallNotificationActivity.class, call).setup().get();
    }

    @Test
    public void showsCallLoadsPictureAndOpensOrIsCancelled() throws Exception {
        addAccount();
        CallNotificationActivity activity = launch();
        assertEquals("Front door", ((TextView) activity.findViewById(R.id.activity_call_notification_title_tv)).getText().toString());
        assertNotNull(awaitRequest("/axis-cgi/jpg/image.cgi"));

        activity.findViewById(R.id.activity_call_notification_open_btn).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainContainerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("unlock", open.getStringExtra("action"));
        assertEquals(USER, open.getStringExtra("intercomUser"));
        assertTrue(activity.isFinishing());

        // a push telling that the call was answered elsewhere closes the screen
        CallNotificationActivity second = launch();
        C2DMLibReceiver.handleMessage(context, new Intent().putExtra("intercom", USER.substring(0, 6)).putExtra("audioStarted", "1"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }
}
