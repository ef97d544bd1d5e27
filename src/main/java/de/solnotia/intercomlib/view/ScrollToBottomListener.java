/*
 * A marker type with no methods; WebViewIntercepted casts it to ScrollTarget.
 */
package de.solnotia.intercomlib.view;

public interface ScrollToBottomListener {
}
