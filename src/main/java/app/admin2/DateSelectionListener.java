/*
 * Serves two callbacks, and each casts target to a different type. As an accessibility command it
 * sets index as the state of a SideSheetBehavior. As a date listener it adds or replaces an entry
 * in a TimeActionsFragment's schedule list, then pushes the list to the editor.
 */
package app.admin2;

import android.content.Context;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.fenbevik.fenbevik.R;
import com.google.android.material.sidesheet.SideSheetBehavior;

import de.solnotia.intercomlib.models.admin.ScheduleEntry;

import app.adapter.SwipeDeleteAdapter;
import app.dialog.DateListener;
import app.fenbevik.core.ScheduleType;
import app.util.DialogUtils;

import java.util.Date;
import java.util.List;

// Shared listener: stores a picked schedule date, or moves a side sheet to a state.
public final class DateSelectionListener
        implements DateListener, AccessibilityViewCommand {
    public final Object target;
    /**
     * In onDateSelected, -1 means add a new entry, and any other value is the row being replaced.
     */
    public final int index;

    public DateSelectionListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public boolean perform(View view, CommandArguments arguments) {
        SideSheetBehavior behavior = (SideSheetBehavior)this.target;
        int i = this.index;
        behavior.setState(i);
        return true;
    }

    @Override
    public void onDateSelected(Date date) {
        TimeActionsFragment fragment_tba = (TimeActionsFragment)this.target;
        // This is set before the duplicate check, so a rejected date still marks the fragment as
        // changed.
        fragment_tba.setChanges(true);
        long millis = date.getTime();
        ScheduleEntry entry = new ScheduleEntry(millis, fragment_tba.validityType);
        List<ScheduleEntry> entries = fragment_tba.entries;
        int existingIndex = this.index;
        // A date already in the list is refused unless it is the date in the row being edited. For
        // example, editing row 2 to the date that row 2 already holds passes, because getItem(2)
        // equals the new entry.
        if (entries.contains(entry)
                && (existingIndex < 0 || !fragment_tba.adapter.getItem(existingIndex).equals(entry))) {
            Context context = fragment_tba.context;
            DialogUtils.showOkDialogRes(R.string.admin_time_based_actions_date_exists_error, context);
        } else {
            if (existingIndex == -1) {
                List<ScheduleEntry> entries_2 = fragment_tba.entries;
                // Inserts before the last element, so the list must not be empty. With 3 items the
                // entry goes to position 2, the size becomes 4, and 4 - 2 reports the same
                // position 2 to the adapter.
                int insertPosition = entries_2.size() - 1;
                entries_2.add(insertPosition, entry);
                SwipeDeleteAdapter adapter = fragment_tba.adapter;
                int adapterIndex = fragment_tba.entries.size() - 2;
                adapter.notifyItemInserted(adapterIndex);
            } else {
                List<ScheduleEntry> entries_3 = fragment_tba.entries;
                entries_3.set(existingIndex, entry);
                SwipeDeleteAdapter adapter = fragment_tba.adapter;
                adapter.notifyItemChanged(existingIndex);
            }

            // Other validity types leave the editor untouched.
            ScheduleType validityType = fragment_tba.validityType;
            if (validityType == ScheduleType.AT_SINGLE) {
                fragment_tba.editor.setAtTimes("at-single", fragment_tba.entries);
            } else if (validityType == ScheduleType.AT_WEEKLY) {
                fragment_tba.editor.setAtTimes("at-weekly", fragment_tba.entries);
            }
        }
    }
}
