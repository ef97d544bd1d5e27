/*
 * Pairs each recording trigger with the keyword that toString returns; UNKNOWN has none.
 * triggerOrder lists the four other triggers, starting with ring and ending with motion, and
 * leaves UNKNOWN out.
 */
package app.device;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The events that can trigger a recording (cloud recording event types).
 */
public enum EventType {

    /** Unknown event, without a keyword. */
    UNKNOWN(null),

    /** Recording triggered by a recorded motion event. */
    MOTION("motion"),

    /** Recording triggered by a incoming ring. */
    RING("ring"),

    /** Recording triggered by RFID. */
    RFID("rfid"),

    /** Recording triggered by input 1. */
    INPUT_1("input1");

    /**
     * The keyword of this session.
     */
    public final String code;

    /**
     * The sessions in trigger order.
     */
    public static final ArrayList<EventType> triggerOrder = new ArrayList<EventType>(Arrays.asList(RING,
        INPUT_1, RFID, MOTION));

    /**
     * Create an enum member with a associated keyword.
     *
     * @param value
     *            the keyword
     */
    private EventType(String value) {
        code = value;
    }

    /**
     * Returns the keyword.
     */
    @Override
    public String toString() {
        // The keyword, or null for UNKNOWN, so printing UNKNOWN shows "null".
        return code;
    }
}
