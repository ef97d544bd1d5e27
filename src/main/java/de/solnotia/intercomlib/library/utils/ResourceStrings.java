/*
 * Turns a string resource id into text through the static IntercomApp.appContext, so callers need
 * no Context of their own.
 */
package de.solnotia.intercomlib.library.utils;

import de.solnotia.intercomlib.app.IntercomApp;

/**
 * String resources for the library's model classes, which have no context of their own.
 */
public final class ResourceStrings {

    private ResourceStrings() {
    }

    /** Needs IntercomApp.onCreate to have run. */
    public static String getString(int resId) {
        return IntercomApp.appContext.getString(resId);
    }
}
