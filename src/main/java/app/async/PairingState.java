package app.async;

/** The state of a coroutine's job that is not final yet (still running or waiting for children). */
public interface PairingState {
}
