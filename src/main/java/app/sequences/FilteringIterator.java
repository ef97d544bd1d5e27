/*
 * Lazily filters another sequence, taking both the source sequence and a Boolean-returning
 * function from the SequenceOperation. The iterator buffers one element ahead and tracks it in
 * state, so hasNext can be called any number of times without consuming extra input.
 */
package app.sequences;

import java.util.Iterator;
import java.util.NoSuchElementException;

// Yields the elements of the source sequence for which the predicate returns false
public final class FilteringIterator implements Iterator {
    public final Iterator sourceIterator;
    // -1: not yet looked ahead, 0: exhausted, 1: nextItem is ready
    public int state = -1;
    public Object nextItem;
    public final SequenceOperation source;

    public FilteringIterator(SequenceOperation operation) {
        this.source = operation;
        this.sourceIterator = ((Sequence) operation.sequence).iterator();
    }

    /**
     * Skips elements until one passes; with source [4, 7, 9] and a function testing for even
     * numbers, 4 is skipped and 7 is buffered with state 1.
     */
    public final void advance() {
        int bit = 0;
        while (true) {
            if (this.sourceIterator.hasNext()) {
                Object o = this.sourceIterator.next();
                // The result is unboxed, so a null return throws NullPointerException and a
                // non-Boolean return throws ClassCastException.
                if (!(Boolean)this.source.function.invoke(o)) {
                    this.nextItem = o;
                    bit = 1;
                    break;
                }
            } else {
                break;
            }
        }

        // State 0 is final: hasNext and next never look ahead again once the source has run out.
        this.state = bit;
    }

    public final boolean hasNext() {
        if (this.state == -1) {
            this.advance();
        }

        return this.state == 1;
    }

    public final Object next() {
        if (this.state == -1) {
            this.advance();
        }

        if (this.state == 0) {
            throw new NoSuchElementException();
        } else {
            Object result = this.nextItem;
            // Resetting to -1 makes the following call look ahead again, and clearing nextItem
            // drops the held reference.
            this.nextItem = null;
            this.state = -1;
            return result;
        }
    }

    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
