/*
 * Routes callbacks from six interfaces through one object: the integer kind picks a branch, and
 * owner, data and extra carry the context that each branch casts back to concrete types. Item
 * selection either records a geofencing relay and doorbell on a device-settings screen or assigns
 * an access code to a display tile. Byte callbacks turn fob replies into a signal percentage or a
 * list of button descriptors. Completion callbacks post a connect task to a controller. The rest
 * handle a firmware-upgrade answer, a tile upload status and a tile image choice, reporting back
 * through posted tasks or direct callback calls.
 */
package app.ui;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.BaseActivity;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;
import de.solnotia.intercomlib.view.element.MenuListElement;

import app.util.BleFobController;
import app.util.BleModuleHolder;
import app.util.BooleanPairCallback;
import app.util.CompletionCallback;
import app.util.ConnectDeviceTask;
import app.util.DataCallback;
import app.util.DeviceResultCallback;
import app.util.FenbevikUtils;
import app.util.ResultNotifyTask;
import app.util.RetryTask;
import app.device.RelayOption;
import app.device.Version;
import app.device2.ModuleDescriptor;
import app.device2.ModuleInfo;
import app.device2.StatusCallback;
import app.admin.BaseFragment;
import app.admin.ImageItem;
import app.admin.ImageSelectListener;
import app.admin.ItemSelectListener;
import app.admin.DoorbellChooserFragment;
import app.adapter.ChooserAdapter;
import app.adapter.LinkListItem;
import app.dialog.HudManager;
import app.access.AccessListAdapter;
import admin.ble.fob.BleFobDetailFragment;
import admin.ble.fob.BleFobAddFragment;
import app.admin.display.DisplayTilesFragment;
import app.transport.IntArrays;
import net.digest.Encoding;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * One object serves many callback interfaces. `kind` picks the branch, and each branch casts
 * owner, data and extra to its own types. The constructor arguments must match what that branch
 * expects, or the callback throws ClassCastException when it fires. Firebase Messaging's token
 * continuation and the datatransport event store's lambdas, which R8 had merged in here, are not
 * kept: those libraries run their own copies.
 */
public final class MultiCallback
        implements ItemSelectListener,
        DataCallback,
        CompletionCallback,
        BooleanPairCallback,
        StatusCallback,
        ImageSelectListener
{
    /**
     * Only onItemSelected, onData and onComplete2 switch on this value: 0 picks the relay branch,
     * 1 the fob-button branch and 3 the connect branch with flag 0, and any other value falls to
     * that method's default branch. The other three callbacks ignore it.
     */
    public final int kind;
    public final Object owner;
    public final Object data;
    public final Object extra;

    /**
     * The argument order differs from the field order, with kind last, so callers must pass owner,
     * data, extra and then kind.
     */
    public MultiCallback(Object owner, Object data, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public void onItemSelected(Object item, int position) {
        switch (kind) {
            case 0: {
                // relay chosen for the geofencing auto trigger
                DeviceSettingsFragment fragment = (DeviceSettingsFragment) owner;
                // An item that is not a RelayOption gives null. Position 0 means "none" and yields
                // a fresh empty RelayOption, while a RelayOption at position 2 is kept as chosen.
                RelayOption selected = item instanceof RelayOption
                        ? (position != 0 ? (RelayOption) item : new RelayOption())
                        : null;
                fragment.setChanges(true);
                List<RelayModel> relays = fragment.selectedDevice.relays;
                // Latching states are only touched when at least one relay of the selected device
                // supports latching; a null relay list counts as none.
                boolean hasLatch = false;
                if (relays != null) {
                    for (RelayModel r : relays) {
                        if (r.hasLatchingSupport()) { hasLatch = true; break; }
                    }
                }
                if (hasLatch) {
                    List<RelayOption> samples = (List<RelayOption>) data;
                    // Each latching-capable option in the list passed as data is reset to state 1
                    // before the chosen option gets its own state below.
                    for (RelayOption opt : samples) {
                        RelayModel r2 = opt.relay;
                        if (r2 != null && r2.hasLatchingSupport()) {
                            opt.state = 1;
                        }
                    }
                    if (selected != null) {
                        RelayModel r3 = selected.relay;
                        // Position is checked against RelayOption.LABELS and zero before it
                        // indexes the array from IntArrays.copyPrefix(4); a position outside that
                        // range leaves the chosen option's state as it was.
                        if (r3 != null && r3.hasLatchingSupport() && position < RelayOption.LABELS.length && position >= 0) {
                            selected.state = IntArrays.copyPrefix(4)[position];
                        }
                    }
                }
                // This cast does not depend on the instanceof check above, so every item passed
                // here must be a LinkListItem.
                LinkListItem doorbell = (LinkListItem) item;
                DoorbellChooserFragment chooser = (DoorbellChooserFragment) extra;
                chooser.setSelectedDoorbell(doorbell);
                // An empty RelayOption is stored instead of null, so the device's relay is never
                // null after a selection.
                fragment.selectedDevice.state = selected != null ? selected : new RelayOption();
                TextView relayName = fragment.mainRelayText;
                // The label falls back to the "none" string whenever selected is null or its relay
                // is null.
                relayName.setText(selected != null && selected.relay != null
                        ? selected.relay.getName()
                        : fragment.getString(R.string.geofencing_auto_trigger_none));
                ChooserAdapter adapter = chooser.adapter;
                if (adapter != null) {
                    LinkListItem current = chooser.selectedItem;
                    List items = adapter.items;
                    if (items != null) {
                        // indexOf returns -1 when the chosen doorbell is not in the adapter's
                        // list, and that -1 becomes the selected position.
                        adapter.selectedPosition = items.indexOf(current);
                    }
                    // The whole list is redrawn even when the adapter's items are null.
                    chooser.adapter.notifyDataSetChanged();
                }
                break;
            }
            default: {
                // access item chosen for a display tile
                MenuListElement element = (MenuListElement) extra;
                ModuleInfo info = (ModuleInfo) data;
                DisplayTilesFragment fragment = (DisplayTilesFragment) owner;
                fragment.setChanges(true);
                // The cast and getCode calls sit inside the try, so an item that is not an
                // AccessItem is printed and absorbed; the fragment stays marked as changed but the
                // tile path and text keep their old values.
                try {
                    AccessItem accessItem = (AccessItem) item;
                    info.path = accessItem.getCode();
                    element.setText(accessItem.getCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    // DataCallback -----------------------------------------------------------

    @Override
    public void onData(byte[] data, boolean success) {
        switch (kind) {
            default: {
                // signal level read from the fob
                BleFob fob = (BleFob) owner;
                if (success) {
                    try {
                        // The reply bytes are read as one unsigned hex number: if toHex yields
                        // "4B", rssi is 75 before signalToPercent converts it. A hex string too
                        // long for an int makes parseInt throw, and the catch leaves the fob's
                        // rssi unchanged.
                        int rssi = Integer.parseInt(Encoding.toHex(data), 16);
                        fob.rssi = BleFob.signalToPercent(rssi);
                        // data is the screen that asked for the signal, if any.
                        BaseFragment fragment = (BaseFragment) this.data;
                        if (fragment != null) {
                            // The fragment in data only gates the refresh; the row that is updated
                            // belongs to whatever screen is current, and only when that screen is
                            // a BleFobAddFragment that lists this fob.
                            BaseFragment adapter = BaseActivity.currentFragment;
                            if (adapter instanceof BleFobAddFragment) {
                                BleFobAddFragment relay = (BleFobAddFragment) adapter;
                                int pos = relay.items.indexOf(fob);
                                if (pos >= 0 && relay.adapter != null) {
                                    relay.adapter.notifyItemChanged(pos);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The waiting callback hears the outcome whether or not parsing worked, always
                // with false as its second flag.
                BooleanPairCallback cb = (BooleanPairCallback) extra;
                if (cb != null) cb.onConfirm(success, false);
                break;
            }
            case 1: {
                // button list read from the fob
                BleFobController controller = (BleFobController) owner;
                BooleanPairCallback cb2 = (BooleanPairCallback) this.data;
                BleFob fob2 = (BleFob) extra;
                if (success) {
                    boolean ok = true;
                    // The reply is only checked when it is at least as long as keyThird. A shorter
                    // reply keeps ok true; a mismatch calls handleUnexpectedResponse and
                    // suppresses the retry task.
                    if (data != null && data.length >= ModuleDescriptor.keyThird.length) {
                        for (int k = 0; k < ModuleDescriptor.keyThird.length; k++) {
                            if (data[k] != ModuleDescriptor.keyThird[k]) { ok = false; break; }
                        }
                        if (!ok) {
                            BleFobController.handleUnexpectedResponse(fob2);
                        }
                    }
                    if (ok && cb2 != null) {
                        controller.post(new RetryTask(cb2, 1));
                    }
                }
                // Build button descriptors
                List<ModuleDescriptor> buttons = new ArrayList<>();
                if (data != null) {
                    int pos = 0;
                    while (pos < data.length) {
                        // Each record is 14 bytes: an index byte, six serial bytes, six MAC bytes
                        // and a type byte. copyOfRange pads a short last record with zeros, so a
                        // 20-byte reply gives a second chunk of 6 real bytes followed by 8 zeros.
                        byte[] chunk = Arrays.copyOfRange(data, pos, pos + 14);
                        // Records equal to keySecond (all zeros) are skipped and produce no descriptor.
                        if (!Arrays.equals(chunk, ModuleDescriptor.keySecond)) {
                            int idx = chunk[0];
                            byte[] serial = Arrays.copyOfRange(chunk, 1, 7);
                            // The serial is reversed in place, so its hex string reads in the
                            // opposite byte order from the reply.
                            FenbevikUtils.reverseBytes(serial);
                            byte[] mac = Arrays.copyOfRange(chunk, 7, 13);
                            int type = chunk[13];
                            Encoding.toHex(serial);
                            Encoding.toHex(mac);
                            for (int variant : IntArrays.copyPrefix(5)) {
                                int offset;
                                switch (variant) { case 1: offset = 0; break; case 2: offset = 1; break;
                                    case 3: offset = 2; break; case 4: offset = 3; break; case 5: offset = -6; break; default: throw null; }
                                if (offset == idx) {
                                    break;
                                }
                            }
                            String serialNo = Encoding.toHex(serial);
                            // Each variant from IntArrays.copyPrefix(5) maps through the switch to
                            // a type byte (1→0, 2→1, 3→2, 4→3, 5→-6). The first variant whose byte
                            // matches becomes buttonType, so type byte 2 gives 3; an unmatched
                            // byte keeps the default 5.
                            int buttonType = 5;
                            for (int v2 : IntArrays.copyPrefix(5)) {
                                int t;
                                switch (v2) { case 1: t = 0; break; case 2: t = 1; break;
                                    case 3: t = 2; break; case 4: t = 3; break; case 5: t = -6; break; default: throw null; }
                                if (t == type) { buttonType = v2; break; }
                            }
                            ModuleDescriptor descriptor = new ModuleDescriptor(serialNo, buttonType);
                            // The MAC is reversed before both the hex conversion and the keyFirst
                            // comparison below.
                            FenbevikUtils.reverseBytes(mac);
                            descriptor.mac = Encoding.toHex(mac);
                            // The compare uses the reversed MAC bytes. Only a MAC other than
                            // keyFirst marks the button selected.
                            if (!Arrays.equals(mac, ModuleDescriptor.keyFirst)) {
                                descriptor.selected = true;
                            }
                            buttons.add(descriptor);
                        }
                        pos += 14;
                    }
                }
                // The fob's button list is replaced as a whole, and becomes empty when data is
                // null.
                fob2.buttons = buttons;
                // The callback may receive both the RetryTask posted above and this result task,
                // which is posted second and carries the raw success flag.
                if (cb2 != null) controller.post(new ResultNotifyTask(cb2, success, 2));
                break;
            }
        }
    }

    // CompletionCallback ----------------------------------------------------

    @Override
    public void onComplete2() {
        // Both branches post a ConnectDeviceTask with the callback and device, and differ only in
        // the last argument: 1 through the holder's controller by default, 0 through a
        // BleFobController for kind 3. Without a callback nothing is posted.
        switch (kind) {
            default: {
                BleModuleHolder holder = (BleModuleHolder) owner;
                BluetoothDevice btDevice = (BluetoothDevice) extra;
                DeviceResultCallback cb = (DeviceResultCallback) data;
                if (cb != null) {
                    ConnectDeviceTask task = new ConnectDeviceTask(cb, btDevice, 1);
                    holder.controller.post(task);
                }
                break;
            }
            case 3: {
                BleFobController controller = (BleFobController) owner;
                DeviceResultCallback cb = (DeviceResultCallback) data;
                BluetoothDevice device = (BluetoothDevice) extra;
                if (cb != null) {
                    ConnectDeviceTask task = new ConnectDeviceTask(cb, device, 0);
                    controller.post(task);
                }
                break;
            }
        }
    }

    // BooleanPairCallback -----------------------------------------------------

    @Override
    public void onConfirm(boolean upgradeOffered, boolean userCancelled) {
        // kind is not checked, so owner must always be a BleFobDetailFragment.
        BleFobDetailFragment fragment = (BleFobDetailFragment) owner;
        if (upgradeOffered) {
            JSONObject config = (JSONObject) extra;
            String firmwareUrl = null;
            try {
                // A null config or a missing key throws inside the try, leaving firmwareUrl null,
                // and the update screen is still shown with that null URL.
                firmwareUrl = config.getJSONObject("BLEFob").getString("url");
            } catch (Exception e) {
                e.printStackTrace();
            }
            fragment.showFirmwareUpdate((Version) data, firmwareUrl);
        } else if (!userCancelled) {
            HudManager.showErrorHud(fragment.activity,
                    fragment.getString(R.string.admin_configure_doorcom_ble_fob_firmware_update_failed));
        }
    }

    // StatusCallback ---------------------------------------------------------

    @Override
    public void onStatus(int statusCode) {
        DisplayTilesFragment fragment = (DisplayTilesFragment) owner;
        String tileKey = (String) data;
        // Every status is recorded, including failures, under "tile" plus the key, so key "3" is
        // stored as "tile3".
        fragment.pendingResults.put("tile" + tileKey, statusCode);
        if (statusCode == HttpURLConnection.HTTP_OK) {
            // The new icon is copied only on HTTP 200, and only when both the stored tile and the
            // new config in extra exist.
            ModuleInfo filled = (ModuleInfo) fragment.settings.tiles.get(tileKey);
            if (filled != null) {
                ModuleInfo newConfig = (ModuleInfo) extra;
                if (newConfig != null) {
                    filled.icon = newConfig.icon;
                }
            }
        }
        // checkResults runs after every status, whether or not the upload succeeded.
        fragment.checkResults(fragment.pendingResults);
    }

    // ImageSelectListener ------------------------------------------------------

    @Override
    public void onImageSelected(ImageItem item) {
        DisplayTilesFragment fragment = (DisplayTilesFragment) owner;
        // The fragment is marked dirty before any cast, so it stays dirty even if a later line
        // throws.
        fragment.dirty = true;
        ModuleInfo info = (ModuleInfo) data;
        info.icon = null;
        // Any custom icon is cleared and the picked image's tag becomes the position; the tag must
        // be a non-null Integer, or unboxing throws.
        info.position = (Integer) item.tag;
        // The picked image's drawable must be a BitmapDrawable, since its bitmap is copied
        // straight into the view passed as extra.
        BitmapDrawable bmDrawable = (BitmapDrawable) item.icon;
        ImageView view = (ImageView) extra;
        Bitmap bitmap = bmDrawable.getBitmap();
        view.setImageBitmap(bitmap);
    }
}
