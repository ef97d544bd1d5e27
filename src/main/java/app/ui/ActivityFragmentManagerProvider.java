/*
 * Supplies the support fragment manager of a given container activity through the
 * FragmentManagerProvider interface.
 */
package app.ui;

import androidx.fragment.app.FragmentManager;

import app.fenbevik.core.FragmentManagerProvider;

import de.solnotia.intercomlib.activities.MainContainerActivity;

public final class ActivityFragmentManagerProvider implements FragmentManagerProvider {
    public final MainContainerActivity activity;

    public ActivityFragmentManagerProvider(MainContainerActivity activity) {
        this.activity = activity;
    }

    @Override
    public FragmentManager getFragmentManager() {
        // Fetched on every call rather than cached.
        return this.activity.getSupportFragmentManager();
    }
}
