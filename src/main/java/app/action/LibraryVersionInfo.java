/*
 * Turns a set of LibraryVersion entries into one space-separated "name/version" text when the
 * object is built. getDescription returns that text, and appends the versions from the source
 * holder's snapshot when the holder's set is not empty.
 */
package app.action;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class LibraryVersionInfo {

  public final String versionsText;

  public final TypedHolder source;

  public LibraryVersionInfo(Set versions, TypedHolder source) {
    versionsText = joinVersions(versions);
    this.source = source;
  }

    /**
     * Every element must be a LibraryVersion or the cast fails; for example {a/1, b/2} gives "a/1
     * b/2" in the set's iteration order, and an empty set gives "".
     */
    public static String joinVersions(Set versions) {
        StringBuilder joined = new StringBuilder();
        Iterator iterator = versions.iterator();
        while(iterator.hasNext()) {
            LibraryVersion version = (LibraryVersion)iterator.next();
            joined.append(version.libraryName).append('/').append(version.version);
            // The space goes only between entries, so there is never a trailing space.
            if (iterator.hasNext()) {
                joined.append(' ');
            }
        }
        return joined.toString();
    }

  public final String getDescription() {
    TypedHolder source = this.source;
    Set sources;
    // The holder's target must be a HashSet; it is locked only while it is wrapped, and the
    // emptiness check afterwards reads the live set through that view.
    synchronized((HashSet) source.target) {
      sources = Collections.unmodifiableSet((HashSet) source.target);
    }
    if (sources.isEmpty()) {
      return versionsText;
    }
        return versionsText + " " + joinVersions(source.getSnapshot());
    }
}
