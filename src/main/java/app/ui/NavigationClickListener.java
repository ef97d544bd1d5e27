/*
 * Click handler for CallNotificationActivity: mode 0 just finishes the activity, and any other
 * mode relaunches it with an explicit intent for MainContainerActivity.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import de.solnotia.intercomlib.activities.CallNotificationActivity;
import de.solnotia.intercomlib.activities.MainContainerActivity;

public final class NavigationClickListener implements View.OnClickListener {
  public final int mode;
  public final CallNotificationActivity activity;

  public NavigationClickListener(CallNotificationActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    CallNotificationActivity activity2;
    Intent intent;
    switch (mode) {
      case 0:
        activity2 = activity;
        activity2.finish();
        break;
      default:
        activity2 = activity;
        // The intent carries no extras, only the MainContainerActivity class.
        intent = new Intent(activity2, MainContainerActivity.class);
        CallNotificationActivity.relaunchWithIntent(activity2, intent);
    }
  }
}
