/*
 * Single callback with no arguments or result; the implementer decides what stepping back means.
 */
package de.solnotia.intercomlib.view;

/**
 * Told when the back (previous) button of {@link MediaPlayerControls} is pressed.
 */
public interface PreviousTrackTarget {
    void onPrevious();
}
