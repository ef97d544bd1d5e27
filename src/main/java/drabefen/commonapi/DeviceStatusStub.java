/*
 * Abstract Binder base for device status managers; CommonApiProxy reads INIT_MARKER to run its
 * static initializer.
 */
package drabefen.commonapi;

import android.os.Binder;

public abstract class DeviceStatusStub extends Binder implements DeviceStatusManager
{
    public static final int INIT_MARKER;

    static
    {
        INIT_MARKER = 0;
    }
}
