/*
 * Checked exception with a fixed message, thrown when the licence check fails.
 */
package app.errors;

/**
 * The intercom's app licence has run out (IntercomInfo.isLicensed() is false).
 */
public class LicenseException extends Exception {

    public LicenseException() {
        super("App licence not valid");
    }
}
