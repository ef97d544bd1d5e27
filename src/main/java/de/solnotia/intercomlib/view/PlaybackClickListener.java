/*
 * One listener class serves every control button, choosing its action by kind. Media actions work
 * on the controls' MediaPlayer and UI. The other buttons call the listeners held by the controls.
 * Every press then restarts the update thread, if the layout exists.
 */
package de.solnotia.intercomlib.view;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Click handler for the buttons of {@link MediaPlayerControls}: kind 0 stop, 1 play/pause,
 * 2 fullscreen, 3 next, 4 previous. Each press keeps the controls shown for another while.
 */
public final class PlaybackClickListener implements View.OnClickListener {
    public final MediaPlayerControls controls;
    public final int kind;

    public PlaybackClickListener(MediaPlayerControls controls, int kind) {
        this.controls = controls;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        MediaPlayerControls controls = this.controls;
        // The player can be null; the stop and play cases then do nothing.
        MediaPlayer player = controls.mediaPlayer;
        switch (kind) {
            case 0:
                // Stop pauses and rewinds, so the prepared player can be started again.
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    // Rewinds even when already paused, and resets the seek bar and time labels to
                    // match.
                    player.seekTo(0);
                    controls.seekBar.setProgress(0);
                    controls.updateTimeLabels(0);
                    // The icon is updated after the state change, so it reflects the new playing
                    // state.
                    controls.updatePlayIcon();
                }
                break;
            case 1:
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                    controls.updatePlayIcon();
                }
                break;
            case 2:
                if (controls.fullscreenListener != null) {
                    controls.fullscreenListener.perform();
                }
                break;
            case 3:
                if (controls.nextListener != null) {
                    controls.nextListener.onNext();
                }
                break;
            // Also catches any kind other than 0–3, so unknown kinds act as previous.
            default:
                if (controls.previousListener != null) {
                    controls.previousListener.onPrevious();
                }
                break;
        }
        // Restarting the update thread restarts the delay after which the controls hide.
        if (controls.controlsLayout != null) {
            // Runs after every kind, including those whose listener was missing.
            controls.startUpdateThread();
        }
    }
}
