package app.admin;

import app.adapter.LinkListItem;

/**
 * Callback when clicking an item from a selection list.
 */
public interface ItemSelectionCallback {
	/**
	 * Called with the list item the user tapped.
	 */
	void onItemSelected(LinkListItem item);
}
