package app.ui;

/**
 * Marks the owner that a menu list element reaches its hosting screen through; the element's info
 * click casts it back to the handler that holds that screen.
 */
public interface ActivityProvider {
}
