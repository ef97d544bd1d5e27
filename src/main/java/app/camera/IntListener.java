/*
 * Single-method callback for int values, which AutoCamera hands unchanged to each child as the
 * event sink.
 */
package app.camera;

public interface IntListener {
    void onValue(int i);
}
