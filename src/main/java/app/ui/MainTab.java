/*
 * Lists the three main tabs, LIVE, HISTORY and SETTINGS, in declaration order.
 */
package app.ui;

public enum MainTab {
    LIVE,
    HISTORY,
    SETTINGS
}
