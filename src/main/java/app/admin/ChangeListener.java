/*
 * Turns a ResultListener callback into one of three actions, chosen by the kind fixed at
 * construction; target is cast to the type that kind expects. With kind 0, a true state closes the
 * smartlock screen. With kind 1, the edited DTMF input is removed from the owning fragment's list
 * and the rest are re-sorted. Any other kind removes the entry at the given row. Both list-editing
 * kinds finish by calling setChanges(false) on that fragment.
 */
package app.admin;

import app.admin2.AdminActionClickListener;
import app.admin2.CallbackHandler;
import app.admin2.DtmfPinEditFragment;
import app.admin2.RemoteActionListener;
import app.enroll.ResultListener;
import app.model.ItemComparator;

import de.solnotia.intercomlib.models.admin.DtmfInput;

import java.util.Collections;
import java.util.List;

/**
 * kind decides the type of target: 0 SmartlocksFragment, 1 DtmfPinEditFragment, and any other
 * value CallbackHandler.
 */
public final class ChangeListener implements ResultListener {
    public final int kind;
    public final Object target;


    /**
     * target must match kind, otherwise the cast in onResult throws ClassCastException.
     */
    public ChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }


    @Override
    public final void onResult(int row, boolean state) {
        switch(kind) {
            case 0: {
                // row is ignored here; only a true state closes the screen.
                if (state) {
                    SmartlocksFragment parent = (SmartlocksFragment) target;
                    parent.onFinishRequested();
                }
                break;
            }
            case 1: {
                DtmfPinEditFragment dialog = (DtmfPinEditFragment) target;
                RemoteActionListener listener = dialog.actionCallback;
                // remove the edited entry and re-sort the remaining ones
                if (listener != null) {
                    DtmfInput object = dialog.pinModel;
                    CallbackHandler callback = listener.owner;
                    ((AdminActionClickListener) callback.target).fragment.model.dtmfInputs.remove(object);
                    AdminActionClickListener parent = (AdminActionClickListener) callback.target;
                    Collections.sort(parent.fragment.model.dtmfInputs, new ItemComparator(4));
                    parent.fragment.setChanges(false);
                }
                break;
            }
            default: {
                // update surrounding fragment
                CallbackHandler holder = (CallbackHandler) target;
                List pinList = ((AdminActionClickListener) holder.target).fragment.model.dtmfInputs;
                // removes the entry at the row, then one further occurrence of it
                pinList.remove(pinList.remove(row));
                ((AdminActionClickListener) holder.target).fragment.setChanges(false);
                break;
            }
        }

    }


}
