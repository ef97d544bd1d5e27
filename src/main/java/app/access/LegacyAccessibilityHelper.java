/*
 * Makes a reflected member accessible by calling setAccessible(true), letting any exception from
 * it pass through unchanged.
 */
package app.access;

import java.lang.reflect.AccessibleObject;

/**
 * Runtimes before Java 9: a member is opened with setAccessible.
 */
public final class LegacyAccessibilityHelper extends AccessibilityHelper {

    @Override
    public void makeAccessible(AccessibleObject accessibleObject) {
        accessibleObject.setAccessible(true);
    }
}
