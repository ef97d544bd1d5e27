/*
 * Declares one no-argument callback, execute(), for code that runs later when its holder calls it.
 */
package app.ui;

public interface TaskCallback {
    void execute();
}
