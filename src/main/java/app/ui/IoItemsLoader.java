/*
 * Builds the labels for a picker of outputs a user may trigger, in four blocks in this order: the
 * device's own allowed relays, an extra entry on type-six sessions, the allowed relays and inputs
 * of door-controller peripherals, and smartlock names from the item provider. ids and checked run
 * in step with every entry of the first three blocks, so a position in items at or past ids.size()
 * is a smartlock. outputs covers only the first two blocks, whose length is ioCount, while
 * peripherals and peripheralOutputs cover the third block and are indexed from ioCount. All work
 * happens in the constructor, which dereferences the weakly held context without a null check.
 */
package app.ui;

import android.content.Context;

import com.fenbevik.fenbevik.R;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.Version;
import app.fenbevik.core.SmartlockListController;
import app.enroll.DoorStateTask;
import de.solnotia.intercomlib.models.admin.Input;
import de.solnotia.intercomlib.models.admin.InputOutput;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralIODoorController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class IoItemsLoader {
    public final ArrayList ids;

    public final ArrayList outputs;

    /**
     * FALSE for relay entries and TRUE for peripheral inputs, one flag per entry in ids.
     */
    public final ArrayList checked;

    public final IntercomInfo session;

    public final IntercomDevice deviceInfo;

    public final WeakReference contextRef;

    public final boolean showPeripherals;

    public final SmartlockListController itemProvider;

    /**
     * Number of entries before the peripheral block, which is also the size of outputs.
     */
    public final int ioCount;

    public final ArrayList peripherals;

    public final ArrayList peripheralOutputs;

    /**
     * One DoorStateTask per door controller whose entries are shown.
     */
    public final ArrayList doorFragments;

    public final String[] items;

    public IoItemsLoader(IntercomInfo session, IntercomDevice deviceInfo, boolean showPeripherals, SmartlockListController itemProvider, Context context) {
        ArrayList names = new ArrayList();
        this.ids = new ArrayList();
        this.outputs = new ArrayList();
        this.checked = new ArrayList();
        this.session = session;
        this.deviceInfo = deviceInfo;
        this.contextRef = new WeakReference<Context>(context);
        this.showPeripherals = showPeripherals;
        this.itemProvider = itemProvider;
        if (!session.isTypeSix()) {
            session.buildRelayChoices(session.relayElements, session.peripherals, deviceInfo).size();
        }
        List relayElements = session.relayElements;
        if (relayElements != null) {
            Iterator iterator = relayElements.iterator();
            while (iterator.hasNext()) {
                InputOutput relay = (RelayModel) iterator.next();
                // Entries the session does not allow for this device are skipped in every block,
                // so they never reach ids or names.
                if (!session.isAllowed(relay, deviceInfo)) continue;
                names.add(relay.getName());
                this.ids.add(Integer.valueOf(relay.getId()));
                this.outputs.add(relay);
                this.checked.add(Boolean.FALSE);
            }
        }
        if (session.isTypeSix()) {
            names.add(((Context) this.contextRef.get()).getString(R.string.bird_guard_guard_sound));
            // The extra entry has id 2 and a null output, so callers get no relay model for it.
            this.ids.add(Integer.valueOf(2));
            this.outputs.add(null);
            this.checked.add(Boolean.FALSE);
        }
        this.ioCount = this.ids.size();
        this.peripherals = new ArrayList();
        this.peripheralOutputs = new ArrayList();
        this.doorFragments = new ArrayList();
        if (session.peripherals != null) {
            String loading = ((Context) this.contextRef.get()).getString(R.string.common_loading);
            for (Peripheral peripheral : (List<Peripheral>) session.peripherals) {
                // Only door-controller peripherals add entries; every other peripheral is skipped.
                if (!(peripheral instanceof PeripheralIODoorController)) continue;
                PeripheralIODoorController controller = (PeripheralIODoorController) peripheral;
                // start and end both begin at the current item count and end grows per entry; for
                // example, with 3 items so far and a controller adding 2 relays and 1 input, start
                // is 3 and end is 6.
                int start = names.size();
                int end = names.size();
                Iterator relays = controller.relays.iterator();
                boolean added = false;
                while (relays.hasNext()) {
                    InputOutput relay = (RelayModel) relays.next();
                    if (!session.isAllowed(relay, deviceInfo)) continue;
                    // The same peripheral is appended once per relay so that peripherals and
                    // peripheralOutputs stay index-aligned with the third block.
                    this.peripherals.add(peripheral);
                    this.peripheralOutputs.add(relay);
                    names.add(peripheral.name + ": " + relay.getName() + " (" + loading + ")");
                    this.ids.add(Integer.valueOf(relay.getId()));
                    this.checked.add(Boolean.FALSE);
                    end++;
                    added = true;
                }
                // Inputs are listed only when the session firmware is at least major 121 and the
                // controller firmware is unknown, EMPTY or at least major 120.
                if (session.getFirmwareVersion().isAtLeastMajor(121) && (controller.getFirmwareVersion() == null || controller.getFirmwareVersion() == Version.EMPTY || controller.getFirmwareVersion().isAtLeastMajor(120))) {
                    Iterator inputs = controller.inputs.iterator();
                    while (inputs.hasNext()) {
                        InputOutput input = (Input) inputs.next();
                        if (!session.isAllowed(input, deviceInfo)) continue;
                        this.peripherals.add(peripheral);
                        // Inputs have no relay model, so null keeps the two peripheral lists
                        // aligned.
                        this.peripheralOutputs.add(null);
                        names.add(peripheral.name + ": " + input.getName() + " (" + loading + ")");
                        this.ids.add(Integer.valueOf(input.getId()));
                        this.checked.add(Boolean.TRUE);
                        end++;
                        added = true;
                    }
                }
                // A task is made only if this controller added at least one entry and peripherals
                // are shown, and it receives the index of the controller's first entry.
                if (added && this.showPeripherals) {
                    DoorStateTask doorStateTask = new DoorStateTask((Context) this.contextRef.get(), this.deviceInfo, this.session, controller, start);
                    // index in the item list just past this controller's entries
                    doorStateTask.count = end;
                    this.doorFragments.add(doorStateTask);
                }
            }
        }
        SmartlockListController smartlockListController = this.itemProvider;
        // The callback handler is attached before reloadItems is called on the shared provider.
        smartlockListController.listener = new MultiCallbackHandler(this, 3);
        smartlockListController.reloadItems(deviceInfo.smartlocks);
        // Smartlock names go last and get no ids entries, which is what makes positions past
        // ids.size() identify them.
        names.addAll(smartlockListController.getItemNames(deviceInfo, session));
        this.items = (String[]) names.toArray(new String[names.size()]);
    }
}
