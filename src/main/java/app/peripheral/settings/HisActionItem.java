/*
 * One row of the action-type picker: it stores an action type together with its localized title,
 * which is computed once when the row is built. Equality and hash depend on the type alone.
 */
package app.peripheral.settings;

import app.adapter.LinkListItem;
import app.transport.IntArrays;

public final class HisActionItem implements LinkListItem {

    public final String label;
    public final int type;

    public HisActionItem(PeripheralHisActionFragment fragment, int type) {
        this.type = type;
        // The fragment's context must already be set; a type without a title gives an empty label.
        this.label = PeripheralHisActionFragment.getActionTitle(type, fragment.context);
    }

    @Override
    public final String getHeader() {
        return this.label;
    }

    @Override
    public final String getLink() {
        // Rows have no link or subtitle, only a header.
        return null;
    }

    @Override
    public final String getSubtitle() {
        return null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || HisActionItem.class != o.getClass()) {
            return false;
        }
        return this.type == ((HisActionItem) o).type;
    }

    @Override
    public final int hashCode() {
        // Built from type alone, the same field equals compares, so equal rows always hash alike.
        return IntArrays.minusOne(this.type);
    }
}
