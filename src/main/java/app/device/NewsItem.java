/*
 * One news entry shown as a disabled, selected list row; the header is the start of its timestamp
 * plus optional extra text. Lists sort newest first by time, while equality and hash use the
 * timestamp alone. So two items with equal time but different timestamps compare as 0 yet are not
 * equal.
 */
package app.device;

import android.graphics.drawable.Drawable;

import app.adapter.DeviceItem;

import java.util.List;

public final class NewsItem implements Comparable, DeviceItem {
    public String extra;
    public final String timestamp;
    public String title;
    public long time;

    public NewsItem(String timestamp, String title, long time) {
        this.timestamp = timestamp;
        this.title = title;
        this.time = time;
        this.extra = "";
    }

    public String getHeader() {
        try {
            // A timestamp shorter than 10 characters, or null, throws here and yields an empty
            // header. Otherwise extra 'v2', for example, gives the first 10 characters followed by
            // ' (v2)'.
            String substring = this.timestamp.substring(0, 10);
            return (this.extra == null || this.extra.length() <= 0) ? substring : substring + " (" + this.extra + ")";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getLink() {
        return null;
    }

    public String getSubtitle() {
        return null;
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isSelected() {
        return true;
    }

    /**
     * Descending by time: an item with time 200 sorts before one with 100.
     */
    public int compareTo(Object o) {
        NewsItem newsItem = (NewsItem) o;
        if (this.time > newsItem.time) {
            return -1;
        }
        return this.time < newsItem.time ? 1 : 0;
    }

    public boolean isActive() {
        return false;
    }

    public List getItems() {
        return null;
    }

    public Drawable getBadge() {
        return null;
    }

    public int getType() {
        return 0;
    }

    public Drawable getIcon() {
        return null;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return this.timestamp.equals(((NewsItem) o).timestamp);
    }

    public int hashCode() {
        return this.timestamp.hashCode();
    }
}
