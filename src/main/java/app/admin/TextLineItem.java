/*
 * List row that shows one line of text as its header, while every other DeviceItem property has a
 * fixed value. Equality and hashing depend only on the text and accept a null text, so rows with
 * the same line compare equal in lists.
 */
package app.admin;

import android.graphics.drawable.Drawable;

import app.adapter.DeviceItem;

import java.util.List;

public final class TextLineItem implements DeviceItem {

    public final String text;

    public TextLineItem(String text) {
        this.text = text;
    }

    /**
     * Each text row reports itself selected but not active or enabled, whatever its text.
     */
    @Override
    public boolean isSelected() {
        return true;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getType() {
        // Type 0 for every row, with no icon, subtitle, link, badge or child items.
        return 0;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public String getHeader() {
        return text;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getLink() {
        return null;
    }

    @Override
    public Drawable getBadge() {
        return null;
    }

    @Override
    public List getItems() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class is compared, so an instance of a subclass is never equal to a
        // TextLineItem.
        if (o == null || TextLineItem.class != o.getClass()) return false;
        TextLineItem that = (TextLineItem) o;
        // Two rows whose texts are both null are equal, matching hashCode's 0 for a null text.
        return text != null ? text.equals(that.text) : that.text == null;
    }

    @Override
    public int hashCode() {
        return text != null ? text.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Returns the raw text, so it is null when the text is null.
        return text;
    }
}
