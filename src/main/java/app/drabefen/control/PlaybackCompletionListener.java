/*
 * When a MediaPlayer finishes, frees the player and abandons audio focus; handleCommand(2) then
 * runs abandonFocus a second time.
 */
package app.drabefen.control;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public final MediaSession owner;

    public PlaybackCompletionListener(MediaSession owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        mp.release();
        owner.abandonFocus();
        owner.handleCommand(2);
    }
}
