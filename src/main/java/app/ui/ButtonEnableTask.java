/*
 * Runs one of two UI updates on a live view, chosen by the action code: code 0 shows a status
 * message and enables the pickup, open1 and light buttons, while any other code refreshes the
 * view's state.
 */
package app.ui;

import app.device.IntercomInfo;

public final class ButtonEnableTask implements Runnable {
    public final int action;
    public final CameraConnector target;

    public ButtonEnableTask(CameraConnector target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void run() {
        CameraConnector camera = target;
        switch (action) {
            case 0:
                ((LiveViewFragment) camera.view).showStatus(2131231251, null);

                LiveViewFragment view = (LiveViewFragment) camera.view;
                IntercomListFragment.setEnabled(view.pickupButton, true);
                IntercomListFragment.setEnabled(view.open1Button, true);
                IntercomInfo info = (IntercomInfo) camera.info;
                // The light button stays disabled while talking or when irLedMode is -1, so
                // irLedMode -1 leaves it off even when idle.
                IntercomListFragment.setEnabled(view.lightButton,
                        !info.isTalking() && info.irLedMode != -1);
                break;

            default:
                ((LiveViewFragment) camera.view).refreshState();
                break;
        }
    }
}
