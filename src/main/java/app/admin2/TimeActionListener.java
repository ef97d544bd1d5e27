/*
 * Handles taps, swipes and deletions on the list of dates of a timed action, and passes a saved
 * schedule on to a new AdminActionsFragment. A tap opens a DateDialog, either for an existing
 * entry or, on the placeholder row, for a new date; a delete removes the entry and flags the
 * fragment as changed.
 */
package app.admin2;

import android.view.View;

import app.adapter.ItemActions;
import app.dialog.DateDialog;
import app.fenbevik.core.ScheduleType;
import app.fenbevik.core.TimetableEditor;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.ScheduleEntry;

import java.util.Date;

public final class TimeActionListener implements ValidityChangeListener, ItemActions {

    public final TimeActionsFragment owner;

    public TimeActionListener(TimeActionsFragment fragment) {

        this.owner = fragment;
    }

    @Override
    public void selectItem(int position) {

        TimeActionsFragment f = owner;
        // the placeholder row opens the dialog for a new date
        if (((ScheduleEntry) f.adapter.getItem(position)).enabled)
            position = -1;

        DateDialog dlg = new DateDialog(f.context, new DateSelectionListener(f, position));
        // Weekly schedules show only the weekday row; every other type uses single-date mode.
        if (f.validityType == ScheduleType.AT_WEEKLY) {
            dlg.dateRow.setVisibility(View.GONE);
            dlg.timeRow.setVisibility(View.GONE);
            dlg.weekdayRow.setVisibility(View.VISIBLE);
        }
        else
            dlg.singleDate = true;
        // An existing entry is passed in as a Date; a new date starts at the current time.
        dlg.setDate(position >= 0? (Date) f.entries.get(position): new Date());
        dlg.setTitle(R.string.admin_time_based_actions_title);
        dlg.show();
    }

    @Override
    public boolean isSwipeable(int position) {

        TimeActionsFragment f = owner;
        // The placeholder row cannot be swiped away; real entries can.
        return !((ScheduleEntry) f.adapter.getItem(position)).enabled;
    }

    @Override
    public void deleteItem(int position) {

        TimeActionsFragment f = owner;
        // A position outside the list is ignored and leaves the change flag unset.
        if (position < f.entries.size() && position >= 0) {

            f.entries.remove(position);
            f.setChanges(true);
        }
    }

    @Override
    public void onBasicsSaved(TimetableEditor editor, String title, String extras, String event) {
    }

    @Override
    public void onScheduleSaved(TimetableEditor editor, ScheduleType type, String event, String param, Date from, Date to, boolean withOnce) {

        TimeActionsFragment f = owner;
        AdminActionsFragment form = new AdminActionsFragment();
        form.scheduleType = type;
        form.oneTime = withOnce;
        form.title = f.getString(R.string.timetable_action_title);
        form.index = f.selectedIndex4;
        form.switchAllSections = true;
        form.host = f;
        form.items_backup = f.entries;
        form.selectedEvent = f.startValue;
        form.selectedParam = f.endValue;
        form.editor = editor;
        // The form takes the fragment's current entries, selected event and parameter, while the
        // type and withOnce flag come from the editor callback.
        f.controller.connectPeripheral(form, null);
    }
}
