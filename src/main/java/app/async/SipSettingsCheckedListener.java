/*
 * An immutable wrapper around a PairingState, so that a stored incomplete state can be told apart
 * from an ordinary result value.
 */
package app.async;

/** Wraps a not-yet-final state that is stored as the value of a completed step, so it can be told apart. */
public final class SipSettingsCheckedListener {

    /** The wrapped state. */
    public final PairingState pairingState;

    public SipSettingsCheckedListener(PairingState pairingState) {
        this.pairingState = pairingState;
    }
}
