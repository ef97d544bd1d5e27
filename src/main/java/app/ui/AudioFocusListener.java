/*
 * Accepts audio focus changes and ignores every one of them.
 */
package app.ui;

import android.media.AudioManager;

// No-op audio focus listener
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public void onAudioFocusChange(int focusChange) { }
}
