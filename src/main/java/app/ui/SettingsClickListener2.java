/*
 * Handles two feedback actions chosen by action. Action 0 asks whether to start a speed test, in a
 * dialog whose yes and no buttons are DialogClickListener4 with codes 1 and 0. Any other action
 * starts the feedback collection task immediately.
 */
package app.ui;

import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

public final class SettingsClickListener2 implements View.OnClickListener {
  public final int action;

  public final FeedbackFragment fragment;

  @Override
  public final void onClick(final View view) {
    switch (action) {
      case 0: {
        // Not cancelable, so the user must answer yes or no.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.context);
        builder.setTitle(this.fragment.getString(R.string.speed_test_start))
                .setMessage(this.fragment.getString(R.string.speed_test_enable))
                .setCancelable(false)
                .setPositiveButton(this.fragment.getString(R.string.common_yes), new DialogClickListener4(this.fragment, 1))
                .setNegativeButton(this.fragment.getString(R.string.common_no), new DialogClickListener4(this.fragment, 0));

        AlertDialog d = builder.create();
        d.show();
        return;
      }
      default: {
        FeedbackFragment fragment = this.fragment;
        // Verbose true attaches the log file; null params skips both the station-picker close and
        // the peripheral labels. The task is stored on the fragment and run on the shared thread
        // pool.
        fragment.speedTestTask = new SettingsAsyncTask(fragment, true, null);
        fragment.speedTestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return;
      }
    }
  }

  public SettingsClickListener2(final FeedbackFragment fragment, final int action) {
    super();
    this.action = action;
    this.fragment = fragment;
  }
}
