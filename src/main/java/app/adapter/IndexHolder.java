/*
 * Holds a mutable int; MultiModeAdapter writes the preselected radio row's position into index.
 */
package app.adapter;

public final class IndexHolder {
    public int index;

    public IndexHolder(int index) {
        this.index = index;
    }

    public IndexHolder() {
    }
}
