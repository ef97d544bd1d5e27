/*
 * One unit of installation work, run through CallbackRunnable.
 */
package app.installation;

/**
 * Work that {@link CallbackRunnable} runs on an executor: one pass of the installation's
 * registration or token refresh.
 */
public interface InstallationTask {
    void process();
}
