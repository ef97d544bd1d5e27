/*
 * Runnable that finds the smartlock controller in one of two ways, chosen by kind, and then tells
 * that controller's activity to navigate back with -1.
 */
package app.fenbevik.core;

import de.solnotia.intercomlib.activities.MainContainerActivity;

import app.ui.ObserverAdapter;

/**
 * Calls navigateBack(-1) on the main activity of the smartlock controller.
 */
public final class RefreshRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public RefreshRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kind 0: the target is an observer adapter whose owner is the controller.
            case 0:
                ((MainContainerActivity)((SmartlockListController) ((ObserverAdapter) target).owner).context).navigateBack(-1);
                break;
            // Any other kind: the target is the controller itself.
            default:
                ((MainContainerActivity)((SmartlockListController) target).context).navigateBack(-1);
                break;
        }
    }
}
