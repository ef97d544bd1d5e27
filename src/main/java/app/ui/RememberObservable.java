/*
 * Holds one flag and pushes every assignment to its observers, even one that sets the same value
 * again.
 */
package app.ui;

import java.util.Observable;

/**
 * An on/off option shown under a label (for example "remember login" or a mock-up mode switch).
 * Observers are told the new value as a Boolean whenever it is set; they tell options apart by
 * the label.
 */
public final class RememberObservable extends Observable {
    public String shownLabel;
    public boolean value;

    public void setValue(boolean value) {
        this.value = value;
        // Without setChanged, notifyObservers would not call any observer.
        setChanged();
        notifyObservers(value);
    }
}
