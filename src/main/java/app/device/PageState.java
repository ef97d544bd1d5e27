package app.device;

import java.util.ArrayList;

/**
 * One cloud recording schedule (/cloudrecording/schedule): the events it records, on which days,
 * whether it is on and how long the recordings are kept. Ids below 1000 and from 1000 up are the
 * two subscription tiers. Equality and hash rest only on id.
 */
public final class PageState {

    public int id;

    /** How long recordings are kept, in milliseconds. */
    public int duration;

    /** The EventTypes that start a recording. */
    public ArrayList events;

    /** 2 when the schedule is on, 1 when it is off. */
    public int state;

    public Weekdays days;

    public final boolean isActive() {
        // State 2 counts as active.
        return this.state == 2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && PageState.class == obj.getClass()) {
            return this.id == ((PageState) obj).id;
        }
        return false;
    }

    public final int hashCode() {
        return this.id;
    }
}
