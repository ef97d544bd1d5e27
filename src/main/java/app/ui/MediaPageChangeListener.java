/*
 * Keeps one guide video playing as the user pages through a ViewPager. On each page selection, the
 * previous page's seek updates are stopped and its video is paused and hidden. The new page then
 * becomes current, its video starts, and a follow-up action is posted 1.5 seconds later.
 */
package app.ui;

import android.os.Handler;
import android.view.View;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import de.solnotia.intercomlib.view.MediaPlayerControls;

public final class MediaPageChangeListener implements ViewPager.OnPageChangeListener {
    public final WlanGuideFragment owner;

    public MediaPageChangeListener(WlanGuideFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        WlanGuideFragment fragment = owner;
        // Stop current video
        SupportVideoFragment currentPage = fragment.currentPage;
        if (currentPage != null) {
            MediaPlayerControls controls = currentPage.playerControls;
            if (controls != null) {
                // Removing the seek task stops progress updates from running for a page that is no
                // longer shown.
                controls.handler.removeCallbacks(controls.seekUpdateTask);
            }
            SupportVideoFragment currentPage2 = fragment.currentPage;
            VideoView currentVideoView = currentPage2.videoView;
            if (currentVideoView != null) {
                if (currentVideoView.isPlaying()) {
                    // Pause current video
                    currentPage2.videoView.pause();
                }
                // Hide the player
                currentPage2.videoView.seekTo(100);
                // After the seek to 100 ms, the view is made INVISIBLE rather than GONE, so the
                // page keeps its layout size.
                currentPage2.videoView.setVisibility(View.INVISIBLE);
            }
            SupportVideoFragment fragmentToHide = fragment.currentPage;
            fragmentToHide.isVisible = false;
        }
        // Set current item
        fragment.currentPage = SupportVideoFragment.getOrCreate(position, fragment.urls[position], fragment.texts[position], fragment);
        // Show the current video
        SupportVideoFragment fragmentToShow = (SupportVideoFragment) fragment.pagerAdapter.instantiateItem(fragment.pager, position);
        // urls and texts are indexed by page position, so both need an entry for every page. The
        // fragment the adapter returns here is the one flagged visible and started.
        fragmentToShow.isVisible = true;
        fragmentToShow.startVideo();
        new Handler().postDelayed(new ActionRunnable(fragmentToShow, 20), 1500L);
    }
}
