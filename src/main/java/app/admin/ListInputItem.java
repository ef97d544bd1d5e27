/*
 * Mutable text of one dialog row; toString shows a null value as an empty string.
 */
package app.admin;

/**
 * One editable text entry of a ListInputDialog.
 */
public final class ListInputItem {

    public String value;

    public ListInputItem(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value != null ? value : "";
    }
}
