/*
 * Holds one string resource id as a constant, and the private constructor stops instances being
 * made.
 */
package de.solnotia.intercomlib;

import com.fenbevik.fenbevik.R;

/**
 * String resource ids that the library models use for their texts.
 */
public final class StringResources {

    /** Prefix of a doorbell keycode, e.g. "Doorbell 5 (J5)". */
    public static final int doorbellCode = R.string.admin_configure_doorcom_doorbell;

    private StringResources() {
    }
}
