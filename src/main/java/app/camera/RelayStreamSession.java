package app.camera;

/**
 * Marks a session whose stream runs through the cloud relay instead of straight to the intercom;
 * {@link StreamSession#usesRelay()} reports it, and the quality bar shows it.
 */
public interface RelayStreamSession {
}
