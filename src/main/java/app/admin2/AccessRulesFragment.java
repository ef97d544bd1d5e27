/*
 * Tracks whether the access rules were edited. setChanges(true) sets state.changed, and
 * setChanges(false) leaves the flag as it is, so only the admin screen can reset it.
 */
package app.admin2;

/**
 * Screen state of the access rules of the device. The admin screen sends the rules to the device
 * on save only when state.changed says that they were edited here.
 */
public class AccessRulesFragment extends AdminBaseFragment {

    /** Whether the rules were edited since they were loaded. */
    public static final class State {
        public boolean changed;
    }

    public final State state = new State();

    @Override
    public void setChanges(boolean value) {
        super.setChanges(value);
        // Once edited, the rules stay marked until the admin screen saved them.
        if (value) {
            state.changed = true;
        }
    }
}
