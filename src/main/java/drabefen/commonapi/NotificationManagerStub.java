/*
 * Abstract Binder base for notification managers; CommonApiProxy reads INIT_MARKER to run its
 * static initializer.
 */
package drabefen.commonapi;

import android.os.Binder;

public abstract class NotificationManagerStub extends Binder implements NotificationManager2
{
    public static final int INIT_MARKER;

    static
    {
        INIT_MARKER = 0;
    }
}
