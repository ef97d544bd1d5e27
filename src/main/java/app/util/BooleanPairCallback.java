/*
 * Callback that receives two boolean answers together in one onConfirm call.
 */
package app.util;

public interface BooleanPairCallback {
    void onConfirm(boolean first, boolean second);
}
