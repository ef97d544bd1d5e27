package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import com.fenbevik.fenbevik.R;

import app.device.VideoRecording;
import app.player.PlayerFragment;
import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.activities.history.CloudRecordingPlayActivity;
import standin.IntercomStandIn;

/** Archive tab (jobs C1, C2 and its licence gate): the main screen's tab 1 against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore decodes the saved picture
public class ArchiveFragmentTest extends StationTestBase {

    public ArchiveFragmentTest() {
        super("aaaaaa1", "secret");
    }

    /**
     * Must run after addStation, as every test here does; the cast holds only while tab 1 of the
     * activity's static tab list is the archive.
     */
    private ArchiveFragment openArchive() {
        openTab(1);
        return (ArchiveFragment) MainContainerActivity.tabFragments.get(1);
    }

    /**
     * Builds row 0 of adapter2 afresh and returns its error text only while that view is visible,
     * so null means the row shows no error.
     */
    private String shownMessage(ArchiveFragment archive) {
        View item = archive.adapter2.getView(0, null, archive.gallery);
        TextView message = item.findViewById(R.id.archive_error_message);
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }

    /** C1 and C2: the archive lists the device's ring pictures; the context menu saves the shown one. */
    @Test
    public void browseHistoryAndSavePicture() throws Exception {
        standIn.appLicensedUntil = "2099-01-01";
        standIn.event("ring");
        // The two ring events need distinct picture times, and without the pause they could share
        // one.
        Thread.sleep(5); // another picture time
        standIn.event("ring");
        // The motion event must stay out of the list: only the two ring events are expected as
        // items.
        standIn.event("motion");
        addStation(user, password);
        ArchiveFragment archive = openArchive();

        // The history loads in the background, so the counts are read only once viewState reaches
        // 2.
        await(() -> archive.viewState == 2);
        assertEquals(2, archive.items.size());
        assertEquals("ring", standIn.requests("history.cgi").get(0).param("event"));
        assertEquals(Set.of("1", "2"), standIn.requests("history.cgi").stream()
                .filter(r -> "picture".equals(r.param("action"))).map(r -> r.param("id")).collect(Collectors.toSet()));
        // each event shows its own picture
        assertNotEquals(archive.items.get(0).getBitmap(false).getPixel(0, 0), archive.items.get(1).getBitmap(false).getPixel(0, 0));

        // A RoboMenuItem carrying the gallery's id is handed to the context-menu handler. True
        // means the fragment handled it, and the save finishes asynchronously, hence the wait for
        // the toast.
        assertTrue(archive.onContextItemSelected(new RoboMenuItem(archive.gallery.getId())));
        await(() -> ShadowToast.getLatestToast() != null);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(context.getString(R.string.save_image_ok), toast.getText().toString());
    }

    /** Licence gate: with app-licensed-until in the past the archive is refused and the device is not asked. */
    @Test
    public void unlicensedArchiveIsRefused() throws Exception {
        standIn.appLicensedUntil = "2000-01-01";
        standIn.event("ring");
        addStation(user, password);
        ArchiveFragment archive = openArchive();

        // The refusal needs no device round trip, so viewState is already 3 right after the tab
        // opens, with no wait.
        assertEquals(3, archive.viewState);
        assertEquals(context.getString(R.string.common_app_licence_not_valid), shownMessage(archive));
        assertTrue(standIn.requests("history.cgi").isEmpty());
    }

    /** C3: with a cloud subscription the cloud button lists the recordings; one opens in the player and downloads. */
    @Test
    public void cloudRecordingsListedAndOpened() throws Exception {
        standIn.appLicensedUntil = "2099-01-01";
        standIn.cloudPayedUntil = "2099-01-01";
        JSONObject recording = new JSONObject().put("id", "7").put("name", "one.mp4").put("size", 2048)
                .put("timestamp", System.currentTimeMillis()).put("url", "http://127.0.0.1:8080/rec/one.mp4").put("event", "ring");
        standIn.recordings.add(recording);
        addStation(user, password);
        ArchiveFragment archive = openArchive();
        archive.cloudButton.performClick();
        idle();

        PlayerFragment player = (PlayerFragment) MainContainerActivity.currentFragment;
        await(() -> player.adapter.history.size() == 1);
        assertEquals("archive", standIn.requests("/cloudrecording/schedule").get(0).param("action"));
        // The player list may hold other rows before the recording, so the first VideoRecording
        // row is searched for and clicked.
        int row = 0;
        while (!(player.adapter.getItem(row) instanceof VideoRecording)) {
            row++;
        }
        player.listView.performItemClick(player.adapter.getView(row, null, player.listView), row, row);
        // The click starts the play activity through an intent, which is read back here and used
        // below to build that activity.
        Intent started = shadowOf(archive.getActivity()).getNextStartedActivity();
        assertEquals(CloudRecordingPlayActivity.class.getName(), started.getComponent().getClassName());

        CloudRecordingPlayActivity play = Robolectric.buildActivity(CloudRecordingPlayActivity.class, started).setup().get();
        assertEquals("7", play.selectedRecording.id);
        play.onVideoLongPress(play.videoView);
        assertTrue(play.onContextItemSelected(play.downloadMenuItem));
        // downloading clears when the download ends; only then are the request log and the media
        // store checked.
        await(() -> !play.downloading);
        // The download must request the recording's url as given, with no query string added.
        assertNull(standIn.requests("/rec/one.mp4").get(0).query);
        // the phone's videos hold the recording as the cloud sent it
        Uri videos = MediaStore.Video.Media.getContentUri("external_primary");
        Cursor saved = context.getContentResolver().query(videos, new String[]{"_id"}, null, null, null);
        assertTrue(saved.moveToFirst());
        try (InputStream in = context.getContentResolver().openInputStream(ContentUris.withAppendedId(videos, saved.getLong(0)))) {
            assertArrayEquals(IntercomStandIn.recordingFile(recording), in.readAllBytes());
        }
    }
}
