package app.forms;

/**
 * A screen that submits its form when the keyboard's Enter or Done action is pressed in one of
 * its fields.
 */
public interface ActionHandler {

    /**
     * Submits the form, as the screen's own submit button would.
     */
    void handleAction();
}
