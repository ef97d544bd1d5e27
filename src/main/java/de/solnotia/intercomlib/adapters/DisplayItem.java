/*
 * Getters that a list row reads to show an item; SwipeFilter also searches name, label and
 * description.
 */
package de.solnotia.intercomlib.adapters;

import android.graphics.drawable.Drawable;

/**
 * What a list row shows of an item: its name, a label under it, an optional description and icon.
 */
public interface DisplayItem {
    String getDisplayName();

    String getLabel();

    String getDescription();

    Drawable getIcon();
}
