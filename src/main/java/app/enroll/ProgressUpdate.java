package app.enroll;

/**
 * Immutable progress event: type 2 opens the enroll dialog, and type 1 carries one device status
 * line.
 */
public final class ProgressUpdate {
     public final int type;
     public final String message;


    public ProgressUpdate(int type, String message) {
        this.message = message;
        this.type = type;
    }

}
