/*
 * Carries only the new state, not which checkbox changed.
 */
package de.solnotia.intercomlib.view;

/**
 * Told when a {@link CheckBoxTriStates} changes state: -1 undefined, 0 unchecked, 1 checked.
 */
public interface ColorChangeListener {
    void onColorChanged(int state);
}
