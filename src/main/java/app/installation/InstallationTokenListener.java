/*
 * Completes a pending installation-token request from entry updates. onStateReceived returns
 * false, leaving the entry unconsumed, until the entry has status 4 and the validator sees no need
 * to refresh. Only then does it publish the token with its lifetime and creation time. Any error
 * fails the task and counts as consumed.
 */
package app.installation;

import androidx.annotation.NonNull;

import app.storage.InstallationEntry;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.installations.InstallationTokenResult;

public final class InstallationTokenListener implements TokenStateListener {

  public final TokenValidator validator;

  public final TaskCompletionSource<InstallationTokenResult> taskSource;

  public InstallationTokenListener(
      TokenValidator validator, TaskCompletionSource<InstallationTokenResult> taskSource) {
    this.validator = validator;
    this.taskSource = taskSource;
  }

  @Override
  public final boolean onStateReceived(@NonNull InstallationEntry stateEntry) {
    if (stateEntry.status != 4 || validator.needsRefresh(stateEntry)) {
      return false;
    }
    String token = stateEntry.authToken;
    if (token == null) {
      throw new NullPointerException("Null token");
    }
    // The expiration timestamp passed here is the entry's lifetime in seconds, not an absolute
    // time.
    InstallationTokenResult result = InstallationTokenResult.builder()
        .setToken(token)
        .setTokenExpirationTimestamp(stateEntry.expiresInSecs)
        .setTokenCreationTimestamp(stateEntry.tokenCreationEpochInSecs)
        .build();
    // setResult throws if the task was already completed, unlike trySetException in onError.
    taskSource.setResult(result);
    return true;
  }

  @Override
  public final boolean onError(@NonNull Exception e) {
    taskSource.trySetException(e);
    return true;
  }
}
