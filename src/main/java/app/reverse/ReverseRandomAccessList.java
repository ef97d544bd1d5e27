package app.reverse;

import java.util.List;
import java.util.RandomAccess;

/**
 * A {@link ReverseList} over a backing list that supports fast random access; carries the
 * {@code RandomAccess} marker interface.
 */
public final class ReverseRandomAccessList extends ReverseList implements RandomAccess {

	/**
	 * Callers should pass a backing list that itself supports fast random access; this is not
	 * checked.
	 */
	public ReverseRandomAccessList(List backingList) {
		super(backingList);
	}
}
