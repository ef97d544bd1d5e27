/*
 * Abstract Binder base for connection managers; CommonApiProxy reads INIT_MARKER to run its static
 * initializer.
 */
package drabefen.commonapi;

import android.os.Binder;

public abstract class ConnectionManagerStub extends Binder implements ConnectionManager
{
    public static final int INIT_MARKER;

    static
    {
        INIT_MARKER = 0;
    }
}
