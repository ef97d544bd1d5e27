/*
 * Runs two main-screen starts against posts held in standIn. The first start sees only a
 * 30-day-old post and must leave the settings badge hidden at 0. The second sees a fresh post and
 * must show 1 and list that post in the PRODUCTION_NEWS feed.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import app.ui.MainTab;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import app.ui.StationTestBase;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A14: a product blog post published since the app was installed shows as unread news on the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest extends StationTestBase {

    public NewsFeedTest() {
        super("gabcde0001", "secret123");
    }

    /** Starts the main screen and waits until its product news fetch has set the settings badge. */
    private TextView launch() throws InterruptedException {
        // Clearing the static map means the wait loop below only sees the count this start sets.
        MainContainerActivity.badgeCounts.clear();
        MainContainerActivity activity = start(null).get();
        // Polls up to 250 times at 20 ms, about 5 s, idling the main looper each round so posted
        // results get delivered. If the key never appears, the loop simply ends and the assertions
        // decide.
        for (int i = 0; i < 250 && !MainContainerActivity.badgeCounts.containsKey(MainTab.SETTINGS); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.findViewById(R.id.activity_main_container_menu_settings_info_badged_tv);
    }

    private static JSONObject post(String title, long date) throws Exception {
        return new JSONObject().put("title", title).put("date", date).put("content", "<p>" + title + "</p>")
                .put("categories", new JSONArray().put("Product"));
    }

    @Test
    public void postSinceInstallShowsOnSettingsBadge() throws Exception {
        // newsFeeds is a static field; setting it to null drops whatever an earlier start left
        // there.
        MainContainerActivity.newsFeeds = null;
        addStation(user, password);
        standIn.blogPosts.add(post("Older post", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30)));
        // the first start: posts from before the installation are not news
        assertEquals(View.GONE, launch().getVisibility());
        assertEquals(0, (int) MainContainerActivity.badgeCounts.get(MainTab.SETTINGS));

        // Waits just over a second, so the new post's date is more than a second after the first
        // start.
        Thread.sleep(1100);
        standIn.blogPosts.add(post("New indoor station", System.currentTimeMillis()));
        TextView badge = launch();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        NewsFeed feed = MainContainerActivity.newsFeeds.get(NewsType.PRODUCTION_NEWS);
        // Feed items are typed loosely and cast to NewsItem2 to read their title.
        assertTrue(feed.items.stream().anyMatch(i -> "New indoor station".equals(((NewsItem2) i).title)));
    }
}
