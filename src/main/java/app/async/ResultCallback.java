package app.async;

import kotlin.coroutines.Continuation;

/** A continuation that is resumed with the result (or the failure) of a coroutine. */
public interface ResultCallback extends Continuation<Object> {
}
