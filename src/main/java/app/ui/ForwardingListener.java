/*
 * Holds a reference to a LoginRunnable and has no behaviour.
 */
package app.ui;

public final class ForwardingListener {
    public final LoginRunnable owner;

    public ForwardingListener(LoginRunnable owner) {
        this.owner = owner;
    }
}
