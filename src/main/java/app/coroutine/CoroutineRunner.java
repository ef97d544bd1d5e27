/*
 * One static helper that resumes a continuation unless the job in its context has already stopped.
 */
package app.coroutine;

import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.Job;

/** Starts or resumes coroutines. */
public final class CoroutineRunner {

    private CoroutineRunner() {
    }

    /**
     * Resumes the (intercepted) continuation with the value, so its dispatcher runs it; when the job
     * of its context is cancelled already, it is resumed with the cancellation instead and
     * onCancellation (if any) gets the exception.
     */
    @SuppressWarnings("unchecked")
    public static void resumeCancellableWith(Continuation continuation, Object value, Function1 onCancellation) {
        Job job = (Job) continuation.getContext().get(Job.Key);
        // A job that is not active, such as a cancelled one, makes the continuation fail with the
        // job's cancellation exception; onCancellation runs first.
        if (job != null && !job.isActive()) {
            CancellationException cause = job.getCancellationException();
            if (onCancellation != null) {
                onCancellation.invoke(cause);
            }
            continuation.resumeWith(ResultKt.createFailure(cause));
            return;
        }
        // The value is passed through as it is, so it may already hold a failure result.
        continuation.resumeWith(value);
    }
}
