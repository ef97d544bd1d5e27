package app.util;

/**
 * A simple callback interface for receiving an index-based selection.
 */
public interface IndexCallback {

    /**
     * Called when an item is selected.
     *
     * @param index The index of the selected item
     */
    void onSelected(int index);
}
