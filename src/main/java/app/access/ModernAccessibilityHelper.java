/*
 * Opens a reflected member with setAccessible(true). A RuntimeException, such as a module refusal,
 * is rethrown as an IllegalStateException that names the member and keeps the original exception
 * as its cause.
 */
package app.access;

import java.lang.reflect.AccessibleObject;

/**
 * Java 9 and later: setAccessible may be refused for members of other modules; the refusal is
 * reported with the member that could not be opened.
 */
public final class ModernAccessibilityHelper extends AccessibilityHelper {

    @Override
    public void makeAccessible(AccessibleObject accessibleObject) {
        try {
            accessibleObject.setAccessible(true);
        } catch (RuntimeException e) {
            throw new IllegalStateException("Failed making " + accessibleObject + " accessible", e);
        }
    }
}
