/*
 * A read-only list holding first, second, then the items of extraItems, whose array is kept
 * without copying. Its size is extraItems.length + 2, so get(3) returns extraItems[1]. A negative
 * or too-large index throws ArrayIndexOutOfBoundsException.
 */
package app.util.collect;

import java.util.AbstractList;

public final class FixedPrefixList extends AbstractList<Object> {
    public final Object first;
    public final Object second;
    public final Object[] extraItems;

    public FixedPrefixList(Object first, Object second, Object[] extraItems) {
        this.first = first;
        this.second = second;
        this.extraItems = extraItems;
    }

    @Override public final int size() {
        return extraItems.length + 2;
    }

    @Override public final Object get(int index) {
        switch (index) {
            case 0:
                return first;
            case 1:
                return second;
            default:
                return extraItems[index - 2];
        }
    }
}
