/*
 * Callbacks by adapter position to select, delete, or test swipeability.
 */
package app.adapter;

public interface ItemActions {
	void selectItem(int position);

	void deleteItem(int position);

	boolean isSwipeable(int position);
}
