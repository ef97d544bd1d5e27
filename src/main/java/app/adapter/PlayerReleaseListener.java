package app.adapter;

import android.media.MediaPlayer;

/**
 * Listener which releases an audio stream after it has completed. Prevents the player from occupying the audiostream if it
 * is no longer being used.
 */

public final class PlayerReleaseListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is reset before release, so after completion it can no longer be used or
        // restarted.
        mp.reset();
        mp.release();
    }
}
