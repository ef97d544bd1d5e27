/*
 * Shows or hides one live-view button: kind 0 controls the light button and any other kind the
 * second open button. false maps to GONE, so a hidden button also gives up its layout space.
 */
package app.fragments;

import android.view.View;

public final class VisibilityTask implements Runnable {

    public final int kind;
    public final LiveFragment owner;
    public final boolean visible;

    public VisibilityTask(LiveFragment fragment, boolean visible, int kind) {
        this.kind = kind;
        owner = fragment;
        this.visible = visible;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                owner.lightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
            default:
                owner.openButton2.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
        }
    }

}
