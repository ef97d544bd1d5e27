/*
 * Shows one page of a step-by-step video guide. Each instance holds a video path, guide text, page
 * index and its owning WlanGuideFragment. getOrCreate caches pages in a static list keyed by
 * index. onCreateView sizes the video to the screen width, wires the player controls and
 * left/right navigation, and keeps the video view invisible. Only page 0 calls startVideo at once;
 * any other page stays hidden until startVideo is called.
 */
package app.ui;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.action.TypedHolder;
import app.admin.BaseFragment2;
import app.util.FenbevikUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.view.AspectRatioVideoView;
import de.solnotia.intercomlib.view.MediaPlayerControls;

import java.util.ArrayList;

public class SupportVideoFragment extends BaseFragment2 {
	public int index;
	public String videoPath;
	public String guideText;
	public AspectRatioVideoView videoView;
	public ProgressBar progressBar;
	public MediaPlayerControls playerControls;
	public Button nextGuideButton, prevGuideButton;
	public TextView guideTextView;
	public ScrollView safetyScroll;
	public WlanGuideFragment listener;

	/**
	 * Returns the first cached page with this index, found by a linear scan. In that case path,
	 * steps and mainFragment are ignored, so a page keeps the content it was first created with.
	 */
	public static SupportVideoFragment getOrCreate(int index, String path, String steps, WlanGuideFragment mainFragment) {
		if (instances == null) {
			instances = new ArrayList<>();
		}
		// Reuse existing fragment if index matches
		for (SupportVideoFragment fragment : instances) {
			if (fragment.index == index) {
				return fragment;
			}
		}
		// Create new one if needed
		SupportVideoFragment newFragment = new SupportVideoFragment();
		newFragment.videoPath = path;
		newFragment.guideText = steps;
		newFragment.index = index;
		newFragment.listener = mainFragment;
		instances.add(newFragment);
		return newFragment;
	}

	public MediaPlayer audioPlayer;

	/**
	 * Sets the path, shows the progress bar if the layout has one, and registers the error
	 * listener and MediaPreparedListener variant 2 before making the view visible.
	 */
	public final void startVideo() {
		videoView.setVideoPath(videoPath);

		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}

		videoView.setOnErrorListener(new PlayerErrorListener(this));
		videoView.setOnPreparedListener(new MediaPreparedListener(this, 2));
		videoView.setVisibility(View.VISIBLE);
	}

	public boolean isVisible;

	/**
	 * Static page cache shared by every guide; null until the first getOrCreate call.
	 */
	public static ArrayList<SupportVideoFragment> instances;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutId = R.layout.wifi_support_view;
		super.onCreateView(inflater, container, savedInstanceState);
		isVisible = true;
		videoView = (AspectRatioVideoView) findViewById2(R.id.wifi_support_view_videoView_vv);
		progressBar = (ProgressBar) findViewById2(R.id.wifi_support_view_videoView_progress_bar_pb);
		nextGuideButton = (Button) findViewById2(R.id.btnGuideRight);
		prevGuideButton = (Button) findViewById2(R.id.btnGuideLeft);
		playerControls = (MediaPlayerControls) findViewById2(R.id.wifi_support_view_media_player_controlls);
		playerControls.setActivity(getActivity());
		playerControls.setShowNextAndPreviousButtons(false);

		playerControls.setOnFullscreenButtonClickListener(new TypedHolder(this, 14));

		// Determine screen width and apply video sizing
		Display screenDisplay = getActivity().getWindowManager().getDefaultDisplay();
		Point screenSize = new Point();
		screenDisplay.getSize(screenSize);

		videoView.setVideoSize(screenSize.x);
		videoView.setVisibility(View.INVISIBLE);
		playerControls.setVideoView(videoView);

		// Start playback if this is the first video
		if (index == 0) {
			startVideo();
			new Handler().postDelayed(new ActionRunnable(this, 20), 1500);
		}

		// Adjust "next" button label on guide step 5
		if (index == 5) {
			nextGuideButton.setText(FenbevikUtils.getAppString(R.string.common_continue));
		}

		// Hide "previous" button on first guide step
		if (index == 0) {
			prevGuideButton.setVisibility(View.INVISIBLE);
		}

		// Retrieve safety view and guide text
		safetyScroll = (ScrollView) findViewById2(R.id.scrollSafety);
		guideTextView = (TextView) findViewById2(R.id.tvScrollGuide);
		guideTextView.setText(guideText);

		// Set navigation listeners
		if (findViewById2(R.id.btnGuideLeft) != null) {
			findViewById2(R.id.btnGuideLeft).setOnClickListener(new PagerNavListener(this, 0));
		}
		if (findViewById2(R.id.btnGuideRight) != null) {
			findViewById2(R.id.btnGuideRight).setOnClickListener(new PagerNavListener(this, 1));
		}

		return rootView;
	}

	/**
	 * isVisible becomes true again only in onCreateView, not on resume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}
}
