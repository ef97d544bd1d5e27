/*
 * Starts playback once a MediaPlayer is prepared, with mode deciding what target is and how it is
 * wired. Mode 0 treats target as the call notification screen: it starts the player, vibrates
 * unless the ringer is silent, marks the screen open and starts an ActionRunnable on a new thread.
 * Mode 1 treats target as the fullscreen video player, and any other mode as the support video
 * fragment. In both of those modes the player is muted, the progress bar hidden, the playback
 * controls bound and playback started.
 */
package app.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;

import de.solnotia.intercomlib.activities.CallNotificationActivity;
import de.solnotia.intercomlib.activities.VideoPlayerFullscreen;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int mode;

    public final Object target;

    public MediaPreparedListener(Object target, int type) {
        this.mode = type;
        this.target = target;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        if (mode != 0) {
            if (mode == 1) {
                mediaPlayer.setVolume(0f, 0f);
                VideoPlayerFullscreen video = (VideoPlayerFullscreen) this.target;
                video.progressBar.setVisibility(View.GONE);
                // Playback resumes from the stored start position rather than from the beginning.
                mediaPlayer.seekTo(video.mStartPosition);
                mediaPlayer.start();
                video.controls.animateControls(false);
                video.controls.setMediaPlayer(mediaPlayer);
                video.controls.startSeekUpdates();
                return;
            } else {
                mediaPlayer.setVolume(0.0f, 0.0f);
                SupportVideoFragment supportFragment = (SupportVideoFragment) this.target;
                // The fragment keeps a reference to the prepared instance so its controls bind to
                // that player.
                if (!mediaPlayer.equals(supportFragment.audioPlayer)) {
                    supportFragment.audioPlayer = mediaPlayer;
                }
                if (supportFragment.playerControls != null) {
                    supportFragment.playerControls.setMediaPlayer(supportFragment.audioPlayer);
                    supportFragment.playerControls.startSeekUpdates();
                    supportFragment.playerControls.animateControls(false);
                }
                int index = supportFragment.index;
                if (supportFragment.progressBar.getVisibility() != View.GONE) {
                    supportFragment.progressBar.setVisibility(View.GONE);
                }
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    return;
                }
                return;
            }
        }
        CallNotificationActivity callNotificationActivity = (CallNotificationActivity) this.target;
        mediaPlayer.start();
        // Failures from the audio or vibrator services are ignored, but playback has already
        // started by this point.
        try {
            if (((AudioManager) callNotificationActivity.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                CallNotificationActivity.vibrator = (Vibrator) callNotificationActivity.getSystemService("vibrator");
                // Pattern: wait 0 ms, vibrate 800 ms, pause 800 ms, repeated from index 0 until
                // cancelled; the vibrator is kept in a static field of the activity.
                CallNotificationActivity.vibrator.vibrate(new long[]{0L, 800L, 800L}, 0);
            }
            callNotificationActivity.open = true;
            new Thread(new ActionRunnable(this, 10)).start();
        } catch (Exception ignored) {
        }

    }
}
