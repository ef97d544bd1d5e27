/*
 * Takes no arguments, so the handler must know its current position itself.
 */
package de.solnotia.intercomlib.view;

/**
 * Told when the skip (next) button of {@link MediaPlayerControls} is pressed.
 */
public interface NextTrackTarget {
    void onNext();
}
