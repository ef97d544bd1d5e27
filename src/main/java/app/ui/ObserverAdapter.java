/*
 * Applies a choice made in a list picker, delivered through java.util.Observer, to the screen that
 * built the adapter; kind decides how owner, data and values are cast. Kind 0 sets a Wiegand label
 * and protocol. Kind 1 sets a peripheral's access policy and its label. Other kinds set a
 * smartlock's lock id and, once the lock is configured, post a refresh to the UI thread.
 */
package app.ui;

import android.widget.TextView;

import app.dialog.ListDialog;
import app.fenbevik.core.RefreshRunnable;
import app.fenbevik.core.SmartlockListController;
import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralCreateFragment;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public final class ObserverAdapter implements Observer {
    public final int kind;

    public final Object owner;
    public final Object data;
    public final Object values;

    public ObserverAdapter(Object owner, Object data, Object values, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
        this.values = values;
    }

    @Override
    public final void update(Observable observable, Object arg) {
        switch (kind) {
            case 0: {
                // Kind 0 reads the chosen index from the ListDialog; devices and secrets must be
                // parallel lists of the same length or the label and stored value disagree.
                int i = ((ListDialog) observable).selectedIndex;
                AdminSettingsFragment fragment = (AdminSettingsFragment) owner;
                List<String> devices = (List) data;
                List<String> secrets = (List) values;
                fragment.wiegandSelection.setText(devices.get(i));
                fragment.settings.wiegandProtocol = secrets.get(i);
                fragment.setChanges(true);
                return;
            }
            case 1: {
                // Only kind 1 checks the observable's type, so an unexpected observable is ignored
                // here instead of failing a cast.
                if (observable instanceof ListDialog) {
                    int i = ((ListDialog) observable).selectedIndex;
                    String[] choices = (String[]) values;
                    String label = choices[i];
                    ((TextView) data).setText(label);
                    PeripheralCreateFragment fragment = (PeripheralCreateFragment) owner;
                    fragment.setChanges(true);
                    // Index 0 grants the permissions to all users, index 1 to none.
                    fragment.grantAccessPolicy = i == 0;
                }
                return;
            }
            default: {
                // The picker's ListDialog tells the chosen lock's name; its index picks the lock id.
                int i = ((ListDialog) observable).selectedIndex;
                // values holds lock ids in the same order as the names the picker showed, so index
                // i maps the chosen label to its id.
                String lockId = ((String[]) values)[i];
                ApiSmartlock smartlock = (ApiSmartlock) data;
                smartlock.lockId = lockId;
                SmartlockListController controller = (SmartlockListController) owner;
                // The refresh is posted only when the controller still has a context and the
                // smartlock reports itself configured with the new id. That context must be a
                // MainContainerActivity for the cast to hold.
                if (controller.context != null && smartlock.isConfigured()) {
                    ((MainContainerActivity) controller.context).runOnUiThread(new RefreshRunnable(this, 0));
                }
                return;
            }
        }
    }
}
