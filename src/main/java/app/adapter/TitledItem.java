package app.adapter;

/**
 * Logical ListElement with an ID and a Title
 */
public interface TitledItem {

	/**
	 * Returns the ID of the list element
	 *
	 * @return Integer with the ID
	 */
	int getId();

	/**
	 * Returns the Title of the list element
	 *
	 * @return String with the Title
	 */
	String getTitle();
}
