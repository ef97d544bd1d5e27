package app.ui;

import java.util.List;

/**
 * Equality and hash use only name, so entries with the same name but different priority, flag or
 * tags are equal.
 */
public final class ServiceEntry {

    public final String name;
    public final int priority;
    public final boolean enabled;

    /**
     * Returns true if this entry has no tags, or if it shares at least one tag
     * with {@code filter}, or if filter is null.
     */
    public boolean matchesAny(List<String> filter) {
        // A null tag list or a null filter matches everything; an empty tag list matches nothing.
        if (tags == null || filter == null) return true;
        for (String tag : tags) {
            if (filter.contains(tag)) return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ServiceEntry that = (ServiceEntry) o;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public ServiceEntry(String name, int priority, boolean enabled, List<String> tags) {
        this.name = name;
        this.priority = priority;
        this.enabled = enabled;
        this.tags = tags;
    }

    /** Optional tags checked by {@link #matchesAny(List)}. */
    public final List<String> tags;
}
