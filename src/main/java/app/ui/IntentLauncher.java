/*
 * Builds an intent for an intercom id. The default token passes it at once to startIntercom;
 * tokens 0 to 2 only store it on the host activity as its pending intent.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

import com.fenbevik.fenbevik.FenbeVikActivity;

import de.solnotia.intercomlib.activities.MainContainerActivity;

/**
 * The token selects which intent is built; tokens 0 to 2 require a MainContainerActivity, and
 * others require a FenbeVikActivity, otherwise the cast fails.
 */
public final class IntentLauncher {

  public final int token;
  public final Activity activity;

  public IntentLauncher(Activity activity, int token) {
    this.token = token;
    this.activity = activity;
  }

  public final void launch(String intercomId) {
    switch (token) {
      case 0:
        {
          Intent intent = new Intent();
          // An id containing "nofullscreen" turns fullscreen off, but only the "/nofullscreen"
          // form is removed from the id. So "abc/nofullscreen" becomes "abc", while
          // "abcnofullscreen" keeps its full text.
          if (intercomId.contains("nofullscreen")) {
            intent.putExtra("fullscreenenabled", false);

            intercomId = intercomId.replace("/nofullscreen", "");
          }
          intent.putExtra("intercom_id", intercomId);
          ((MainContainerActivity) activity).pendingIntent = intent;
          return;
        }

      case 1:
        {
          Intent intent = new Intent();
          // Token 1 ignores the id and only disables fullscreen.
          intent.putExtra("fullscreenenabled", false);
          ((MainContainerActivity) activity).pendingIntent = intent;
          return;
        }

      case 2:
        {
          Intent intent = new Intent();
          // Token 2 also ignores the id; its only extra is accesstoken set to false.
          intent.putExtra("accesstoken", false);
          ((MainContainerActivity) activity).pendingIntent = intent;
          return;
        }

      default:
        {
          Intent intent = new Intent();
          intent.putExtra("intercom_id", intercomId);
          ((FenbeVikActivity) activity).startIntercom(intent);
          return;
        }
    }
  }
}
