package app.function;

import kotlin.jvm.functions.Function2;

/**
 * A suspending block with a receiver, as compiled: invoke(receiver, continuation) returns the
 * result, or COROUTINE_SUSPENDED when it suspended and will resume the continuation later.
 */
public interface SuspendFunction extends Function2<Object, Object, Object> {
}
