/*
 * Two thin calls into the Kotlin runtime's coroutine intrinsics: one builds a coroutine, the other
 * wraps a continuation with its dispatcher.
 */
package app.continuation;

import app.function.SuspendFunction;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/** Creates coroutines from suspending blocks (the Kotlin runtime's intrinsics). */
public final class CoroutineUtils {

    private CoroutineUtils() {
    }

    /** A new, not yet started coroutine running block on receiver that reports to completion. */
    @SuppressWarnings("unchecked")
    public static Continuation<Unit> createCoroutine(Object receiver, Continuation completion, SuspendFunction block) {
        // Unintercepted: resuming the result runs block on the resuming thread; pass it through
        // intercepted to have its dispatcher run it.
        return IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
    }

    /** The continuation wrapped by the dispatcher of its context, so resuming it dispatches. */
    @SuppressWarnings("unchecked")
    public static Continuation<Object> intercepted(Continuation continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }
}
