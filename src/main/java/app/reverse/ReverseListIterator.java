/*
 * Walks a ReverseList by driving a forward iterator of the backing list the other way: next and
 * hasNext use previous and hasPrevious, and the reverse holds too. Positions are translated
 * through reverseList.reverseIndex. The lastCalled flag enforces the ListIterator rule that remove
 * and set need a preceding next or previous.
 */
package app.reverse;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * An implementation of {@link ReverseList#listIterator(int)}.
 *
 */
public final class ReverseListIterator implements ListIterator {

	public final ReverseList reverseList;

	public final ListIterator iterator;

	// true after next() or previous(), false again after add() or remove()
	public boolean lastCalled;

	public ReverseListIterator(ReverseList reverseList, ListIterator forwardIterator) {
		this.reverseList = reverseList;
		this.iterator = forwardIterator;
	}

	@Override
	public final void add(Object e) {
		iterator.add(e);
		// The backing add leaves its cursor after the new element, so the view's next would return
		// that element. Stepping back places it before the view cursor, as ListIterator.add
		// requires.
		iterator.previous();
		lastCalled = false;
	}

	@Override
	public final boolean hasNext() {
		return iterator.hasPrevious();
	}

	@Override
	public final boolean hasPrevious() {
		return iterator.hasNext();
	}

	@Override
	public final Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		lastCalled = true;
		return iterator.previous();
	}

	@Override
	public final int nextIndex() {
		// In a size-3 list, backing cursor 3 is view position 0.
		return reverseList.reverseIndex(iterator.nextIndex());
	}

	@Override
	public final Object previous() {
		if (!hasPrevious()) {
			throw new NoSuchElementException();
		}
		lastCalled = true;
		return iterator.next();
	}

	@Override
	public final int previousIndex() {
		return nextIndex() - 1;
	}

	@Override
	public final void remove() {
		if (!lastCalled) {
			throw new IllegalStateException(
					"no calls to next() since the last call to remove()");
		}
		iterator.remove();
		lastCalled = false;
	}

	@Override
	public final void set(Object e) {
		if (!lastCalled) {
			throw new IllegalStateException();
		}
		// set leaves lastCalled true, so set may be repeated after one next or previous.
		iterator.set(e);
	}
}
