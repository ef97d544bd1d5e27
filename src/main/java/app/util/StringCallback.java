/*
 * Callback contract delivering one string value.
 */
package app.util;

public interface StringCallback {
    void onString(String data);
}
