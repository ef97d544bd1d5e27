package app.account;

/**
 * Listener type that {@link de.solnotia.intercomlib.view.CustomTabHost#setListener} takes; the
 * shared {@link app.action.TypedHolder} callbacks are of this type. It declares no callback of its
 * own: the tab host keeps no listener.
 */
public interface AccountSettings {
}
