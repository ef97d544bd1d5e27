/*
 * Colour source that holds one ARGB value and lets observers register and unregister for change
 * notifications.
 */
package color;

/**
 * A view that holds a colour and tells its observers when it changes: the colour wheel, the
 * brightness and alpha sliders and the picker that combines them.
 */
public interface ResponseListener {
    void subscribe(ColorChangeObserver observer);

    void unsubscribe(ColorChangeObserver observer);

    int getColor();
}
