/*
 * Handles unlock results for the SETTINGS and APP locks and ignores every other lock type. A
 * successful unlock shows the fragment views. After that, a SETTINGS unlock switches to tab 2 if
 * that tab isn't selected. An APP unlock with tab 2 already selected shows the pending SETTINGS
 * dialog while that unlock is still valid.
 */
package app.ui;

import android.os.Build;

import de.solnotia.intercomlib.activities.MainContainerActivity;

import app.fenbevik.core.AppSecurityManager;
import app.fenbevik.core.LockStateListener;
import app.fenbevik.core.LockType;

public final class SettingsListener implements LockStateListener
{
    public final MainContainerActivity activity;

    public SettingsListener(MainContainerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onStateChanged(LockType type, boolean success, boolean cancelled,
                               int failedAttempts, CharSequence message)
    {
        if (type == LockType.SETTINGS || type == LockType.APP) {
            if (success) {
                activity.showFragmentViews();

                if (type != LockType.APP && MainContainerActivity.selectedTab != 2) {
                    activity.selectTab(2);
                } else if (MainContainerActivity.selectedTab == 2 && type == LockType.APP) {
                    AppSecurityManager manager = AppSecurityManager.getInstance();
                    if (manager.isUnlockValid(LockType.SETTINGS, activity.getApplicationContext())) {
                        activity.showPendingDialog(LockType.SETTINGS);
                    }
                }
            }
            else {
                if (type == LockType.APP && !cancelled) {
                    int sdkInt = Build.VERSION.SDK_INT;
                    // A failed APP unlock that was not cancelled shows its dialog again only on
                    // API level 28 or higher and only when failedAttempts is not exactly 7.
                    if (sdkInt >= 28 && failedAttempts != 7) {
                        activity.showPendingDialog(type);
                    }
                }
            }
        }
    }
}
