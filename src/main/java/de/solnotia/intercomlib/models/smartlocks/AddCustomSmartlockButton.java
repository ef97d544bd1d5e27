/*
 * Entry that only passes its name and label to IntercomEntry and adds no fields or behaviour.
 */
package de.solnotia.intercomlib.models.smartlocks;

import app.intercom.model.IntercomEntry;

/**
 * The last row of the smartlock list, which opens the editor for a new custom smartlock.
 */
public final class AddCustomSmartlockButton extends IntercomEntry {

    public AddCustomSmartlockButton(String name, String label) {
        super(name, label);
    }
}
