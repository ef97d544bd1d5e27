/*
 * A single-method contract; what switching on or off does is left to implementers.
 */
package app.model;

/**
 * Something that holds a device connection which can be switched on and off.
 */
public interface ConnectionHolder {

    void setActive(boolean active);
}
