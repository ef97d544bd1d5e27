/*
 * Abstract strategy for making a reflected field, method or constructor accessible; callers use
 * the shared static instance instead of creating a subclass.
 */
package app.access;

import java.lang.reflect.AccessibleObject;

import app.runtime.RuntimeVersion;

public abstract class AccessibilityHelper {


    public abstract void makeAccessible(AccessibleObject accessibleObject);

    // Implementation is chosen by the runtime's major version
    public static final AccessibilityHelper instance = RuntimeVersion.majorVersion < 9 ? new LegacyAccessibilityHelper() : new ModernAccessibilityHelper();
}
