/*
 * Receives lock state changes sent by AppSecurityManager.notifyListeners.
 */
package app.fenbevik.core;

public interface LockStateListener {
   void onStateChanged(LockType type, boolean enabled, boolean lock, int code, CharSequence message);
}
