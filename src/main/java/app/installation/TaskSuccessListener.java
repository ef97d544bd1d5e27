/*
 * Resolves a pending request for the installation id. Once an entry has status 3, 4 or 5, its fid
 * completes the task. Errors are never consumed.
 */
package app.installation;

import androidx.annotation.NonNull;

import app.storage.InstallationEntry;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskSuccessListener implements TokenStateListener {

  public final TaskCompletionSource<String> taskSource;

  public TaskSuccessListener(TaskCompletionSource<String> taskSource) {
    this.taskSource = taskSource;
  }

  @Override
  public final boolean onStateReceived(@NonNull InstallationEntry stateEntry) {
    int status = stateEntry.status;
    if (status == 3 || status == 4 || status == 5) {
      // trySetResult ignores any later completion.
      taskSource.trySetResult(stateEntry.fid);
      return true;
    }
    return false;
  }

  @Override
  public final boolean onError(@NonNull Exception e) {
    return false;
  }
}
