/*
 * A single callback; true when the device accepted the settings.
 */
package app.device2;

/**
 * Told whether the device accepted the display or keypad settings that KeypadCheckTask sent.
 */
public interface KeypadResultListener {
    void onResult(boolean success);
}
