/*
 * Carries one public flag, scrolledToBottom, which stays false until some code sets it; readers
 * check the field directly.
 */
package screens;

import de.solnotia.intercomlib.view.ScrollToBottomListener;

/**
 * Scroll-to-bottom listener of a {@code WebViewIntercepted}: records that the user has scrolled
 * the page to its end (e.g. read a text through before confirming it).
 */
public class ScrollTarget implements ScrollToBottomListener {
    public boolean scrolledToBottom;
}
