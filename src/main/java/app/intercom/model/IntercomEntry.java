/*
 * A list item for an intercom, identified by its name: a list shows the description as its header,
 * with no subtitle or link, and every entry is selectable. Both value constructors start with
 * enabled false; the name-only one uses an empty description.
 */
package app.intercom.model;

import app.adapter.LinkListItem;

public class IntercomEntry implements LinkListItem {
    public String name;
    public String description;
    public boolean enabled;

    @Override
    public final String getHeader() {
        return this.description;
    }

    @Override
    public final String getSubtitle() {
        return null;
    }

    @Override
    public final String getLink() {
        return null;
    }

    public boolean isSelectable() {
        return true;
    }

    public IntercomEntry(String name, String description) {
        this.name = name;
        this.description = description;
        this.enabled = false;
    }

    public IntercomEntry(String name) {
        this.name = name;
        this.description = "";
        this.enabled = false;
    }

    /**
     * Equality uses the name alone, which matches hashCode, so two entries with the same name but
     * different descriptions count as the same.
     */
    @Override
    public final boolean equals(Object o) {
        return this.name.equals(((IntercomEntry)o).name);
    }

    @Override
    public final int hashCode() {
        String name = this.name;
        return (name != null) ? name.hashCode() : 0;
    }

    public final String getName() {
        return this.name;
    }
    
    public String getDescription() {
        return this.description;
    }

    public IntercomEntry() {
    }
}
