package app.installation;

import androidx.annotation.NonNull;

import app.storage.InstallationEntry;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Completes a token task once an entry holds a usable auth token; a failure completes the same
 * task with the error.
 */
public final class InstallationTokenListener implements TokenStateListener {

  public final TokenValidator validator;

  public final TaskCompletionSource<AudioSink> taskSource;

  public InstallationTokenListener(
      TokenValidator validator, TaskCompletionSource<AudioSink> taskSource) {
    this.validator = validator;
    this.taskSource = taskSource;
  }

  @Override
  public final boolean onStateReceived(@NonNull InstallationEntry stateEntry) {
    // Only status 4 with a token valid for more than the next hour resolves the task; anything
    // else returns false so the listener keeps waiting.
    if (stateEntry.status != 4 || validator.needsRefresh(stateEntry)) {
      return false;
    }
    String token = stateEntry.authToken;
    if (token == null) {
      throw new NullPointerException("Null token");
    }
    AudioSink result =
        new AudioSink(token, stateEntry.expiresInSecs, stateEntry.tokenCreationEpochInSecs);
    // setResult throws if the task is already complete, unlike trySetException in onError.
    taskSource.setResult(result);
    return true;
  }

  @Override
  public final boolean onError(@NonNull Exception e) {
    taskSource.trySetException(e);
    return true;
  }
}
