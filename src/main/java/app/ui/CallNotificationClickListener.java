/*
 * Click handler that relaunches the call notification activity with an intent built from
 * unlockUrl: requestType 0 builds it with createUnlockIntent, and every other value builds it with
 * createPickupIntent.
 */
package app.ui;

import android.view.View;

import de.solnotia.intercomlib.activities.CallNotificationActivity;

import app.util.AppUtils;

public final class CallNotificationClickListener implements View.OnClickListener {
  public final CallNotificationActivity activity;
  public final String unlockUrl;
  public final int requestType;

  public CallNotificationClickListener(CallNotificationActivity activity, String unlockUrl, int requestType) {
    this.requestType = requestType;
    this.activity = activity;
    this.unlockUrl = unlockUrl;
  }

  @Override
  public final void onClick(View view) {
    String unlockUrl2;
    CallNotificationActivity activity2;
    String unlockUrl3;
    CallNotificationActivity activity3;
    // requestType is fixed at construction, so each instance performs the same action on every
    // click.
    switch (requestType) {
      case 0:
        unlockUrl2 = unlockUrl;
        activity2 = activity;
        CallNotificationActivity.relaunchWithIntent(activity2, AppUtils.createUnlockIntent(activity2, unlockUrl2));
        return;
      default:
        unlockUrl3 = unlockUrl;
        activity3 = activity;
        CallNotificationActivity.relaunchWithIntent(activity3, AppUtils.createPickupIntent(activity3, unlockUrl3));
        return;
    }
  }
}
