package de.solnotia.intercomlib.view;

/**
 * Follows the scrolling of a {@link CustomHorizontalScrollView} (set with
 * {@code setCustomScrollListener}); the scroll view updates the archive's date line for it.
 */
public interface ImageViewListener {
}
