/*
 * Operations a RelayTask runs; RelayTask switches on their ordinal, so their order matters.
 */
package app.fragments;

public enum Action {
    LIGHT,
    OPEN,
    HTTP
}
