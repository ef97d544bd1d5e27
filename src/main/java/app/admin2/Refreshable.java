package app.admin2;

/**
 * Callback for objects that can be asked to refresh themselves.
 */
public interface Refreshable {

    void refresh();
}
