package de.solnotia.intercomlib.view;

/**
 * Told when a {@link CustomHorizontalScrollView} has stopped scrolling (set with
 * {@code setOnScrollStoppedListener}); the scroll view's check runnable then snaps the archive
 * preview to the nearest item.
 */
public interface ScrollStopListener {
}
