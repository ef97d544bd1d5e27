package app.util;

/**
 * Owner of a connection attempt run by a connect thread: it names the host that was tried.
 */
public class ConnectionOwner {
    /** Host of the connection, as shown in reports of a failed attempt. */
    public String address;
}
