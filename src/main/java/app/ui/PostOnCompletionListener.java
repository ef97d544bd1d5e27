/*
 * Posts the stored action on the handler 500 ms after a MediaPlayer finishes playback, once for
 * each completion.
 */
package app.ui;

import android.media.MediaPlayer;
import android.os.Handler;

public final class PostOnCompletionListener implements MediaPlayer.OnCompletionListener {
    public final Handler handler;
    public final Runnable action;

    public PostOnCompletionListener(Handler handler, ActionRunnable action) {
        this.handler = handler;
        this.action = action;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
         handler.postDelayed(action, 500);
    }
}
