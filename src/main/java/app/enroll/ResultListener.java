package app.enroll;

/**
 * Interface implemented by classes interested in the result of an action.
 */
public interface ResultListener
{
    /**
     * Callback invoked when an action is taken.
     * 
     * @param actionCode The action which was taken.
     * 
     * @param status The status of the action, true if successful, false otherwise.
     */
    void onResult(int actionCode, boolean status);
}
