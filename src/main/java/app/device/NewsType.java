/*
 * The two feed kinds; NewsFeed.saveDates prefixes its preference key with their names.
 */
package app.device;

public enum NewsType {
    FENBEVIK_NEWS,
    PRODUCTION_NEWS;

    private NewsType() {
    }
}
