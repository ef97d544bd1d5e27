/*
 * Runs one intercom action in the background, chosen by the UnlockMethod passed to execute, and
 * turns the outcome into an HTTP-style status code. The actions are a light toggle, a door open
 * through openDoor, a door dialog, or a specific relay trigger. onPreExecute records the active
 * peripheral's id and, when lightIndex is set, disables that button. doInBackground stores the
 * method and publishes the code, so onProgressUpdate shows a toast on the UI thread. onPostExecute
 * re-enables the button only if the same peripheral is still active, and it opens the watch-always
 * dialog on 204.
 */
package app.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.fenbevik.fenbevik.R;

import app.result.ResultCode;
import app.device.GuardSoundDialogTask;
import app.device.IntercomInfo;
import app.device.NetworkErrorDialogTask;
import app.model.DoorcomClient;
import app.util.AppUtils;
import app.util.DialogUtils;

import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import java.io.IOException;
import java.util.ArrayList;

public final class DoorOpenTask extends AsyncTask {
    public final IntercomFragment fragment;

    public DoorOpenTask(IntercomFragment fragment) {
        this.fragment = fragment;
        // -1 means no index was given; this constructor leaves both indexes unset, so onPreExecute
        // disables no button.
        this.doorIndex = -1;
        this.lightIndex = -1;
        this.noDoors = false;
        this.infraredAction = 1;
        // The button indexes are 1-based: 1 maps to open1Button, 2 to open2Button and 3 to
        // openButton4.
        this.buttons = new View[] { fragment.open1Button, fragment.open2Button, fragment.openButton4 };
    }

    public DoorOpenTask(IntercomFragment fragment, int doorIndex, int lightIndex) {
        this.fragment = fragment;
        this.doorIndex = -1;
        this.lightIndex = -1;
        this.noDoors = false;
        this.infraredAction = 1;
        this.buttons = new View[] { fragment.open1Button, fragment.open2Button, fragment.openButton4 };
        this.doorIndex = doorIndex;
        this.lightIndex = lightIndex;
    }

    @Override // android.os.AsyncTask
    public Object doInBackground(Object[] params) {
        // Cleared only on the guard-sound path, which shows its own dialog; onProgressUpdate is
        // then never called, so no toast appears.
        Boolean shouldPublishProgress = true;
        Integer resultCode = 200; // default to success
        try {
            // execute must receive UnlockMethod values; only the first is used, and it is stored
            // for the UI-thread callbacks.
            UnlockMethod unlockMethod = ((UnlockMethod[]) params)[0];
            this.method = unlockMethod;
            switch (unlockMethod.ordinal()) {
                case 0: /* Light */ {
                    // The toggle result is kept for the toast text. 1 and 2 count as success and
                    // later read as infrared on or off. 4 maps to 204, which skips the toast and
                    // opens the watch-always dialog. Anything else becomes 500.
                    this.infraredAction = this.fragment.appState.getActivePeripheral().toggleLight(this.fragment.context, this.fragment.appState.getActiveDevice(true).isCloudRecordingAllowed());
                    switch (this.infraredAction) {
                        case 1:
                        case 2:
                            resultCode = 200;
                            break;
                        case 3:
                            resultCode = 500;
                            break;
                        case 4:
                            resultCode = 204;
                            break;
                        default:
                            resultCode = 500;
                            break;
                    }
                    break;
                }
                case 1: /* Relay */ {
                    IntercomInfo activeDevice = this.fragment.appState.getActiveDevice(true);
                    // openDoor returns the status code directly; it uses the door index plus the
                    // device's output-1 trigger time and relay elements.
                    resultCode = this.fragment.appState.getActivePeripheral()
                            .openDoor(this.fragment.context, this.doorIndex, activeDevice.output1TriggerTime, activeDevice.relayElements, null, activeDevice.isCloudRecordingAllowed());
                    break;
                }
                case 2: {
                    if (AppUtils.isIndoorStationBrand()) {
                        ArrayList pendingItems = this.fragment.pendingItems;
                        // A null or empty pending list sets noDoors, so the toast shows the
                        // no-doors message instead of the generic open failure.
                        if (pendingItems == null || pendingItems.size() < 1) {
                            this.noDoors = true;
                            resultCode = 500; // no doors, report an error
                        } else {
                            ((Activity) this.fragment.context).runOnUiThread(new NetworkErrorDialogTask(this.fragment.appState.getActivePeripheral(), this.fragment.context, this.fragment.pendingItems, this.fragment.appState.getActiveDevice(true).isCloudRecordingAllowed(), this.fragment.getActivity()));
                            resultCode = 200; // success
                        }
                    } else {
                        ((Activity) this.fragment.context).runOnUiThread(new GuardSoundDialogTask(this.fragment.context, this.fragment.appState.getActivePeripheral(), this.fragment.appState.getActiveDevice(true).isCloudRecordingAllowed()));
                        resultCode = 200; // success
                        shouldPublishProgress = false;
                    }
                    break;
                }
                case 3: {
                    ArrayList arrayList = new ArrayList();
                    try {
                        // Any result other than ResultCode.OK becomes 500, and so does an
                        // IOException.
                        if (DoorcomClient.instance.triggerRelay(this.fragment.context, this.fragment.appState.getActivePeripheral().deviceId, this.fragment.appState.getActivePeripheral().password, this.peripheral, String.valueOf(this.relay.getId()), null, this.fragment.appState.getActiveDevice(true).isCloudRecordingAllowed()) != ResultCode.OK) {
                            resultCode = 500; // error
                        }
                        else {
                            resultCode = 200; // success
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        resultCode = 500;
                    }
                    break;
                }
                default:
                    resultCode = 500;
                    break;
            }

            Integer result = resultCode;

            // publishProgress hands the code to onProgressUpdate on the UI thread, where the toast
            // is built.
            if (shouldPublishProgress) {
                publishProgress(new Integer[] { result });
            }
            return result;

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Reached only when an exception escapes before publishing, such as a failed cast of
        // params; in that case no toast is shown.
        return 500;
    }

    public UnlockMethod method;
    public RelayModel relay;
    public String doorId;
    public Peripheral peripheral;
    public int doorIndex;
    public int lightIndex;
    public boolean noDoors;
    public int infraredAction;
    public final View[] buttons;

    @Override
    public void onPostExecute(Object value) {
        Integer result = (Integer) value;
        try {
            // doorId was captured in onPreExecute; if another peripheral became active meanwhile,
            // the buttons are left as they are.
            if (!doorId.equals(fragment.appState.getActivePeripheral().deviceId)) {
                return;
            }
            View button = null;
            switch (method.ordinal()) {
                case 0:
                    button = fragment.lightButton;
                    break;
                case 2:
                    // doorIndex is 1-based; when that slot holds no button, the first button is
                    // re-enabled instead.
                    button = buttons[doorIndex - 1];
                    if (button == null) {
                        button = buttons[0];
                    }
                    break;
                default:
                    // The other methods re-enable open1Button on the main brand, and otherwise the
                    // slot at lightIndex.
                    if (AppUtils.isMainBrand()) {
                        button = fragment.open1Button;
                    } else {
                        button = buttons[lightIndex - 1];
                    }
                    break;
            }
            IntercomListFragment.setEnabled(button, true);
            fragment.launchedFromIntercom = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This check sits outside the try, so the watch-always dialog still opens if re-enabling
        // the button failed; errors from the dialog are ignored.
        if (result.intValue() == 204) {
            try {
                fragment.showWatchAlwaysDialog();
            } catch (Exception e2) {
            }
        }
    }

    @Override
    public void onPreExecute() {
        try {
            this.doorId = this.fragment.appState.getActivePeripheral().deviceId;
            // A button is disabled only when lightIndex was given; the main brand always uses
            // open1Button here.
            if (this.lightIndex != -1) {
                IntercomListFragment.setEnabled(AppUtils.isMainBrand() ? this.fragment.open1Button : this.buttons[this.lightIndex - 1], false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressUpdate(Object[] values) {
        String str;

        try {
            IntercomInfo device = fragment.appState.getActiveDevice(true);
            Integer result = ((Integer[]) values)[0];

            switch (this.method.ordinal()) {
                case 0:  /* Light */ {
                    str = fragment.getString(R.string.common_ok);
                    // On the main brand with an IR LED mode set, a successful toggle names the new
                    // state: action 1 reads "infrared on" and action 2 reads "infrared off".
                    if (AppUtils.isMainBrand() && device.irLedMode != -1) {
                        if (this.infraredAction == 1) {
                            str = fragment.getString(R.string.infrared_on);
                        } else if (this.infraredAction == 2) {
                            str = fragment.getString(R.string.infrared_off);
                        }
                    }
                    // Any code other than 200 replaces the text with the light failure message.
                    if (result.intValue() != 200) {
                        str = fragment.getString(R.string.light_failed);
                    }
                    break;
                }
                case 2: {
                    if (AppUtils.isIndoorStationBrand()) {
                        boolean success = result.intValue() == 200;
                        View view = buttons[doorIndex - 1];
                        if (view != null) {
                            IntercomListFragment.setEnabled(view, false);
                        } else {
                            IntercomListFragment.setEnabled(buttons[0], false);
                        }
                        // The no-doors message is used once and the flag is cleared here.
                        if (noDoors) {
                            str = success ? fragment.getString(R.string.common_ok) : fragment.getString(R.string.alert_nodoors_message);
                            noDoors = false;
                        } else {
                            str = success ? fragment.getString(R.string.common_ok) : fragment.getString(R.string.open_failed);
                        }
                    } else {
                        str = fragment.getString(R.string.common_ok);
                    }
                    break;
                }
                case 1: // Relay
                default: {
                    IntercomListFragment.setEnabled(buttons[lightIndex - 1], false);
                    // A relay with a name gets the relay_triggered text, prefixed with the
                    // peripheral name and a colon when a peripheral is set. 428 and 503 have their
                    // own messages, and every other code gets the generic failure.
                    if (result.intValue() == 200) {
                        if (relay == null || relay.getName() == null) {
                            str = fragment.getString(R.string.common_ok);
                        } else { str = fragment.getString(R.string.relay_triggered, (peripheral != null ? (peripheral.name + ": ") : "") + relay.getName()); }
                    } else if (result.intValue() == 428) {
                        str = fragment.getString(R.string.alert_no_relaispass);
                    } else if (result.intValue() == 503) {
                        str = fragment.getString(R.string.open_failed_relay_busy);
                    } else {
                        str = fragment.getString(R.string.open_failed);
                    }
                    break;
                }
            }

            // No toast appears for 204 or for a successful HTTP unlock; failures stay up with
            // LENGTH_LONG, and successes use LENGTH_SHORT.
            if (!(this.method == UnlockMethod.HTTP && result.intValue() == 200) && result.intValue() != 204) {
                DialogUtils.makeToast(fragment.getActivity(), str, result.intValue() != 200 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
