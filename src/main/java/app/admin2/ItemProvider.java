package app.admin2;

import app.adapter.DeviceItem;
import app.admin.ListenerFragment;
import app.enroll.BaseDeleteTask;

/**
 * Supplies the title, delete tasks and holder fragments for the items of an admin list.
 */
public interface ItemProvider {

    /** Whether items can be added. */
    boolean isEnabled();

    /**
     * Title shown for the list.
     */
    String getName();

    /** Builds the delete task for an item; {@code null} when there is none. */
    BaseDeleteTask createTask(DeviceItem item);


    /** Creates the holder fragment for the item at {@code position}; may return {@code null}. */
    ListenerFragment createHolder(DeviceItem user, int position);
}
