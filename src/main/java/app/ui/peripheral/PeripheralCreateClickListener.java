/*
 * Dispatches the clicks of a peripheral-creation screen by kind. Kind 0 confirms the selection,
 * kind 1 opens a doorbell chooser, and any other value opens the controller's user selection
 * dialog. Results come back through CallbackHandler instances, which wrap the fragment for the
 * chooser and this listener for the user dialog.
 */
package app.ui.peripheral;

import android.view.View;

import app.admin.DoorbellChooserFragment;
import app.admin2.CallbackHandler;

import de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralCreateFragment;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;

import java.util.ArrayList;
import java.util.List;

public final class PeripheralCreateClickListener implements View.OnClickListener {

    public final int kind;

    public final PeripheralCreateFragment fragment;

    public PeripheralCreateClickListener(PeripheralCreateFragment peripheralCreateFragment, int i4) {
        this.kind = i4;
        this.fragment = peripheralCreateFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.fragment.confirmSelection();
                return;
            case 1: {
                PeripheralCreateFragment peripheralCreateFragment = this.fragment;
                List list = peripheralCreateFragment.accessItems;
                ArrayList arrayList;
                // If the fragment already has access items, the chooser gets AccessItem.copyList
                // of them. Otherwise it gets a fresh list built from the device's doorbell count.
                if (list != null) {
                    arrayList = AccessItem.copyList(list);
                } else {
                    // One entry per doorbell of the device
                    arrayList = new ArrayList<>();
                    // Labels run from "1" up to numDoorbells. For example, 3 doorbells give "1",
                    // "2" and "3", and 0 gives an empty list.
                    for (int i4 = 1; i4 <= peripheralCreateFragment.controller.info.numDoorbells; i4++) {
                        arrayList.add(new AccessItem(String.valueOf(i4)));
                    }
                }
                DoorbellChooserFragment doorbellChooserFragment = new DoorbellChooserFragment();
                doorbellChooserFragment.items = arrayList;
                doorbellChooserFragment.comparator = AccessItem.comparator;
                AccessItem accessItem = peripheralCreateFragment.selectedAccessItem;
                // The chooser is preselected only when the fragment already holds a chosen access
                // item.
                if (accessItem != null) {
                    doorbellChooserFragment.setSelectedDoorbell(accessItem);
                }
                // The listener must be set before openFragment shows the chooser, so its result
                // can reach the fragment.
                doorbellChooserFragment.listener = new CallbackHandler(peripheralCreateFragment, 17);
                peripheralCreateFragment.openFragment(doorbellChooserFragment);
                return;
            }
            default: {
                PeripheralCreateFragment peripheralCreateFragment2 = this.fragment;
                // Passes null, the fragment's createdViewerUser and true. The callback wraps this
                // listener instead of the fragment.
                peripheralCreateFragment2.controller.showSelectUserDialog(null, peripheralCreateFragment2.createdViewerUser, true, new CallbackHandler(this, 16));
                return;
            }
        }
    }
}
