/*
 * Shows a device's Wi-Fi setup guide as swipeable pages, with a circle indicator under the pager.
 * Each page has a video URL and a text taken from the fragment's intent extras "url" and "text".
 * SupportVideoFragment.instances is a static cache shared with the page fragments: the constructor
 * sets it to null, onCreateView clears it, and pages 0 to 5 are created through getOrCreate only
 * while it is null. onActivityResult seeks the current page's video to a returned position, and
 * hideKeyboard also stops that page's seek-bar updates.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.fenbevik.fenbevik.R;
import com.viewpagerindicator.CirclePageIndicator;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.view.MediaPlayerControls;

import app.admin.BaseFragment2;

public class WlanGuideFragment extends BaseFragment2 {
    public SupportVideoFragment currentPage;
    public PagerAdapter pagerAdapter;
    public ViewPager pager;
    public String[] urls;
    public String[] texts;
    public boolean isPeripheral;
    public String deviceTypeName;

    public WlanGuideFragment() {
        SupportVideoFragment.instances = null;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // markRestartPending is called for every result, before the request code is checked.
        MainContainerActivity.markRestartPending();

        // Only request 1 with RESULT_OK (-1) is acted on. The returned videoPosition, 0 if absent,
        // is applied only when both a current page and its VideoView exist.
        if (requestCode == 1 && resultCode == -1) {
            int videoPosition = data.getIntExtra("videoPosition", 0);

            if (currentPage != null) {
                VideoView videoView = currentPage.videoView;
                if (videoView != null) {
                    videoView.seekTo(videoPosition);
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutId is set before super.onCreateView runs; rootView, returned at the end, comes
        // from the base class.
        layoutId = R.layout.activity_wlan_guide;
        super.onCreateView(inflater, container, savedInstanceState);

        if (SupportVideoFragment.instances != null) {
            SupportVideoFragment.instances.clear();
        }

        Intent intent = this.intent;
        // urls and texts need at least six entries, because the loop below reads indices 0 to 5.
        urls = intent.getStringArrayExtra("url");
        texts = intent.getStringArrayExtra("text");
        isPeripheral = intent.getBooleanExtra("isPeripheral", false);
        deviceTypeName = intent.getStringExtra("deviceTypeName");

        pager = (ViewPager) findViewById2(R.id.pager);

        MediaPageChangeListener pageChangeListener = new MediaPageChangeListener(this);
        pager.addOnPageChangeListener(pageChangeListener);

        pagerAdapter = new PagerAdapter(this, getChildFragmentManager());

        pager.setAdapter(pagerAdapter);

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById2(R.id.indicator);

        int color = getResources().getColor(R.color.info_button_text_color);
        circlePageIndicator.setFillColor(color);

        color = 0x000000;
        circlePageIndicator.setStrokeColor(color);

        float width = 5.0F;
        circlePageIndicator.setStrokeWidth(width);

        float radius = 10.0F;
        circlePageIndicator.setRadius(radius);

        // Pages that are not current are drawn in light grey, rgb(200, 200, 200).
        int pageColor = 200;
        color = Color.rgb(pageColor, pageColor, pageColor);
        circlePageIndicator.setPageColor(color);

        ViewPager viewpager = pager;
        circlePageIndicator.setViewPager(viewpager);

        boolean snap = true;
        circlePageIndicator.setSnap(snap);

        if (SupportVideoFragment.instances == null) {
            for (int i = 0; i < 6; ++i) {
                if (i == 0) {
                    // Only page 0 is kept as currentPage; the fragments for later pages are not
                    // stored here.
                    currentPage = SupportVideoFragment.getOrCreate(i, urls[i], texts[i], this);
                } else {
                    SupportVideoFragment.getOrCreate(i, urls[i], texts[i], this);
                }
            }
        }

        return rootView;
    }

    @Override
    public final void hideKeyboard() {
        super.hideKeyboard();

        if (currentPage != null) {
            // The current page is marked not visible, and its pending seek-bar update runnable is
            // removed from the controls' handler.
            currentPage.isVisible = false;

            MediaPlayerControls playerControls = currentPage.playerControls;

            if (playerControls != null) {
                playerControls.handler.removeCallbacks(playerControls.seekUpdateTask);
            }
        }
    }
}
