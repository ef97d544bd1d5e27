package app.peripheral.settings;

/**
 * A screen that shows the indoor-station menu one page of tiles at a time.
 */
public interface PageSetupListener {

    /** Shows the page at the given index; an index outside the pages leaves the page as it is. */
    void showPage(int page);
}
