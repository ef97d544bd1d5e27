package app.ui;

/**
 * A connection result can either be a success or an error.
 *
 */
public final class ConnectResult {

    public final Exception error;
    public final boolean success;

    /**
     * A success result would normally carry a null error, but the constructor does not check this.
     */
    public ConnectResult(final boolean isSuccess, final Exception e) {
        success = isSuccess;
        error = e;
    }
}
