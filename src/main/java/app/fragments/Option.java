/*
 * Immutable holder of an enabled flag that is set once by its constructor.
 */
package app.fragments;

import app.errors.ConnectException;

public final class Option {

    public final boolean enabled;

    public Option(boolean enabled, ConnectException error) {
        this.enabled = enabled;
    }

}
