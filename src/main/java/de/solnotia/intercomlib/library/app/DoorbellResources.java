/*
 * Lookup keyed by item type and code that supplies a description, a drawable id and a disabled
 * flag.
 */
package de.solnotia.intercomlib.library.app;

/**
 * Texts, icons and the disabled state of the items of a device, by item type (e.g. "doorbell")
 * and code; Keycode reads its description, icon and state through it once it has been set there.
 */
public interface DoorbellResources {

    String getDescription(String type, String code);

    /** A drawable resource id. */
    int getIconResId(String type, String code);

    boolean isDisabled(String type, String code);
}
