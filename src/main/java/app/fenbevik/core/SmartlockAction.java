/*
 * Applies a token string returned for a smartlock. On success it enables the lock, refreshes the
 * list, saves the tokens when needed and starts setup; otherwise it shows a connection error.
 */
package app.fenbevik.core;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;

public final class SmartlockAction {
    public final boolean allowed;
    public final ApiSmartlock smartlock;
    public final SmartlockListController controller;

    public final MainContainerActivity activity;

    public SmartlockAction(SmartlockListController smartlockController, ApiSmartlock apiSmartlock, boolean allowed, MainContainerActivity mainContainerActivity) {
        this.controller = smartlockController;
        this.smartlock = apiSmartlock;
        this.allowed = allowed;
        this.activity = mainContainerActivity;
    }

    public void handleResult(String str) {
        SmartlockListController smartlockController = this.controller;
        ApiSmartlock smartlock = this.smartlock;
        // A null string short-circuits to false, so applyToken is never called with null and the
        // error path is taken.
        boolean z = str != null && smartlock.applyToken(str);
        if (z) {
            smartlock.enabled = true;
            controller.refreshEnabledItems();
            // Saving, which passes the stored allowed flag, is started before setup; setup runs
            // whether or not a save was needed.
            if (smartlock.needsSaving()) {
                smartlockController.startSaveTask(smartlock.accessToken, smartlock.refreshToken, smartlock.clientId, this.allowed, smartlock);
            }
            smartlockController.startSetupTask(smartlock, null, false, activity);
            return;
        }
        smartlockController.showConnectionError(smartlock);
    }
}
