package app.ui;

import app.util.DialogUtils;

/**
 * Ends the call and stops its hang-up timer and progress, then shows feedback depending on the
 * event.
 */
public final class DeviceActionRunnable implements Runnable {

  public final CallStateListener host;
  public final int event;
  public final int requestCode;

  public DeviceActionRunnable(CallStateListener host, int event, int requestCode) {
    this.host = host;
    this.event = event;
    this.requestCode = requestCode;
  }

  @Override
  public final void run() {
    host.owner.hangUp(null);
    host.owner.pickupTimer.cancel();
    host.owner.setProgressVisible(false);
    // Event 4 shows nothing, event 3 shows the watch-always dialog, and any other event shows a
    // toast using requestCode as a string resource.
    if (event != 4) {
      if (event == 3) {
        host.owner.showWatchAlwaysDialog();
      } else {
        DialogUtils.showShortToastRes(host.owner.getActivity(), requestCode);
      }
    }
  }
}
