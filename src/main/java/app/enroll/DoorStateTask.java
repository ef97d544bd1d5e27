/*
 * Fetches the live state of a door controller's relays and inputs in the background and writes it
 * into existing dialog labels. The constructor does not set labels, ids, states or count, yet
 * onPostExecute reads all of them. Each label from startIndex up to count is expected to hold the
 * loading text in parentheses. After the fetch, that placeholder becomes open or closed, renamed
 * entries are carried over, and the stored controller receives the fresh relays and inputs. Labels
 * are marked unreachable when nothing came back, and the dialog list is refreshed.
 */
package app.enroll;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.model.DoorcomClient;
import app.result.ResultCode;
import app.result.ResultMapper;
import app.ui.MultiCallbackHandler;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.InputOutput;
import de.solnotia.intercomlib.models.admin.Input;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralIODoorController;

import java.util.List;

public final class DoorStateTask extends AsyncTask {
    public final Context context;
    public final IntercomDevice account;
    public final IntercomInfo settings;
    public final Peripheral peripheral;
    /**
     * First label index processed; earlier labels are never rewritten.
     */
    public final int startIndex;
    /**
     * Its relays and inputs are overwritten with the fetched ones, and its old names are compared
     * to detect renames.
     */
    public PeripheralIODoorController doorController;
    public MultiCallbackHandler dialogHolder;
    /**
     * 1-based relay or input numbers per label index.
     */
    public List ids;
    /**
     * Per label index: true for an input, false for a relay.
     */
    public List states;
    /**
     * Exclusive upper bound of the label indices processed.
     */
    public int count;
    public String[] labels;

    public DoorStateTask(Context context, IntercomDevice account, IntercomInfo settings, PeripheralIODoorController peripheral, int startIndex) {
        this.context = context;
        this.account = account;
        this.settings = settings;
        this.peripheral = peripheral;
        this.startIndex = startIndex;
        if (peripheral instanceof PeripheralIODoorController) {
            // The instanceof test also fails for null, which leaves doorController null.
            this.doorController = peripheral;
        }

    }

    /**
     * Replaces "(state)" with the not-reachable text in each label from startIndex to count.
     * Labels whose placeholder was already replaced stay as they are, because replace finds
     * nothing.
     */
    public final void markUnreachable(String state) {
        String message = this.context.getString(R.string.common_not_reachable);

        for(int base = startIndex; base < this.count; ++base) {
            String[] labels = this.labels;
            labels[base] = labels[base].replace("(" + state + ")", "(" + message + ")");
        }

    }

    @Override
    public final Object doInBackground(Object... params) {
        ResultMapper resp = null;
        try {
            // Any exception is printed and yields null, which onPostExecute treats as unreachable.
            resp = DoorcomClient.instance.getPeripherals(this.context, this.settings, this.account, peripheral.getAddressKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    public final void onPostExecute(Object obj) {
        ResultMapper resp = (ResultMapper)obj;
        Context ctx = this.context;

        try {
            String loading = ctx.getString(R.string.common_loading);
            boolean hasStates = false;
            if(resp != null && resp.code == ResultCode.OK) {
                // Only the first returned value is used, as a door controller.
                PeripheralIODoorController controller = (PeripheralIODoorController)resp.values.get(0);
                String openText = ctx.getString(R.string.common_open);
                String closedText = ctx.getString(R.string.common_closed);

                // Replaces the "(loading)" placeholder of each label with the current state and updates renamed entries.
                for(int index = startIndex; index < this.count; ++index) {
                    try {
                        boolean isInput = (Boolean)this.states.get(index);
                        // The id is 1-based, so an id of 3 reads index 2 of the relays or inputs
                        // list.
                        int position = ((Integer)this.ids.get(index)).intValue() - 1;
                        String oldName = null;
                        String stateText;
                        InputOutput output;

                        if(!isInput) {
                            stateText = ((RelayModel)controller.relays.get(position)).isStatusOpen() ? openText : closedText;

                            if(this.doorController != null) {
                                oldName = ((RelayModel)this.doorController.relays.get(position)).getName();
                            }

                            output = (RelayModel)controller.relays.get(position);
                        }
                        else {
                            stateText = ((Input)controller.inputs.get(position)).isStatusOpen() ? openText : closedText;

                            if(this.doorController != null) {
                                oldName = ((Input)this.doorController.inputs.get(position)).getName();
                            }

                            output = (Input)controller.inputs.get(position);
                        }

                        String newName = output.getName();
                        // If the device reports a different name than the stored controller, the
                        // old name inside the label is swapped for the new one.
                        if(oldName != null && !oldName.equals(newName)) {
                            this.labels[index] = this.labels[index].replace(oldName, newName);
                        }

                        this.labels[index] = this.labels[index].replace("(" + loading + ")", "(" + stateText + ")");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // The result of updateSecuritySetting on the fetched and stored relays
                    // replaces the stored list; if that call throws, the fetched relays are stored
                    // as they are.
                    this.doorController.relays = RelayModel.updateSecuritySetting(controller.relays, this.doorController.relays);
                }
                catch (Exception e) {
                    this.doorController.relays = controller.relays;
                    e.printStackTrace();
                }

                this.doorController.inputs = controller.inputs;

                List relays = controller.relays;
                List inputs = controller.inputs;
                // True when either the relays or the inputs list is non-empty.
                hasStates = (relays != null && relays.size() != 0) || (inputs != null && inputs.size() != 0);
            }

            // When the fetch failed or returned no relays and inputs, every remaining loading
            // placeholder becomes the not-reachable text.
            if(!hasStates) {
                this.markUnreachable(loading);
            }

            // Without a dialog holder nothing is refreshed; otherwise the dialog list's adapter is
            // notified so the rewritten labels are redrawn.
            if(this.dialogHolder == null) {
                return;
            }
            ((ArrayAdapter)((AlertDialog)this.dialogHolder.target).getListView().getAdapter()).notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
