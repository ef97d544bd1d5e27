/*
 * Supplies the FragmentManager for AppSecurityManager's fallback password dialog.
 */
package app.fenbevik.core;

import androidx.fragment.app.FragmentManager;

public interface FragmentManagerProvider {
    FragmentManager getFragmentManager();
}
