package de.solnotia.intercomlib.view;

/**
 * Marks a handler that takes the input of an edit view (text, credentials) from the admin
 * screens. It adds no method of its own; the handler's input methods come from its other
 * interfaces.
 */
public interface InputViewListener {
}
