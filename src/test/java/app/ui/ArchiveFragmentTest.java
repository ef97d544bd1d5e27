package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.MainContainerActivity;

/** Archive tab (jobs C1, C2 and its licence gate): the main screen's tab 1 against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore decodes the saved picture
public class ArchiveFragmentTest extends StationTestBase {

    private ArchiveFragment openArchive() {
        openTab(1);
        return (ArchiveFragment) MainContainerActivity.tabFragments.get(1);
    }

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
        Thread.sleep(5); // another picture time
        standIn.event("ring");
        standIn.event("motion");
        addStation(USER, PASS);
        ArchiveFragment archive = openArchive();

        waitFor("the pictures", () -> archive.viewState == 2);
        assertEquals(2, archive.items.size());
        assertEquals("ring", standIn.requests("history.cgi").get(0).param("event"));
        assertEquals(Set.of("1", "2"), standIn.requests("history.cgi").stream()
                .filter(r -> "picture".equals(r.param("action"))).map(r -> r.param("id")).collect(Collectors.toSet()));

        assertTrue(archive.onContextItemSelected(new RoboMenuItem(archive.gallery.getId())));
        waitFor("a toast", () -> ShadowToast.getLatestToast() != null);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(context.getString(R.string.save_image_ok), toast.getText().toString());
    }

    /** Licence gate: with app-licensed-until in the past the archive is refused and the device is not asked. */
    @Test
    public void unlicensedArchiveIsRefused() throws Exception {
        standIn.appLicensedUntil = "2000-01-01";
        standIn.event("ring");
        addStation(USER, PASS);
        ArchiveFragment archive = openArchive();

        assertEquals(3, archive.viewState);
        assertEquals(context.getString(R.string.common_app_licence_not_valid), shownMessage(archive));
        assertTrue(standIn.requests("history.cgi").isEmpty());
    }
}
