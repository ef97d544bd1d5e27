/*
 * A single shared sequence with no elements; iterator() hands back the shared EmptyIterator
 * instance on every call.
 */
package app.sequences;

import app.collections.EmptyIterator;

import java.util.Iterator;

public final class EmptySequence implements Sequence {
    public static final EmptySequence INSTANCE = new EmptySequence();

    @Override
    public final Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
