/*
 * Callback that receives a chosen item and its position.
 */
package app.admin;

public interface ItemSelectListener {
    void onItemSelected(Object item, int position);
}
