package app.enroll;

import app.installation.Action;

/**
 * Shows the progress of a fingerprint enrolment: the text of each step the sensor reports, the
 * final result, and the pause before the next step (or, with an action, before finishing).
 */
public interface FingerprintListener {

    /** Text for an enrolment step status of the sensor. */
    String getStepMessage(int status);

    /** Text for a result code of the sensor; 0 is success. */
    String getResultMessage(int fingerprintCode);

    /** Waits before asking the sensor again; runs the action afterwards when one is given. */
    void startEnrollThread(Action action);
}
