/*
 * Lazily maps a sequence: each next() pulls one source element and returns the operation's
 * function applied to it, while hasNext and exhaustion come straight from the source iterator.
 */
package app.sequences;

import java.util.Iterator;

public final class MappingIterator implements Iterator<Object> {
	public final Iterator sourceIterator;
	public final SequenceOperation source;

	public MappingIterator(SequenceOperation sequence) {
		this.source = sequence;
		this.sourceIterator = ((Sequence) sequence.sequence).iterator();
	}

	public final boolean hasNext() {
		return this.sourceIterator.hasNext();
	}

	public final Object next() {
		return this.source.function.invoke(this.sourceIterator.next());
	}

	public final void remove() {
		throw new UnsupportedOperationException("Operation is not supported for read-only collection");
	}
}
