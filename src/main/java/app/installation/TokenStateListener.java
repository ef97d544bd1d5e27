package app.installation;

import app.storage.InstallationEntry;

/** Receives updates of an installation entry while a request waits for it. */
public interface TokenStateListener {

  /**
   * Handles an updated installation entry.
   *
   * @return true once the listener has consumed the entry
   */
  boolean onStateReceived(InstallationEntry stateEntry);

  /**
   * Handles a failure while reading the entry.
   *
   * @return true once the listener has consumed the error
   */
  boolean onError(Exception e);
}
