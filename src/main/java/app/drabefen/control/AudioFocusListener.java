/*
 * Relays platform audio focus changes to the owning MediaSession. A transient or permanent loss
 * releases its focus and subscriptions, and a gain (code 1) requests them again. Any other change,
 * such as ducking, does nothing.
 */
package app.drabefen.control;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final MediaSession owner;

    public AudioFocusListener(MediaSession owner) {
        this.owner = owner;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        MediaSession QueueEntry2 = owner;

        if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                && focusChange != AudioManager.AUDIOFOCUS_LOSS) {
            if (focusChange == 0x1) {
                QueueEntry2.requestFocus();
            }
        } else {
            QueueEntry2.releaseFocus();
        }
    }
}
