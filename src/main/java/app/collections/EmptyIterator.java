/*
 * Reports no elements in either direction, throws on every read and rejects every change, so one
 * shared instance can stand in for an iterator over any empty list.
 */
package app.collections;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Iterator over no elements; share INSTANCE.
 */
public final class EmptyIterator implements ListIterator {
    public static final EmptyIterator INSTANCE = new EmptyIterator();

    /**
     * Private, so INSTANCE is the only object.
     */
    private EmptyIterator() {
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public boolean hasPrevious() {
        return false;
    }

    @Override
    public int nextIndex() {
        // 0 and -1 are what a list iterator reports at the start of an empty list.
        return 0;
    }

    @Override
    public int previousIndex() {
        return -1;
    }

    @Override
    public Object next() {
        throw new NoSuchElementException();
    }

    @Override
    public Object previous() {
        throw new NoSuchElementException();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void set(Object o) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void add(Object o) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
