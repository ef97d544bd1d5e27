/*
 * Abstract Binder base for the common API service; reading INIT_MARKER runs its static
 * initializer.
 */
package drabefen.commonapi;

import android.os.Binder;

public abstract class CommonApiStub extends Binder implements CommonApiService
{
    public static final int INIT_MARKER;

    static
    {
        INIT_MARKER = 0;
    }
}
