package admin.ble.fob;

import androidx.fragment.app.Fragment;

/**
 * Lets a child screen reach the screen that opened it, for instance to hand back changed
 * settings.
 */
public interface FragmentCallback {

    /** The screen that opened the child screen. */
    Fragment getOwner();
}
