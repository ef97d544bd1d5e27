/*
 * Turns Observable notifications into UI or module updates; the type fixed at construction selects
 * which field receives the value.
 */
package app.ui;

import app.device2.MultiTenantModule;
import app.util.FenbevikUtils;
import de.solnotia.intercomlib.app.IntercomApp;

import java.util.Observable;
import java.util.Observer;

/**
 * Forwards observed values to one UI target; type 0 to 3 update a AdminSettingsFragment, any other
 * type sets a keypad index on a MultiTenantModule.
 */
final public class ViewUpdateObserver implements Observer {

    public final Object target;
    public final int type;

    /**
     * type and target must match; a mismatched pair fails with ClassCastException on the first
     * update.
     */
    public ViewUpdateObserver(Object obj, int type) {
        this.type = type;
        this.target = obj;
    }

    @Override
    final public void update(Observable observable, Object value) {
        switch (this.type){
            case 0:
                AdminSettingsFragment frag = (AdminSettingsFragment)target;
                // Show the new text and mark the form as changed so it can be saved.
                frag.buttonLedSelection.setText((String)value);
                frag.setChanges(true);
            break;
            case 1:
                AdminSettingsFragment frag1 = (AdminSettingsFragment)target;
                frag1.irLightSelection.setText((String)value);
                frag1.setChanges(true);
                break;
            // The value is ignored; only the change flag is set.
            case 2:
                ((AdminSettingsFragment)target).setChanges(true);
                break;
            case 3:
                AdminSettingsFragment frag2 = (AdminSettingsFragment)target;
                frag2.silentModeSelection.setText((String)value);
                frag2.setChanges(true);
                break;
            default:
                // Non-String values are ignored; a String is converted with ledModeToInt and
                // stored as the module's lightMode.
                if (value instanceof String ) {
                    int mode = FenbevikUtils.ledModeToInt(IntercomApp.appContext, ( (String)value) );
                    ((MultiTenantModule) this.target).lightMode = mode;
                }
                break;
        }

    }
}
