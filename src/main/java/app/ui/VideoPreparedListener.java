/*
 * Starts playback once a MediaPlayer is prepared. In both modes the player is handed to the
 * activity's controls, seek-bar updates begin, the player seeks to the stored position, the
 * progress bar is hidden and playback starts. Mode 0 drives a BaseVideoPlayActivity; any other
 * mode drives a VideoPlayerFullscreen and mutes the player first.
 */
package app.ui;

import android.view.View;
import android.app.Activity;
import android.media.MediaPlayer;

import de.solnotia.intercomlib.activities.BaseVideoPlayActivity;
import de.solnotia.intercomlib.activities.VideoPlayerFullscreen;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final Activity activity;
    public final int position;
    public final int mode;

    public VideoPreparedListener(Activity activity, int position, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onPrepared(final MediaPlayer mediaPlayer) {
        switch (this.mode) {
            case 0:
                BaseVideoPlayActivity videoPlayActivity = (BaseVideoPlayActivity) this.activity;
                videoPlayActivity.playerControls.setMediaPlayer(mediaPlayer);
                videoPlayActivity.playerControls.startSeekUpdates();
                // Seeking before start makes playback resume at the saved position instead of the
                // beginning.
                mediaPlayer.seekTo(this.position);
                videoPlayActivity.progressBar.setVisibility(View.INVISIBLE);
                mediaPlayer.start();
                return;
            default:
                // Both channels are set to zero volume, so the fullscreen player always plays
                // silently.
                mediaPlayer.setVolume(0.0f, 0.0f);
                VideoPlayerFullscreen playerFullscreenActivity = (VideoPlayerFullscreen) this.activity;
                playerFullscreenActivity.controls.setMediaPlayer(mediaPlayer);
                playerFullscreenActivity.controls.startSeekUpdates();
                mediaPlayer.seekTo(this.position);
                playerFullscreenActivity.progressBar.setVisibility(View.INVISIBLE);
                mediaPlayer.start();
                return;
        }
    }
}
