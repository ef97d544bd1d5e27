/*
 * Takes and returns nothing; the implementer holds whatever it needs.
 */
package de.solnotia.intercomlib.view;

/**
 * Action run by the fullscreen button of {@link MediaPlayerControls}.
 */
public interface PlaybackAction {
    void perform();
}
