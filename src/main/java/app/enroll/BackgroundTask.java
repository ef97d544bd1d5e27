/*
 * Base for work submitted through TaskRunner: subclasses supply compute, deliver and onError, and
 * read the context through a weak reference that does not keep it alive.
 */
package app.enroll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class BackgroundTask {
    public final WeakReference<Context> contextRef;

    public BackgroundTask(Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        this.contextRef = new WeakReference(context);
    }

    public final Context getContext() {
        // Returns null once the context has been collected.
        return this.contextRef != null ? (Context)this.contextRef.get() : null;
    }

    public abstract Object compute();

    public abstract void deliver(Object result);

    public abstract void onError();
}
