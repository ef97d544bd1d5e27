/*
 * A single final object serves as the shared monitor, so every synchronized block locks the same
 * instance.
 */
package sync;

/**
 * Owner of a monitor that message handlers take while they touch the owner's state.
 */
public class LockHolder {
    public final Object lock = new Object();
}
