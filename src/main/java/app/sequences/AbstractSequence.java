/*
 * Declares an empty abstract generic base whose only behavior comes from extending Logger.
 */
package app.sequences;

import app.messaging.Logger;

public abstract class AbstractSequence<T> extends Logger {}
