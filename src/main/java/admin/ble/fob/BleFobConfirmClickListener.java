/*
 * Handles the positive answer of the fob detail screen's dialogs, choosing an action by the mode
 * given at construction. Mode 0 closes the dialog and refreshes the fob row. Mode 1 removes the
 * fob from the device, and any other mode saves the fob again. Both device actions report to a
 * fresh AccessCallbackImpl.
 */
package admin.ble.fob;

import android.content.DialogInterface;

import app.qrcode.AccessItemRemoveTask;
import app.util.BleFobController;

import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

public final class BleFobConfirmClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final BleFobDetailFragment2 fragment;

    public BleFobConfirmClickListener(BleFobDetailFragment2 fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                BleFobDetailFragment2 frag = this.fragment;
                dialog.dismiss();
                // Null is passed as the item, the same value the removal path uses.
                frag.updateItem(frag.fob, null);
                return;
            case 1:
                BleFobDetailFragment2 frag2 = this.fragment;
                AccessItemRemoveTask task = new AccessItemRemoveTask(frag2.controller.device,
                        frag2.controller.info, frag2.fob, true, frag2.navigator, frag2.context, 1);
                // The task reports through commit, which calls updateItem only on success.
                task.resultListener = new AccessCallbackImpl(frag2);
                task.execute();
                return;
            default:
                BleFobDetailFragment2 frag3 = this.fragment;
                BleFobController controller = new BleFobController(frag3.navigator, frag3.detailModel, frag3.controller.info, frag3.controller.device, frag3.detailModel.portItems, frag3.controller, frag3.getActivity());
                BleFob fob = frag3.fob;
                // The save mode is 2 for an unpaired fob and 4 otherwise. The outcome comes back
                // through onResult, which maps 200, 409 and 412 to messages.
                controller.saveFob(fob, frag3.controller.device.deviceId, fob.unpaired ? 2 : 4, false, new AccessCallbackImpl(frag3));
        }
    }
}
