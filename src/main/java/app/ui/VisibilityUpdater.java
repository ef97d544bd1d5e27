/*
 * Runnable that updates LiveViewFragment call controls: requestType 0 toggles a progress bar, and
 * other values set up the pickup and hangup buttons.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;


import androidx.core.content.ContextCompat;

import app.util.AppUtils;

public final class VisibilityUpdater implements Runnable {
  public final boolean visible;
  public final LiveViewFragment fragment;
  public final int requestType;

  public VisibilityUpdater(LiveViewFragment fragment, boolean visible, int requestType) {
    this.requestType = requestType;
    this.fragment = fragment;
    this.visible = visible;
  }

  @Override
  public final void run() {
    LiveViewFragment fragment2;
    LiveViewFragment fragment3;
    boolean cond;
    switch (requestType) {
      case 0:
        cond = visible;
        fragment2 = fragment;
        // 0 is View.VISIBLE, so visible true shows the progress bar and disables pickup, while
        // false hides the bar and enables pickup.
        int visibility = 0;
        if (!cond) {
          visibility = View.GONE;
        }

        fragment2.progressBar.setVisibility(visibility);
        IntercomListFragment.setEnabled(fragment2.pickupButton, !cond);
        return;
      default:
        cond = visible;
        fragment3 = fragment;
        // When isFenbevikBrand is false, pickup is hidden; otherwise the drawable is passed to
        // rotateButtonIcon with 137 when visible is true, or set plainly when it is false. The
        // hangup button is made visible in both cases whenever it exists.
        if (!AppUtils.isFenbevikBrand()) {
          fragment3.pickupButton.setVisibility(View.GONE);
        } else {
          Drawable drawable = ContextCompat.getDrawable(fragment3.getActivity(), 2131231300);

          if (cond) {
            LiveViewFragment.rotateButtonIcon(fragment3.pickupButton, drawable, 137);
          } else {
            fragment3.pickupButton.setImageDrawable(drawable);
          }
        }

        if (fragment3.hangupButton != null) {
          fragment3.hangupButton.setVisibility(View.VISIBLE);
        }
    }
  }
}
