/*
 * Holds a hand-added smartlock whose label and URL are kept in fields beside the base entry's own
 * values, so the list and the favourite editor can read them directly; the two final setters keep
 * each field pair in step.
 */
package de.solnotia.intercomlib.models.smartlocks;

import app.intercom.model.IntercomEntry;

/**
 * A smartlock the user adds by hand: opening it calls its URL. The entry's name is its id
 * ("custom_" plus a number); the label is shown in the list, and fallbackName holds the URL, which
 * the favourite editor shows as the value.
 */
public class CustomSmartlock extends IntercomEntry {

    public String label;
    public String fallbackName;
    public String url;

    public CustomSmartlock(String id, String label) {
        super(id, label != null ? label : "");
        this.label = label;
    }

    public CustomSmartlock(String id, String label, String url, boolean enabled) {
        this(id, label);
        // setUrl is final, so this call from the constructor can never run a subclass override; it
        // fills both url and fallbackName.
        setUrl(url);
        this.enabled = enabled;
    }

    public final void setUrl(String url) {
        this.url = url;
        this.fallbackName = url;
    }

    public final void setLabel(String label) {
        this.label = label;
        this.description = label != null ? label : "";
    }
}
