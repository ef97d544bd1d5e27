/*
 * On Android API 26 and 27 only, forwards an exception to the thread class's uncaught-exception
 * pre-handler. The static getter is found once by reflection and the outcome is cached in
 * preHandler, where null means it is unavailable. If the getter returns an
 * UncaughtExceptionHandler, that handler receives the exception on the current thread.
 */
package legacy.crash;

import android.os.Build;

import errors.ErrorKey;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import context.AbstractElement;
import context.ErrorHandler;
import context.ScopeContext;

public final class PreHandlerCrashHandler extends AbstractElement implements ErrorHandler {
    // holds this instance until the lookup ran, then the found method or null
    private volatile Object preHandler = this;

    public PreHandlerCrashHandler() {
        super(ErrorKey.INSTANCE);
    }

    public void handleException(ScopeContext scopeContext, Throwable exception)
            throws IllegalAccessException, InvocationTargetException {
        // Outside API 26 to 27 nothing is looked up or forwarded.
        if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 28) {
            return;
        }
        Object cached = this.preHandler;
        Method method;
        // The self-reference marks a lookup that has not run yet, because null already means the
        // method is unavailable. Callers racing here may each do the lookup and store the same
        // result.
        if (cached == this) {
            Method m = null;
            try {
                m = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
                // Only a public static method is kept, since it is later invoked without a
                // receiver.
                boolean isAccessible = Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers());
                if (!isAccessible) {
                    m = null;
                }
            }
            catch (Throwable ignore) {
                m = null;
            }
            method = m;
            preHandler = m;
        } else {
            method = (Method) cached;
        }

        // A null receiver is used because the method is static.
        Object result = method != null ? method.invoke(null) : null;
        Thread.UncaughtExceptionHandler handler = result instanceof Thread.UncaughtExceptionHandler
                ? (Thread.UncaughtExceptionHandler) result : null;
        if (handler != null) {
            handler.uncaughtException(Thread.currentThread(), exception);
        }
    }
}
