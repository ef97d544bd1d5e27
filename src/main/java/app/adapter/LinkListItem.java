package app.adapter;

/**
 * Defines an item and provides functions which are necessary to bind the data to the <LinkItemAdapter>
 */
public interface LinkListItem {

    /**
     * Returns the title of the element.
     *
     * @return title
     */
    String getHeader();

    /**
     * Returns the description text of the element.
     *
     * @return description
     */
    String getSubtitle();


    /**
     * Returns the Link of the element.
     *
     * @return link
     */
    String getLink();

}
