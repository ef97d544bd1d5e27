/*
 * Starts a MediaPlayer's playback as soon as the player reports that it is prepared.
 */
package app.adapter;

import android.media.MediaPlayer;

public final class StartOnPreparedListener implements MediaPlayer.OnPreparedListener {
    public final void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
