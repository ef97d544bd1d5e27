/*
 * Filters proposed camera statuses through a static state machine and returns the status to show,
 * or null when nothing changed. Some statuses are accepted outright; the rest are resolved against
 * the current state's ordinal, with errorStartMillis masking errors shorter than three seconds.
 * All fields are static, so every caller shares one state and one pair of timers.
 */
package app.camera;

public final class StateLock {
    public static CameraStatus state = CameraStatus.NONE;
    public static long errorStartMillis = 0L;
    public static long unpaidStartMillis = 0L;

    public static CameraStatus nextState(CameraStatus proposed) {
        // Proposing NONE resets state first, so the switch below then runs from NONE's ordinal.
        if (proposed == CameraStatus.NONE) {
            state = CameraStatus.NONE;
        }

        if (proposed == CameraStatus.LANTAKEN) {
            state = CameraStatus.LANTAKEN;
            return CameraStatus.LANTAKEN;
        } else if (proposed == CameraStatus.BLOCKED) {
            state = CameraStatus.BLOCKED;
            return CameraStatus.BLOCKED;
        } else if (proposed == CameraStatus.AUDIO_BLOCKED) {
            state = CameraStatus.AUDIO_BLOCKED;
            return CameraStatus.AUDIO_BLOCKED;
        } else if (proposed.ordinal() > 11) {
            state = proposed;
            return proposed;
        }

        long now = System.currentTimeMillis();

        // transitions are keyed on the ordinal of the current state
        switch (state.ordinal()) {
            // From ordinals 0 and 11, PLAYING clears both timers, ERROR and NOT_PAID start their
            // own timer only if it is not already running, and anything else falls back to NONE.
            case 0:
            case 11:
                if (proposed == CameraStatus.PLAYING) {
                    errorStartMillis = 0L;
                    unpaidStartMillis = 0L;
                    proposed = CameraStatus.PLAYING;
                } else if (proposed == CameraStatus.ERROR) {
                    if (errorStartMillis == 0L) {
                        errorStartMillis = now;
                    }
                    proposed = CameraStatus.ERROR;
                } else if (proposed == CameraStatus.NOT_PAID) {
                    if (unpaidStartMillis == 0L) {
                        unpaidStartMillis = now;
                    }
                    proposed = CameraStatus.NOT_PAID;
                } else {
                    proposed = CameraStatus.NONE;
                }
                break;

            case 1:
                if (proposed == CameraStatus.PLAYING) {
                    errorStartMillis = 0L;
                    unpaidStartMillis = 0L;
                    proposed = CameraStatus.PLAYING;
                } else if (proposed == CameraStatus.ERROR) {
                    if (errorStartMillis == 0L) {
                        errorStartMillis = now;
                    }
                    // Errors stay reported as PLAYING for the first 3000 ms: an error first seen
                    // at 10000 keeps PLAYING until now passes 13000, then becomes PROGRESS.
                    if (now > errorStartMillis + 3000L) {
                        proposed = CameraStatus.PROGRESS;
                    } else {
                        proposed = CameraStatus.PLAYING;
                    }
                } else {
                    proposed = CameraStatus.NONE;
                }
                break;

            // From ordinal 2 every proposal passes through unchanged.
            case 2:
                if (proposed == CameraStatus.NOT_PAID) {
                    proposed = CameraStatus.NOT_PAID;
                }
                break;

            case 4:
            case 7:
                if (proposed == CameraStatus.ERROR || proposed == CameraStatus.INTERRUPTED) {
                    // errorStartMillis is not set in this branch, so if it is still 0 any current
                    // time exceeds 3000 and the result is INTERRUPTED at once.
                    if (now > errorStartMillis + 3000L) {
                        proposed = CameraStatus.INTERRUPTED;
                    } else {
                        proposed = CameraStatus.ERROR;
                    }
                } else {
                    proposed = CameraStatus.PROGRESS;
                }
                break;

            default:
                errorStartMillis = 0L;
                unpaidStartMillis = 0L;
                if (proposed == CameraStatus.PLAYING) {
                    proposed = CameraStatus.PLAYING;
                } else {
                    proposed = CameraStatus.PROGRESS;
                }
                break;
        }

        // Returns null when the result equals the current state, so callers of the switch path
        // only see real transitions.
        if (proposed == state) {
            return null;
        }
        state = proposed;
        return proposed;
    }
}
