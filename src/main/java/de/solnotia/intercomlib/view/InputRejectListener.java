/*
 * Called even when the filters removed nothing, so it fires on every edit.
 */
package de.solnotia.intercomlib.view;

/**
 * Told by {@link FilteredTextWatcher} after each edit of its field, once any characters that its
 * filters rejected have been taken out, so the screen can re-check its own buttons and state.
 */
public interface InputRejectListener {
    void onRejected();
}
