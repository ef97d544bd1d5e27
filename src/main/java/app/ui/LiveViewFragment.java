package app.ui;

import app.fragments.LiveFragment;

/**
 * The live tab (tab 0) of the main screen. Its name is the one the app creates and casts to; all
 * of its work is in {@link LiveFragment}, which is the same fragment.
 */
public class LiveViewFragment extends LiveFragment {
}
