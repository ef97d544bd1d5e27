/*
 * Lock targets; each lowercased name prefixes the appsecurity preference keys.
 */
package app.fenbevik.core;

public enum LockType {
    APP,
    SETTINGS,
    RELAY;

    LockType() {
    }

}
