/*
 * TimerTask that makes its LiveFragment visible each time it runs; a Timer runs it on its own
 * background thread, not the UI thread.
 */
package app.fragments;

import java.util.TimerTask;

public final class RefreshTask extends TimerTask {

    public final LiveFragment owner;

    public RefreshTask(LiveFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        owner.setVisible(true);
    }

}
