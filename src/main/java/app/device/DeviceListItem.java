/*
 * List row for a device. The header joins title and subtitle, the link is the address shortened
 * and masked, and two rows are equal when id and subtitle match.
 */
package app.device;

import app.adapter.LinkListItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceListItem implements LinkListItem {

    public String title = null;
    public String subtitle = null;
    public String address = null;
    public NewsItem news;
    public String id;
    public Version version;
    public String serial;

    @Override
    public String getHeader() {
        return this.title + " (" + this.subtitle + ")";
    }

    @Override
    public String getLink() {
        Matcher m = null;
        if (this.address != null) {
            // Matches letters (possibly none) and a space, followed by at least four letters or
            // digits. The result keeps the letters, the space and the next three characters, adds
            // x and drops the rest, so 'Serial ABCD1234' becomes 'Serial ABCx'. An address with no
            // such match, including any address without a space, is returned unchanged.
            m = Pattern.compile("([A-za-z]* )([A-Za-z0-9]{3})[A-Za-z0-9]").matcher(this.address);
        }
        return (m != null && m.find() && m.groupCount() == 2) ? m.group(1) + m.group(2) + "x" : this.address;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        DeviceListItem that = (DeviceListItem) other;
        // id and subtitle must be non-null here and in hashCode, which combines the same two
        // fields.
        return this.id.equals(that.id) && this.subtitle.equals(that.subtitle);
    }

    public int hashCode() {
        return (id.hashCode() * 31) + subtitle.hashCode();
    }

}
