/*
 * An immutable pair of user name and password; both are set once in the constructor and never
 * changed.
 */
package app.auth;

/**
 * A user name and password for HTTP authentication (Basic or Digest) with a device or server.
 */
public class Credentials {

    public final String user;
    public final String password;

    public Credentials(String user, String password) {
        this.user = user;
        this.password = password;
    }
}
