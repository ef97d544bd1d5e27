package app.ui;

import app.dialog.HudManager;

/**
 * Small runnable whose kind selects the action.
 */
public final class TaskRunnable implements Runnable {

    public final int kind;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                HudManager.dismissHud();
                return;
            case 1:
                // Mutes and pauses the shared live session, if one exists.
                if (LiveViewFragment.intercomSession != null) {
                    LiveViewFragment.intercomSession.setMuted(true);
                    LiveViewFragment.intercomSession.setPlaying(false);
                }
                return;
            default:
                try {
                    // Blocks for 2 seconds before posting to the HUD handler, so this kind must
                    // run off the UI thread.
                    Thread.sleep(2000);
                    HudManager.handler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return;
        }
    }

    public TaskRunnable(int kind) {
        this.kind = kind;
    }
}
