package app.adapter;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Defines an item which provides functions which are necessary to bind the data to the {@link SwipeDeleteAdapter}
 */
public interface DeviceItem {

	/**
	 * Returns the title of the element.
	 *
	 * @return title
	 */
	String getHeader();

	/**
	 * Returns the description text of the element.
	 *
	 * @return desc
	 */
	String getSubtitle();

	/**
	 * Returns the badge of the element.
	 *
	 * @return badge
	 */
	Drawable getBadge();

	/**
	 * Returns the Link of the element.
	 *
	 * @return link
	 */
	String getLink();

	/**
	 * Returns the Icon of the element.
	 *
	 * @return icon
	 */
	Drawable getIcon();

	/**
	 * Returns the child items of the element.
	 *
	 * @return Items
	 */
	List getItems();

	/**
	 * Used by the adapter for selection state; the meaning of the values of getType is not shown
	 * here.
	 */
	boolean isSelected();

	int getType();
	boolean isActive();
	boolean isEnabled();
}
