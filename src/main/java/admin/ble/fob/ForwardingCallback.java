/*
 * Passes a button screen's saves on to BleFobDetailFragment2. Both callbacks do nothing while the
 * fragment's accessModel is null. Basics go to the fragment's controller, while schedules go to
 * accessModel itself.
 */
package admin.ble.fob;

import app.admin2.ValidityChangeListener;

import java.util.Date;

import app.fenbevik.core.ScheduleType;
import app.fenbevik.core.TimetableEditor;

public final class ForwardingCallback implements ValidityChangeListener {
    public final BleFobDetailFragment2 fragment;

    public ForwardingCallback(BleFobDetailFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onBasicsSaved(TimetableEditor editor, String type, String id, String label) {
        BleFobDetailFragment2 frag = this.fragment;
        if (frag.accessModel != null) {
            frag.controller.saveBasics(editor, type, id, label, null, false);
        }
    }

    @Override
    public final void onScheduleSaved(TimetableEditor editor, ScheduleType scheduleType, String nameFirst, String nameLast, Date validStart, Date validEnd, boolean validScheduled) {
        // Read once so that the null check and the call use the same listener.
        ValidityChangeListener cb = this.fragment.accessModel;
        if (cb != null) {
            cb.onScheduleSaved(editor, scheduleType, nameFirst, nameLast, validStart, validEnd, validScheduled);
        }
    }
}
