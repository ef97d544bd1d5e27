/*
 * Security settings screen with two entries, one for the app lock and one for the settings lock.
 */
package settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.fenbevik.core.LockType;

import com.fenbevik.fenbevik.R;

public class SettingsFragment extends SecurityFragment {

    @Override
    public final void addEntries() {
        // Each entry starts from its lock's current enabled and biometric flags and gets a
        // SecurityToggleListener of the matching kind, 0 for app and 1 for settings, so its
        // toggles write back to the same lock.
        boolean isAppLocked = biometrics.isLockEnabled(LockType.APP, context);
        boolean isSettingsLocked = biometrics.isLockEnabled(LockType.SETTINGS, context);

        String appTitle = getString(R.string.app_security_app_app_section_title);
        boolean appBio = biometrics.isTouchIdEnabled(LockType.APP, context);
        addSecurityEntry(appTitle, isAppLocked, appBio, new SecurityToggleListener(this, 0));

        String settingsTitle = getString(R.string.app_security_app_settings_section_title);
        boolean settingsBio = biometrics.isTouchIdEnabled(LockType.SETTINGS, context);
        addSecurityEntry(settingsTitle, isSettingsLocked, settingsBio, new SecurityToggleListener(this, 1));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = super.onCreateView(inflater, container, bundle);
        setTitleRes(R.string.app_security_app_title);
        return rootView;
    }
}
