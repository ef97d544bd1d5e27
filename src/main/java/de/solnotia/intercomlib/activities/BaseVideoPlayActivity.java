/*
 * Base screen for full-screen video playback. onCreate inflates a fixed layout, routes the
 * VideoView's completion and prepared callbacks to this activity, and attaches MediaPlayerControls
 * to the view. A progress bar stays visible until onPrepared, which then hands the MediaPlayer to
 * the controls and starts their seek updates. Touches feed a gesture detector whose only acting
 * callback is the long press, which goes to the overridable onVideoLongPress. The playback
 * position is saved under "position" and, after recreation, passed to a VideoPreparedListener.
 */
package de.solnotia.intercomlib.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.core.view.GestureDetectorCompat;

import app.ui.VideoPreparedListener;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.view.MediaPlayerControls;

import java.net.URI;

public abstract class BaseVideoPlayActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, GestureDetector.OnGestureListener {

    public VideoView videoView;
    public MediaPlayerControls playerControls;
    public GestureDetectorCompat gestureDetector;
    public ProgressBar progressBar;

    // lets subclasses attach a context menu to the video view
    public final void registerVideoContextMenu() {
        super.registerForContextMenu(videoView);
    }

    /**
     * Empty by default; subclasses override it to react to a long press on the video view they
     * receive.
     */
    public void onVideoLongPress(View v) { }

    /**
     * A null URI is ignored; otherwise the URI's string form is used as the path and playback is
     * requested at once.
     */
    public final void playVideo(URI uri) {
        if (uri != null) {
            uri.toString();
            videoView.setVideoPath(uri.toString());
            videoView.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_videoplay);

        videoView = (VideoView)findViewById(R.id.vvVideoPlayer);
        progressBar = (ProgressBar)findViewById( R.id.progress_bar_pb );
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setZOrderMediaOverlay(false);

        // Initialize media player controls; uses Intercom lib class
        playerControls = (MediaPlayerControls)findViewById(R.id.media_player_controlls);
        playerControls.setFullscreen(true);
        playerControls.setActivity(this);
        playerControls.setVideoView(videoView);
        playerControls.setShowNextAndPreviousButtons(true);

        // Used for long press on video
        gestureDetector = new GestureDetectorCompat( this, this );
        gestureDetector.setIsLongpressEnabled( true );

        // Hide action bar
        if (getActionBar() != null) {
                getActionBar().hide();
        }

        // resume from the saved playback position
        if ( savedInstanceState != null ) {
            // getInt falls back to 0 when the key is missing, as happens after a failed save in
            // onSaveInstanceState.
            final int position = savedInstanceState.getInt( "position" );
            if (videoView != null) {
                // VideoView keeps a single prepared listener, so this replaces the activity, and
                // the view does not call onPrepared here directly for the restored playback.
                videoView.setOnPreparedListener(new VideoPreparedListener(this, position, 0));
            }
        }
    }

    /**
     * At the end of the video the controls come back and show the play button.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playerControls.animateControls(false);
        // The play icon is refreshed only when the controls already hold a player.
        if (playerControls.mediaPlayer != null) {
            playerControls.updatePlayIcon();
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false reports the error as unhandled, in which case MediaPlayer calls the
        // completion listener next.
        return false;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        onVideoLongPress(videoView);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {

    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // The progress bar shown in onCreate is hidden on the first prepare; later prepares find
        // it already gone.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        playerControls.animateControls( false );
        playerControls.setMediaPlayer(mediaPlayer);
        playerControls.startSeekUpdates();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The detector's return value is ignored, so the activity's own touch handling always runs
        // afterwards.
        gestureDetector.onTouchEvent( event );
        return super.onTouchEvent(event);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        MainContainerActivity.configurationChanging = true;
        try {
            // If reading the position throws IllegalStateException, no position is saved and a
            // restore starts from 0.
            outState.putInt( "position", videoView.getCurrentPosition() );
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }
}
