/*
 * Turns the binder delivered when the service connects into a CommonApiService and publishes it in
 * DrabeFenApplicationContext.instance. It then sends the application's package name over that API.
 * A binder from the same process is used directly; any other binder is wrapped in a
 * CommonApiProxy. On disconnect the shared instance is cleared only when apiHolder has been set.
 */
package app.drabefen;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.fenbevik.fenbevik.commonapi.DrabeFenApplicationContext;

import app.action.TypedHolder;
import app.callbacks.Callback;

import drabefen.commonapi.CommonApiProxy;
import drabefen.commonapi.CommonApiService;
import drabefen.commonapi.CommonApiStub;

public final class DrabeFenServiceConnection implements ServiceConnection
{
    public Callback apiHolder;
    public TypedHolder context;

    /**
     * The application context the connection reports to; kind is the holder kind of that context.
     */
    public DrabeFenServiceConnection(Object application, int kind) {
        this.context = new TypedHolder(application, kind);
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder)
    {
        CommonApiService api;
        int version = CommonApiStub.INIT_MARKER;
        if (binder == null) {
            api = null;
        } else {
            // Standard binder pattern: queryLocalInterface returns a non-null object only when the
            // service lives in this process.
            IInterface iif = binder.queryLocalInterface("com.drabefen.android.commonapi.ICommonAPIService");
            if ((iif != null) && (iif instanceof CommonApiService)) {
                api = (CommonApiService) iif;
            } else {
                // For a binder in another process, the proxy forwards calls through the binder
                // stored in remote.
                CommonApiProxy local = new CommonApiProxy();
                api = local;
                local.remote = binder;
            }
        }
        if (context != null)
        {
            // The API is stored in the shared static and read back from it, so the package name
            // goes through the published instance.
            DrabeFenApplicationContext.instance = api;
            api = DrabeFenApplicationContext.instance;
            try {
                ((CommonApiProxy) api).send(((DrabeFenApplicationContext) context.target).getPackageName());
            } catch (RemoteException e) {
              e.printStackTrace();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        // When apiHolder is null, the shared API instance stays set after the service disconnects.
        if (apiHolder != null) {
            apiHolder.getClass();
            DrabeFenApplicationContext.instance = null;
        }
    }
}
