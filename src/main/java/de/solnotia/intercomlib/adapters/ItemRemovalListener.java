/*
 * Callback with a single method that receives the adapter position of the item to remove.
 */
package de.solnotia.intercomlib.adapters;

/**
 * Told by a {@link SwipeToDeleteAdapter} when a swiped item's undo time has run out; the listener
 * deletes the item at that position from the list (and wherever it is stored).
 */
public interface ItemRemovalListener {
    void onItemRemoved(int position);
}
