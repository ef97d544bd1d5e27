package de.solnotia.intercomlib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import app.camera.CameraConfig;
import app.camera.CameraStatus;
import app.camera.StreamSession;
import app.device.IntercomInfo;
import app.model.IntercomRegistry;
import app.ui.LiveViewFragment;
import app.util.AppUtils;

import app.ui.StationTestBase;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

import standin.IntercomStandIn;

/**
 * A7 and A3: a quick action (notification or shortcut) brings the main screen to the live tab, which asks for the
 * station it names: Unlock opens that station's default relay, the first that its user may open, and Talk picks it up
 * after the ring (its user may not watch at any time). One for an unknown user does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MainContainerActivityQuickActionTest extends StationTestBase {

    public MainContainerActivityQuickActionTest() {
        super("gabcde1", "secret123");
    }

    @Test
    public void unlockOnTheRingOfTheStationNotShownOpensItsDefaultRelay() throws Exception {
        // A licence date far ahead, so the stations are treated as licensed.
        standIn.appLicensedUntil = "2099-01-01";
        IntercomInfo info = addStationWithTheGateAllowed();
        // a second station, of another intercom, whose user may open every relay; the app then starts again from
        // both, which picks each one's default relay (the second's: the door, relay 1)
        standIn.users.add(new IntercomStandIn.User("hijklm0001", password));
        // hijklm0001 may open every relay, as no relay rights are set for it.
        IntercomInfo other = addStation("hijklm0001", password);
        // A restart, so the registry reloads both stations and picks each one's default relay.
        IntercomRegistry.instance = null;
        IntercomRegistry.getInstance().loadState(context);
        // station 1 rings, then station 2: the main screen would open on station 2, the last to ring
        deliverPush(new Intent().putExtra("intercom", info.shortId).putExtra("doorbell", "1").putExtra("pushid", "4711"));
        deliverPush(new Intent().putExtra("intercom", other.shortId).putExtra("doorbell", "1").putExtra("pushid", "4712"));
        Notification ring = awaitNotification(info.shortId, 4711);
        Notification otherRing = awaitNotification(other.shortId, 4712);
        // actions[0] is Talk and actions[1] is Unlock, as the tests use them.
        assertEquals(2, otherRing.actions.length);
        // The registry's requested station is the last to ring.
        assertEquals(other.shortId, IntercomRegistry.getInstance().requestedId);

        // Unlock on station 1's notification starts the main screen
        ActivityController<MainContainerActivity> controller = start(shadowOf(ring.actions[1].actionIntent).getSavedIntent());
        MainContainerActivity activity = controller.get();
        // Tab 0 is the live tab.
        assertEquals(0, MainContainerActivity.selectedTab);
        await(() -> !standIn.relayTriggers.isEmpty());
        // only station 1's unlock reached the device (door.cgi?r=2), for its gate
        assertEquals(user, IntercomRegistry.getInstance().getActivePeripheral().deviceId);
        // Relay 2, station 1's gate, and not station 2's door, because the intent names station 1.
        assertEquals("2", standIn.requests("door.cgi").get(0).param("r"));

        // The live tab is left first, so the unknown intent must bring it back.
        activity.selectTab(1);
        // gabcde0999 was never stored.
        Intent unknown = AppUtils.createUnlockIntent(context, "gabcde0999");
        controller.newIntent(unknown);
        // The same Intent object is handed to the screen, which removes its "action" extra once
        // the intent has been handled; that removal is the signal the wait looks for.
        await(() -> !unknown.hasExtra("action"));
        // nothing more was opened
        assertEquals("{2=1}", standIn.relayTriggers.toString());
    }

    /**
     * A3: Talk on the ring notification of a station on the LAN, while no main screen exists and another station was
     * the one shown, starts the main screen, which picks the station up once its stream plays, also on a phone that
     * is slow to start it: the device gets the microphone's audio, hang-up shows and ends the Talk.
     */
    @Test
    public void talkOnTheRingStartsTheMainScreenAndTalks() throws Exception {
        standIn.appLicensedUntil = "2099-01-01";
        standIn.doorbells = 1;
        standIn.users.add(new IntercomStandIn.User("hijklm1", password));
        // The first station added is the active one, as the next line checks.
        addStationOnLan(user, "hijklm1");
        assertEquals("gabcde", IntercomRegistry.getInstance().getActiveDevice(true).shortId);
        // the user leaves the app, whose process ends
        leaveScreens();
        newProcess();
        // The push names hijklm, not the active gabcde.
        deliverPush(new Intent().putExtra("intercom", "hijklm").putExtra("doorbell", "1").putExtra("pushid", "4713"));
        Notification ring = awaitNotification("hijklm", 4713);
        Thread.sleep(2000);
        Intent talk = shadowOf(ring.actions[0].actionIntent).getSavedIntent();
        // the cloud answers the paid-WAN check (unpaid, a new station starts as paid) once the stream plays
        standIn.accountAnswer = new CountDownLatch(1);
        start(talk);
        // the phone's main thread is busy for half a second
        Thread.sleep(500);
        LiveViewFragment live = (LiveViewFragment) MainContainerActivity.tabFragments.get(0);
        // The Talk needs the stream to play on hijklm before it can pick up; only then is the
        // check's answer released.
        await(() -> live.state == CameraStatus.PLAYING && "hijklm".equals(IntercomRegistry.getInstance().getActiveDevice(true).shortId));
        standIn.accountAnswer.countDown();
        await(() -> standIn.speakerAudio.size() >= 160 && live.hangupButton.getVisibility() == View.VISIBLE);
        assertEquals("hijklm", IntercomRegistry.getInstance().getActiveDevice(true).shortId);
        assertTrue(IntercomRegistry.getInstance().getActiveDevice(true).isTalking);
        // done once: the action is taken off the intent
        assertFalse(talk.hasExtra("action"));

        hangUpEndsTheTalk(live);
    }

    /** Hang-up is shown and enabled; its press ends the Talk: the device gets no more audio. */
    private void hangUpEndsTheTalk(LiveViewFragment live) throws InterruptedException {
        // After the tap, 500 ms let audio already under way arrive; then no new entries may come
        // in the next second.
        assertTrue(live.hangupButton.isShown() && live.hangupButton.isEnabled());
        tap(live.hangupButton);
        assertFalse(IntercomRegistry.getInstance().getActiveDevice(true).isTalking);
        Thread.sleep(500);
        int sent = standIn.speakerAudio.size();
        Thread.sleep(1000);
        assertEquals(sent, standIn.speakerAudio.size());
    }

    /**
     * A7: Talk on the ring notification of a station while the app is in front on its settings tab, after its live tab
     * played another station, on a phone that is busy right after the live tab comes back: the live tab switches to the
     * station, whose stream plays, and picks it up.
     */
    @Test
    public void talkOnTheRingOfAnotherStationSwitchesToItAndTalks() throws Exception {
        standIn.appLicensedUntil = "2099-01-01";
        standIn.doorbells = 1;
        standIn.users.add(new IntercomStandIn.User("hijklm1", password));
        MainContainerActivity activity = addStationOnLan(user, "hijklm1");
        activity.menuButtons.get(0).performClick();
        LiveViewFragment live = (LiveViewFragment) MainContainerActivity.tabFragments.get(0);
        await(() -> live.state == CameraStatus.PLAYING);
        assertEquals("gabcde", IntercomRegistry.getInstance().getActiveDevice(true).shortId);
        activity.menuButtons.get(2).performClick();
        idle();
        // recursive is false, so the callback sees only the activity's own fragments. It
        // busy-waits for 500 ms on the main thread when the live tab resumes and returns at once
        // for any other fragment.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager manager, Fragment resumed) {
                // the phone's main thread is busy for half a second once the live tab is back
                for (long end = System.currentTimeMillis() + (resumed == live ? 500 : 0); System.currentTimeMillis() < end; ) {
                    Thread.onSpinWait();
                }
            }
        }, false);

        deliverPush(new Intent().putExtra("intercom", "hijklm").putExtra("doorbell", "1").putExtra("pushid", "4714"));
        Notification ring = awaitNotification("hijklm", 4714);
        // The screen already exists, so the Talk intent reaches it through onNewIntent.
        activity.onNewIntent(shadowOf(ring.actions[0].actionIntent).getSavedIntent());
        // Audio at the device shows the Talk started after the switch.
        await(() -> standIn.speakerAudio.size() >= 160);
        assertEquals("hijklm", IntercomRegistry.getInstance().getActiveDevice(true).shortId);
        assertEquals(CameraStatus.PLAYING, live.state);
    }

    /**
     * A Talk on the ring notification of the station that the live tab showed, pressed on the settings tab, waits for
     * the new session's paid-WAN check; the user presses the screen's Talk meanwhile, which takes its place; the
     * check's late answer (which differs from the state stored) leaves that Talk on its session: hang-up shown and
     * enabled, and its press ends the transmit.
     */
    @Test
    public void aTalkOnTheScreenWhileOneFromTheNotificationWaitsIsTheOnlyOne() throws Exception {
        standIn.appLicensedUntil = "2099-01-01";
        standIn.doorbells = 1;
        MainContainerActivity activity = addStationOnLan();
        // the cloud's paid-WAN check answers paid, unlike the state stored (a restart), once released
        standIn.paidWanUntil = "2099-01-01";
        standIn.accountAnswer = new CountDownLatch(1);
        activity.menuButtons.get(0).performClick();
        LiveViewFragment live = (LiveViewFragment) MainContainerActivity.tabFragments.get(0);
        // The check has been asked for, and its answer is held by the latch.
        await(() -> live.state == CameraStatus.PLAYING && !standIn.requests("/intercom/account").isEmpty());
        // Kept to tell when the Talk intent has made the live tab start a new session.
        StreamSession before = live.session;
        activity.menuButtons.get(2).performClick();
        idle();
        deliverPush(new Intent().putExtra("intercom", "gabcde").putExtra("doorbell", "1").putExtra("pushid", "4715"));
        Notification ring = awaitNotification("gabcde", 4715);
        Intent talk = shadowOf(ring.actions[0].actionIntent).getSavedIntent();
        activity.onNewIntent(talk);
        // The pickup button is enabled on the new session, so the user's Talk is possible while
        // the check still waits.
        await(() -> live.session != before && live.state == CameraStatus.PLAYING && live.pickupButton.isEnabled());
        tap(live.pickupButton);
        // the screen's Talk takes the place of the notification's
        assertFalse(talk.hasExtra("action"));
        // The session carrying the user's Talk; it must still be the live tab's after the late
        // answer.
        StreamSession talking = live.session;
        // the answer comes within the check's 5 s read limit
        standIn.accountAnswer.countDown();
        // paidWan turning true shows the late answer was applied to the station's CameraConfig.
        await(() -> ((CameraConfig) CameraConfig.instances.get(user)).paidWan);
        await(() -> standIn.speakerAudio.size() >= 160);
        // Two seconds of real time and a looper run give the late answer time to replace the
        // session; assertSame shows it did not.
        Thread.sleep(2000);
        idle();
        // the Talk goes on, on its session
        assertSame(talking, live.session);
        hangUpEndsTheTalk(live);
    }

    /**
     * A Talk on the ring notification of another station, delivered while the live tab (which the main screen then
     * makes anew) waits for the paid-WAN check of the one shown: that check's late answer leaves the new live tab on
     * the named station, whose stream plays and takes the Talk, and whose audio goes on until hang-up ends it.
     */
    @Test
    public void aLateCheckOfTheStationShownBeforeLeavesTheTalkToTheNamedOne() throws Exception {
        standIn.appLicensedUntil = "2099-01-01";
        standIn.doorbells = 1;
        standIn.users.add(new IntercomStandIn.User("hijklm1", password));
        MainContainerActivity activity = addStationOnLan(user, "hijklm1");
        // Held only for the check of the station shown first; the named station's check is not
        // held.
        CountDownLatch shownAnswer = new CountDownLatch(1);
        standIn.accountAnswer = shownAnswer;
        activity.menuButtons.get(0).performClick();
        LiveViewFragment before = (LiveViewFragment) MainContainerActivity.tabFragments.get(0);
        await(() -> before.state == CameraStatus.PLAYING && !standIn.requests("/intercom/account").isEmpty());
        assertEquals("gabcde", IntercomRegistry.getInstance().getActiveDevice(true).shortId);
        // the named station's check answers at once, unpaid, as stored
        standIn.accountAnswer = null;
        deliverPush(new Intent().putExtra("intercom", "hijklm").putExtra("doorbell", "1").putExtra("pushid", "4716"));
        Notification ring = awaitNotification("hijklm", 4716);
        activity.onNewIntent(shadowOf(ring.actions[0].actionIntent).getSavedIntent());
        // The screen makes a new live tab for the named station; the wait is for the fragment to
        // be replaced.
        await(() -> MainContainerActivity.tabFragments.get(0) != before);
        LiveViewFragment live = (LiveViewFragment) MainContainerActivity.tabFragments.get(0);
        // The new tab plays, audio flows and hang-up is shown before the old check is released.
        await(() -> live.state == CameraStatus.PLAYING && standIn.speakerAudio.size() >= 160 && live.hangupButton.isShown());
        assertEquals("hijklm", IntercomRegistry.getInstance().getActiveDevice(true).shortId);
        // the check of the station shown before answers paid, unlike the state stored
        standIn.paidWanUntil = "2099-01-01";
        // Releases the old station's check with a paid answer.
        shownAnswer.countDown();
        await(() -> ((CameraConfig) CameraConfig.instances.get(user)).paidWan);
        int sent = standIn.speakerAudio.size();
        Thread.sleep(2000);
        idle();
        // Audio still grows two seconds after the late answer, so the Talk was not stopped.
        assertTrue(standIn.speakerAudio.size() > sent);
        assertEquals("hijklm", IntercomRegistry.getInstance().getActiveDevice(true).shortId);
        assertEquals(CameraStatus.PLAYING, live.state);
        assertEquals("hijklm1", standIn.speakerUser);
        hangUpEndsTheTalk(live);
    }

}
