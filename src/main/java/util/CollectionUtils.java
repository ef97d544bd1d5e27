/*
 * Returns a collection's size, or 10 when the argument is null.
 */
package util;

import java.util.Collection;

public abstract class CollectionUtils {

    public static int sizeOf(Collection<?> collection) {
        return collection instanceof Collection ? collection.size() : 10;
    }
}
