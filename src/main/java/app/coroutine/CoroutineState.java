package app.coroutine;

import kotlin.coroutines.Continuation;

/** A coroutine whose job completes with the value of its block. */
public interface CoroutineState extends Continuation<Object> {

    /**
     * Offers the block's result (a value or a {@link app.async.FailureResult}) as the final state and
     * returns the state reached: the final one, or {@link app.async.ExceptionLogger#UNDECIDED} while
     * children still run.
     */
    Object step(Object proposedUpdate);
}
