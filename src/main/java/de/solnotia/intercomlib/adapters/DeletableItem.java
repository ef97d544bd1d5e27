package de.solnotia.intercomlib.adapters;

/**
 * An item of a {@link SwipeToDeleteAdapter}: shown as a row that can be swiped away.
 */
public interface DeletableItem extends DisplayItem {
    /** Whether a tap on the row opens the item (the row then shows a link indicator). */
    boolean isSelectable();

    /** Whether the row is drawn greyed out. */
    boolean isDoorbellDisabled();
}
