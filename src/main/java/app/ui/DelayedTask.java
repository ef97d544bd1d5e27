/*
 * Runnable whose kind chooses its work. Kind 1 shows a success or failure toast. Every other kind
 * waits five seconds on the calling thread and then posts a follow-up action to the UI thread. For
 * the waiting kinds, flag acts as a cancel switch that another thread sets during the sleep; for
 * kind 1 it carries the result given to the second constructor.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;

import com.fenbevik.fenbevik.R;

import app.adapter.ChoiceListAdapter;
import app.util.DialogUtils;
import de.solnotia.intercomlib.view.MediaPlayerControls;

// Kinds 0 and default: after 5 seconds, runs a follow-up action unless the flag was set meanwhile.
// Kind 1: shows a toast with the result held in the flag.
public final class DelayedTask implements Runnable {
    public final int kind;
    public final Object target;
    public boolean flag; // set to skip the delayed action; the result for kind 1

    public DelayedTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public DelayedTask(TaskRunnable2 target, boolean flag) {
        this.kind = 1;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Cleared before sleeping so a cancel left from an earlier run does not suppress
                // this one; setting it after this point and within five seconds skips the action.
                flag = false;
                try {
                    Thread.sleep(5000L);
                    if (!flag) {
                        ((ArchiveFragment) target).activity.runOnUiThread(new ActionRunnable(this, 6));
                    }
                } catch (InterruptedException ignored) { }
                break;

            case 1:
                ChoiceClickListener wrapped2 = (ChoiceClickListener) ((TaskRunnable2) target).target;
                Activity host = ((ChoiceListAdapter) wrapped2.target).activity;
                Context ctx = ((ChoiceListAdapter) wrapped2.target).context;
                // True picks the OK text and passes 0 as the last toast argument; false picks the
                // failure text and passes 1.
                boolean success = flag;
                DialogUtils.makeToast(host, ctx.getString(success ? R.string.common_ok : R.string.open_failed), !success ? 1 : 0);
                break;

            default:
                flag = false;
                try {
                    Thread.sleep(5000L);
                    if (!flag) {
                        Activity activity = ((MediaPlayerControls) target).activity;
                        if (activity != null) {
                            activity.runOnUiThread(new ActionRunnable(this, 28));
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
