/*
 * No-argument notification; DismissClickListener2 calls it after a pairing dialog is cancelled.
 */
package app.util;

public interface CompletionCallback {
    void onComplete2();
}
