/*
 * Reordering the constants would change what existing XML values select.
 */
package menulist;

/**
 * Which divider lines a {@code MenuListElement} row shows; the XML attribute
 * {@code mleDividerStyle} holds the ordinal.
 */
public enum DividerStyle {
    NONE,
    BOTTOM,
    TOP,
    TOP_AND_BOTTOM
}
