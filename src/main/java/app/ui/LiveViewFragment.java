package app.ui;

import app.camera.SessionContext;
import app.fragments.LiveFragment;

/**
 * The live tab (tab 0) of the main screen. Its name is the one the app creates and casts to; all
 * of its work is in {@link LiveFragment}, which is the same fragment, also known as
 * {@link IntercomFragment}.
 */
public class LiveViewFragment extends IntercomFragment {
    /** What the last live connect of a {@link CameraConnector} was set up with. */
    public static SessionContext sessionContext;
}
