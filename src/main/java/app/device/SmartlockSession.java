package app.device;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The events that can trigger a smartlock session.
 */
public enum SmartlockSession {

    /** Unknown session, without a keyword. */
    UNKNOWN(null),

    /** Smartlock session triggered by a recorded motion event. */
    MOTION("motion"),

    /** Smartlock session triggered by a incoming ring. */
    RING("ring"),

    /** Smartlock session triggered by RFID. */
    RFID("rfid"),

    /** Smartlock session triggered by input 1. */
    INPUT_1("input1");

    /**
     * The keyword of this session.
     */
    public final String label;

    /**
     * The sessions in trigger order.
     */
    public static final ArrayList<SmartlockSession> triggerOrder = new ArrayList<SmartlockSession>(Arrays.asList(RING,
        INPUT_1, RFID, MOTION));

    /**
     * Create an enum member with a associated keyword.
     *
     * @param value
     *            the keyword
     */
    private SmartlockSession(String value) {
        label = value;
    }

    /**
     * Returns the keyword.
     */
    @Override
    public String toString() {
        return label;
    }
}
