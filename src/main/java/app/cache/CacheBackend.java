/*
 * A single-method callback that reports the outcome of one access item removal.
 */
package app.cache;

/**
 * Told whether an access item was removed from the device, so the list that asked for the removal
 * can drop the row or keep it.
 */
public interface CacheBackend {
    void commit(boolean success);
}
