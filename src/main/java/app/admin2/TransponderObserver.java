package app.admin2;

import java.util.List;

/**
 * Told by the admin screen when the transponders of a credential type were loaded or changed.
 */
public interface TransponderObserver {

    /** The current transponders of the type; null while none are loaded. */
    void onTranspondersChanged(List transponders);
}
