package de.solnotia.intercomlib.view;

/**
 * The archive's scroll-stop listener for its {@link CustomHorizontalScrollView}.
 */
public interface ImageViewCallback extends ScrollStopListener {
}
