/*
 * Callback with one no-argument method; CallbackHandler's version marks the SIP settings as
 * changed.
 */
package app.admin2;

public interface Refreshable2 {
    void refresh();

}
