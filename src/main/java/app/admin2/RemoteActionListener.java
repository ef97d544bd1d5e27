package app.admin2;

import java.util.Date;

import app.fenbevik.core.ScheduleType;
import app.fenbevik.core.TimetableEditor;

/**
 * Sends schedule and basic-settings saves to the controller of the SIP settings fragment behind
 * the owner's target, which must be a AdminActionClickListener.
 */
public final class RemoteActionListener implements ValidityChangeListener {

    public final CallbackHandler owner;

    public RemoteActionListener(CallbackHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onScheduleSaved(TimetableEditor controller, ScheduleType type, String value, String label, Date today, Date tomorrow, boolean toggle) {
        ((AdminActionClickListener) owner.target).fragment.controller.saveSchedule(controller, type, value, label, today, tomorrow, toggle);
    }

    /**
     * The given value is ignored; null is passed, and completion goes to a CallbackHandler of type
     * 3.
     */
    @Override
    public void onBasicsSaved(TimetableEditor controller, String groupId, String entryId, String value) {
        ((AdminActionClickListener) owner.target).fragment.controller.saveBasics(controller, groupId, entryId, null, new CallbackHandler(this, 3), false);
    }
}
