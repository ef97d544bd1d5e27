/*
 * Presents a backing list in reverse order without copying it: view element i is backing element
 * size-1-i, and every write goes straight to the backing list. Element positions and gap positions
 * are mapped by different formulas. Iteration is delegated to ReverseListIterator and sub-lists to
 * Lists.reverse.
 */
package app.reverse;

import com.google.common.collect.Lists;

import app.messaging.Logger;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A reversed view of a backing list; changes go through to the backing list.
 */
public class ReverseList extends AbstractList {

	public final List list;

	public ReverseList(List backingList) {
		if (backingList == null) {
			throw new NullPointerException();
		}
		this.list = backingList;
	}

	// Maps a position between elements of this view to the matching one in the backing list.
	public final int reverseIndex(int index) {
		int size = size();
		if ((index < 0) || (index > size)) {
			throw new IndexOutOfBoundsException(Logger
					.formatSizeError(index, size, "index"));
		}
		// Maps gaps, not elements: with size 3, view gap 0 (before the first view element) is
		// backing gap 3, and view gap 3 is backing gap 0. An index equal to size is allowed.
		return (size - index);
	}

	@Override
	public final void add(int index, Object element) {
		// Inserting x at view gap 0 of [a,b,c] appends it to the backing list, giving [a,b,c,x],
		// which the view reads as x,c,b,a.
		list.add(reverseIndex(index), element);
	}

	@Override
	public final void clear() {
		list.clear();
	}

	@Override
	public final Object get(int index) {
		int size = list.size();
		Logger.checkElementIndex(index, size);
		// With size 3, view index 0 returns backing element 2.
		return list.get(size - 1 - index);
	}

	@Override
	public final Iterator iterator() {
		return listIterator();
	}

	@Override
	public final ListIterator listIterator(int index) {
		return new ReverseListIterator(this, list.listIterator(
				reverseIndex(index)));
	}

	@Override
	public final Object remove(int index) {
		int size = list.size();
		Logger.checkElementIndex(index, size);
		return list.remove(size - 1 - index);
	}

	@Override
	public final void removeRange(int fromIndex, int toIndex) {
		// Clearing the sub-list view removes the matching range from the backing list.
		subList(fromIndex, toIndex).clear();
	}

	@Override
	public final Object set(int index, Object element) {
		int size = list.size();
		Logger.checkElementIndex(index, size);
		return list.set(size - 1 - index, element);
	}

	@Override
	public final int size() {
		return list.size();
	}

	@Override
	public final List subList(int fromIndex, int toIndex) {
		Logger.checkRangeBounds(fromIndex, toIndex, size());
		// View range [1,3) of a size-5 list maps to backing range [2,4), which is reversed again
		// so the view order is kept.
		return Lists.reverse(list.subList(reverseIndex(toIndex),
				reverseIndex(fromIndex)));
	}
}
