/*
 * A playback control overlay (play, stop, fullscreen, seek bar, skip and back buttons, elapsed and
 * remaining time) inflated into a RelativeLayout. initViews wires the buttons and the seek bar to
 * shared listener classes, each selected by an integer code, and starts a background update task.
 * Callers then supply the MediaPlayer, the VideoView whose touches are routed to these controls,
 * and the Activity. updateTimeLabels and updatePlayIcon read the player without a null check, so
 * setMediaPlayer must come first. animateControls slides the panel out of view or back, and
 * showing it restarts the update task.
 */
package de.solnotia.intercomlib.view;

import app.ui.ActionRunnable;
import app.ui.DelayedTask;
import app.ui.TouchDispatcher;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.res.ResourcesCompat;

import com.fenbevik.fenbevik.R;

import java.util.concurrent.TimeUnit;

public class MediaPlayerControls extends RelativeLayout {
    public final LayoutInflater inflater;
    public RelativeLayout controlsLayout;
    public ImageButton playButton;
    public ImageButton stopButton;
    public ImageButton fullscreenButton;
    public ImageButton skipButton;
    public ImageButton backButton;
    public TextView elapsedTimeText;
    public TextView pendingTimeText;
    public SeekBar seekBar;
    public MediaPlayer mediaPlayer;
    public Handler handler;
    public ActionRunnable seekUpdateTask;
    /**
     * Replaced on every startUpdateThread call; the previous instance has its flag set before it
     * is dropped.
     */
    public DelayedTask updateTask;
    public Activity activity;
    public boolean fullscreen;
    /**
     * Set true in initViews once the controls layout is found, then toggled only by
     * animateControls.
     */
    public boolean controlsVisible;
    public PlaybackAction fullscreenListener;
    public NextTrackTarget nextListener;
    public PreviousTrackTarget previousListener;

    public MediaPlayerControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        initViews();
    }

    public MediaPlayerControls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        initViews();
    }

    /**
     * Inflating with attachToRoot true adds the layout as children of this view. The handler is
     * bound to the main looper, so posted tasks run on the UI thread.
     */
    public final void initViews() {
        View view = inflater.inflate(R.layout.media_player_controlls, this, true);
        handler = new Handler(Looper.getMainLooper());

        //initialize widgets
        controlsLayout = view.findViewById(R.id.media_player_controls_controlls_rl);
        playButton = view.findViewById(R.id.media_player_controls_play_ib);
        stopButton = view.findViewById(R.id.media_player_controls_stop_ib);
        fullscreenButton = view.findViewById(R.id.media_player_controls_fullscreen_ib);
        seekBar = view.findViewById(R.id.media_player_controls_slider_sb);
        elapsedTimeText = view.findViewById(R.id.media_player_controls_elapsed_time_tv);
        pendingTimeText = view.findViewById(R.id.media_player_controls_pending_time_tv);
        skipButton = view.findViewById(R.id.media_player_controls_skip_ib);
        backButton = view.findViewById(R.id.media_player_controls_back_ib);

        //add seekBar listeners
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 0));

        //listen to stop button click
        stopButton.setOnClickListener(new PlaybackClickListener(this, 0));

        //listen to playButton click
        playButton.setOnClickListener(new PlaybackClickListener(this, 1));

        //listen to fullscreen button click
        fullscreenButton.setOnClickListener(new PlaybackClickListener(this, 2));

        //hide controls setup
        if (controlsLayout != null) {
            startUpdateThread();
            controlsVisible = true;
        }
    }
    
    public void setVideoView(VideoView video) {
        video.setOnTouchListener(new TouchDispatcher(this, 2));
        // The panel is hidden only if an activity is already set and the controls are currently
        // visible; otherwise animateControls returns without doing anything.
        animateControls(true);
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        // The player must be non-null, because its position and duration are read right away.
        updateTimeLabels(mediaPlayer.getCurrentPosition());
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // The icon follows the fullscreen flag at the moment of this call. setFullscreen does not
        // change the icon, so it must be called before setActivity for the two to match.
        if (fullscreen) {
            this.fullscreenButton.setImageDrawable(ResourcesCompat.getDrawable(
                    this.getResources(),
                    2131231068,
                    null));
        } else {
            this.fullscreenButton.setImageDrawable(ResourcesCompat.getDrawable(
                    this.getResources(),
                    2131231069,
                    null));
        }
    }

    public void setFullscreen(boolean isFullscreen) {
        this.fullscreen = isFullscreen;

    }

    public void setOnFullscreenButtonClickListener(PlaybackAction listener) {
        fullscreenListener = listener;
    }

    public final void updatePlayIcon() {
        //update playIcon
        if (!mediaPlayer.isPlaying()) {
            playButton.setImageDrawable(
                    ResourcesCompat.getDrawable(
                            MediaPlayerControls.this.getResources(),
                            2131231096,
                            null));
        } else {
            playButton.setImageDrawable(
                    ResourcesCompat.getDrawable(
                            MediaPlayerControls.this.getResources(),
                            2131231095,
                            null));
        }
    }

    /**
     * Minutes and the seconds left over, e.g. position 125000 ms gives 2 minutes and 125 - 120 = 5
     * seconds, "02:05". With a duration of 200000 ms the remaining 75000 ms gives "-01:15".
     */
    public final void updateTimeLabels(int currentPosition) {
        //get times
        String elapsedTime =
                String.format(
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes((long) currentPosition),
                        TimeUnit.MILLISECONDS.toSeconds((long) currentPosition) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) currentPosition))
                );
        String pendingTime =
                String.format(
                        "-%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes((long) (mediaPlayer.getDuration() - currentPosition)),
                        TimeUnit.MILLISECONDS.toSeconds((long) (mediaPlayer.getDuration() - currentPosition)) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) (mediaPlayer.getDuration() - currentPosition)))
                );

        //set times
        this.elapsedTimeText.setText(elapsedTime);
        this.pendingTimeText.setText(pendingTime);
    }

    public void setOnNextButtonClickListener(NextTrackTarget callback) {
        this.nextListener = callback;
    }

    public void setOnPreviouseButtonClickListener(PreviousTrackTarget callback) {
        this.previousListener = callback;
    }

    /**
     * When the buttons are shown, they keep their layout visibility and only gain click listeners.
     * When hidden, they get no listeners at all.
     */
    public void setShowNextAndPreviousButtons(boolean showNextAndPrevious) {
        if (showNextAndPrevious) {
            this.skipButton.setOnClickListener(new PlaybackClickListener(this, 3));
            this.backButton.setOnClickListener(new PlaybackClickListener(this, 4));
        } else {
            this.skipButton.setVisibility(View.GONE);
            this.backButton.setVisibility(View.GONE);
        }
    }

    public final void startUpdateThread() {
        if (updateTask != null) {
            updateTask.flag = true;
        }
        // Each call starts a new thread running the new task.
        updateTask = new DelayedTask(this, 2);
        new Thread(updateTask).start();
    }

    public final void startSeekUpdates() {
        if (mediaPlayer != null) {
            // Making the seek bar's maximum the duration keeps its progress in milliseconds, the
            // same unit as getCurrentPosition. Without a player, the previous maximum stays.
            seekBar.setMax(mediaPlayer.getDuration());
        }
        seekUpdateTask = new ActionRunnable(this, 27);
        handler.post(seekUpdateTask);
    }

    public final void animateControls(boolean hide) {
        // only act when an activity is set and the requested state differs from the current one
        if (activity == null || (hide && !controlsVisible) || (!hide && controlsVisible)) return;
        controlsVisible = !controlsVisible;
        int height = controlsLayout.getHeight();
        // Hiding moves the panel down by its own height plus 10 px, e.g. 130 px for a height of
        // 120. Showing moves it back to 0.
        controlsLayout.animate().translationY(hide ? height + 10 : 0);
        if (!hide) {
            startUpdateThread();
        }
    }
}
