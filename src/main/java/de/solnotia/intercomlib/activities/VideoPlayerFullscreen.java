/*
 * Plays the video given by the "url" extra full screen, using MediaPlayerControls with the
 * previous and next buttons hidden. onCreate sizes the view to the display width, shows the
 * progress bar and sets a prepared listener. onRestoreInstanceState runs after onCreate and
 * replaces that listener with one carrying the saved position, so a recreated player resumes where
 * it was. Pressing back returns the current position to the caller as "videoPosition".
 */
package de.solnotia.intercomlib.activities;

import app.ui.MediaPreparedListener;
import app.ui.VideoPreparedListener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.view.AspectRatioVideoView;
import de.solnotia.intercomlib.view.MediaPlayerControls;

import app.action.TypedHolder;

public class VideoPlayerFullscreen extends Activity {

	public AspectRatioVideoView videoView;
	public ProgressBar progressBar;
	public static final int DEFAULT_POSITION = 0;
	public int mStartPosition = DEFAULT_POSITION;
	public String videoUrl;
	public MediaPlayerControls controls;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.wifi_support_view_fullscreen);
		videoView = (AspectRatioVideoView) findViewById(R.id.wifi_support_view_videoView_vv);
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		
		// The view is sized from the full display width.
		videoView.setVideoSize(width);
		progressBar = (ProgressBar) findViewById(R.id.wifi_support_view_videoView_progress_bar_pb);
		controls = (MediaPlayerControls) findViewById(R.id.wifi_support_view_media_player_controlls);
		controls.setFullscreen(true);
		controls.setActivity(this);
		controls.setShowNextAndPreviousButtons(false);
		controls.setVideoView(videoView);
		// Handles the fullscreen button of the controls.
		controls.setOnFullscreenButtonClickListener(new TypedHolder(this, 13));
		Intent intent = getIntent();
		if (intent.hasExtra("currentPosition")) {
			// Without the extra, playback starts at DEFAULT_POSITION, which is 0.
			mStartPosition = intent.getIntExtra("currentPosition", DEFAULT_POSITION);
		}
		videoUrl = intent.getStringExtra("url");
		
		try {
			// With no media controller, the custom controls are the only ones shown.
			videoView.setMediaController(null);
			videoView.setVideoPath(videoUrl);
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}
		progressBar.setVisibility(View.VISIBLE);
		videoView.setOnPreparedListener(new MediaPreparedListener(this, 1));
	}
	
	@Override
	public final void onBackPressed() {
		Intent returnIntent = new Intent();
		// The position in milliseconds goes back to the caller under "videoPosition".
		returnIntent.putExtra("videoPosition", videoView.getCurrentPosition());
		setResult(RESULT_OK, returnIntent);
		super.onBackPressed();
	}
	
	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null) {
			// Reads 0 if onSaveInstanceState could not store a position.
			int position = savedInstanceState.getInt("position");
			if (videoView != null) {
				videoView.setOnPreparedListener(new VideoPreparedListener(this, position, 1));
			}
		}
		
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		try {
			// getCurrentPosition can throw IllegalStateException; no position is stored then.
			int position = videoView.getCurrentPosition();
			outState.putInt("position", position);
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}
		super.onSaveInstanceState(outState);
	}
}
