/*
 * Reports a player error as handled only while the video fragment is not visible. Otherwise it
 * returns false, so MediaPlayer's completion listener is called.
 */
package app.ui;

import android.media.MediaPlayer;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {

    public final SupportVideoFragment owner;

    public PlayerErrorListener(SupportVideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        return !owner.isVisible;
    }
}
