/*
 * Abstract Binder base for context managers; CommonApiProxy reads INIT_MARKER to run its static
 * initializer.
 */
package drabefen.commonapi;

import android.os.Binder;

public abstract class ContextManagerStub extends Binder implements ContextManager
{
    public static final int INIT_MARKER;

    static
    {
        INIT_MARKER = 0;
    }
}
