/*
 * Serves four callbacks from one class, and each reads the four Object fields as different types.
 * The pair confirmation connects to the fob's service. The device result starts or aborts a
 * firmware update. The confirmation adds this intercom to a fob. The popup menu edits display
 * tiles. Only the callback that matches the values given to the constructor may be invoked,
 * because each casts the fields its own way.
 */
package app.util;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;

import app.admin.ImageGalleryFragment;
import app.admin.ImageItem;
import app.admin.display.DisplayTilesFragment;
import app.admin2.CallbackHandler;
import app.device.IntercomInfo;
import app.device2.ModuleDescriptor;
import app.device2.ModuleInfo;
import app.installation.Action;
import app.ui.UiTask;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.library.app.DfuService;
import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

import java.util.Iterator;
import java.util.List;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

public final class MenuActionHandler implements DeviceResultCallback, BooleanPairCallback, ResultCallback, PopupMenu.OnMenuItemClickListener {
    /**
     * The BleFobController for the three fob callbacks, or the DisplayTilesFragment for the menu.
     */
    public final Object controller;
    /**
     * Per callback: the BluetoothDevice, the DfuServiceInitiator, the BleFob, or the tile id
     * string.
     */
    public final Object device;
    /**
     * Per callback: a BooleanPairCallback (may be null), a Handler, a CallbackHandler (may be null
     * when declined), or the tile's ModuleInfo.
     */
    public final Object callback;
    /**
     * Per callback: the BleFob, the Action, the BluetoothDevice, or the tile's ImageView.
     */
    public final Object fob;

    public MenuActionHandler(Object obj, Object obj2, Object obj3, Object obj4) {
        this.controller = obj;
        this.device = obj2;
        this.callback = obj3;
        this.fob = obj4;
    }

    @Override
    public final void onResult2(boolean z) {
        BleFobController bleFobController = (BleFobController) this.controller;
        bleFobController.getClass();
        BooleanPairCallback booleanPairCallback = (BooleanPairCallback) this.callback;
        // On false the caller is told through RetryTask kind 0, if it gave a callback. On true the
        // device's service is connected by its UUID, and UiTask kind 1 carries on with the fob.
        if (!z) {
            if (booleanPairCallback != null) {
                bleFobController.runOnUi(new RetryTask(booleanPairCallback, 0));
                return;
            }
            return;
        }
        bleFobController.connectService((BluetoothDevice) this.device, "9ba21403-9c46-4053-8bf1-9c7047c13297", false, false, new UiTask(bleFobController, booleanPairCallback, (BleFob) this.fob, 1));
    }

    @Override // app.util.DeviceResultCallback
    public final void onDeviceResult(BluetoothDevice bluetoothDevice, boolean z, boolean z2) {
        BleFobController bleFobController = (BleFobController) this.controller;
        // On success the DFU service is started and its controller is kept on the
        // BleFobController. Otherwise every pending callback and message on the handler is
        // removed, and unless z2 is set the controller is cleaned up and the Action gets a failed
        // update through DfuStepTask kind 0.
        if (z) {
            Activity activity = bleFobController.activity;
            bleFobController.dfuController = ((DfuServiceInitiator) this.device).start(activity, DfuService.class);
        } else {
            bleFobController.getClass();
            ((Handler) this.callback).removeCallbacksAndMessages(null);
            if (!z2) {
                bleFobController.cleanUp();
                bleFobController.runOnUi(new DfuStepTask((Action) this.fob, 0));
            }
        }
    }

    @Override
    public final void onConfirm(boolean z, boolean z2) {
        BleFobController bleFobController = (BleFobController) this.controller;
        bleFobController.getClass();
        CallbackHandler callbackHandler = (CallbackHandler) this.callback;
        if (z) {
            BleFob bleFob = (BleFob) this.device;
            // A fob takes fewer than 8 entries: with 7 it goes on, and with 8 or more
            // MaxPairedDevicesTask kind 4 reports the limit.
            if (bleFob.buttons.size() < 8) {
                IntercomInfo intercomInfo = bleFobController.intercom;
                String str = intercomInfo.shortId;
                List list = bleFob.buttons;
                byte[] bArr = ModuleDescriptor.keyFirst;
                // first known module whose name matches this intercom
                ModuleDescriptor match = null;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ModuleDescriptor next = (ModuleDescriptor) it.next();
                        // Each entry's name comes from its mac through macToName and is compared
                        // with the intercom's short id, ignoring case; entries with no name are
                        // skipped.
                        if (FenbevikUtils.macToName(next.mac) != null && FenbevikUtils.macToName(next.mac).equalsIgnoreCase(str)) {
                            match = next;
                            break;
                        }
                    }
                }
                FobPairingHandler fobPairingHandler = new FobPairingHandler(bleFobController, bleFob, callbackHandler);
                BluetoothDevice bluetoothDevice = (BluetoothDevice) this.fob;
                // If the fob already holds an entry for this intercom, the fob's key is re-sent
                // for it; otherwise a new pairing starts.
                if (match != null) {
                    FenbevikUtils.macToName(match.mac);
                    String str2 = intercomInfo.bleAddress;
                    // Sends the fob's oobKey to the intercom's BLE address; BleFobPairingCallback
                    // gets the matched entry so it can continue.
                    bleFobController.sendFobCommand(bleFob, str2, bleFob.oobKey, true, new BleFobPairingCallback(bleFobController, match, bleFob, bluetoothDevice, fobPairingHandler, callbackHandler));
                } else {
                    bleFobController.pairFob(bleFob, bluetoothDevice, fobPairingHandler);
                }
            } else {
                // Throws NullPointerException if no callback handler was given, before the limit
                // message is posted.
                callbackHandler.getClass();
                bleFobController.runOnUi(new MaxPairedDevicesTask(callbackHandler, 4));
            }
        } else {
            // When declined, the caller hears through MaxPairedDevicesTask kind 5 if it gave a
            // handler, and the HUD shows StatusMessageTask kind 14 in every case.
            if (callbackHandler != null) {
                bleFobController.runOnUi(new MaxPairedDevicesTask(callbackHandler, 5));
            }
            bleFobController.runOnUi(new StatusMessageTask(bleFobController, 14));
        }
    }

    @Override // androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        boolean z;
        DisplayTilesFragment displayTilesFragment = (DisplayTilesFragment) this.controller;
        displayTilesFragment.getClass();
        int itemId = menuItem.getItemId();
        // Upload asks the fragment for an image under the key "tile" plus the tile id, for example
        // tile3 for id 3, and consumes the click.
        if (itemId == R.id.upload) {
            displayTilesFragment.pickImage("tile" + ((String) this.device));
            return true;
        }
        ModuleInfo moduleInfo = (ModuleInfo) this.callback;
        ImageView imageView = (ImageView) this.fob;
        // Delete marks the screen dirty, clears the custom icon and shows the default icon stored
        // for the tile's position.
        if (itemId == R.id.delete) {
            displayTilesFragment.dirty = true;
            moduleInfo.icon = null;
            imageView.setImageDrawable(((ImageItem) DisplayTilesFragment.tileIcons.get(moduleInfo.position)).icon);
            return true;
        }
        // The gallery opens with the shared tile icon list and UiTask kind 9 as its listener. This
        // item and any unknown item return false.
        if (itemId == R.id.extra_item) {
            ImageGalleryFragment imageGalleryFragment = new ImageGalleryFragment();
            imageGalleryFragment.images = DisplayTilesFragment.tileIcons;
            imageGalleryFragment.listener2 = new UiTask(displayTilesFragment, moduleInfo, imageView, 9);
            displayTilesFragment.showFragment(imageGalleryFragment);
            z = false;
        } else {
            z = false;
        }
        return z;
    }
}
