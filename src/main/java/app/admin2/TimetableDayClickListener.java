/*
 * Handles the timetable buttons, with kind choosing the role. Kinds 0 and 1 step forward or back
 * through the fragment's action list, wrapping at the ends. They commit the editor's schedule
 * before building the slot grid for the newly chosen action, then refresh the adapters, spinner
 * and select-all icon. Kind 2 sets or clears the slots of all seven days, and any other kind does
 * the same for the single weekday whose view was clicked. Both then reset the time slots and mark
 * the controller as changed.
 */
package app.admin2;

import app.adapter.TimetableCell;
import app.fenbevik.core.ActionItem;

import android.view.View;

import com.fenbevik.fenbevik.R;

import java.util.ArrayList;

/**
 * Click listener of {@link AdminTimetableFragment}:
 *   case 0: next action
 *   case 1: previous action
 *   case 2: set all 7 days
 *   default: set the clicked weekday
 */
public final class TimetableDayClickListener implements View.OnClickListener {

    public final AdminTimetableFragment fragment;
    public final int kind;
    public TimetableDayClickListener(AdminTimetableFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                // Move to the next action (wrapping) and reload the grid.
                AdminTimetableFragment f = fragment;
                // If the current action is not in the list, indexOf gives -1 and the next index is
                // 0. With 3 actions, index 2 wraps to 0.
                int cur = f.actions.indexOf(f.action);
                int idx = cur + 1;
                if (idx >= f.actions.size()) idx = 0;
                f.action = (ActionItem) f.actions.get(idx);
                // The current schedule is committed before the grid is rebuilt, so the old
                // action's edits are stored before the grid changes to the new one.
                f.editor.commitSchedule();
                f.editor.buildSlotGrid(f.action.action, f.action.param);
                f.adapter.notifyDataSetChanged();
                f.resetTimeSlots();
                f.updateSelectAllIcon();
                // The spinner's positions run one ahead of the list indices.
                f.actionSpinner.setSelection(idx + 1);
                f.editor.reloadSchedule(-1);
                f.actionGroupsAdapter.notifyDataSetChanged();
                f.actionsDropdownAdapter.notifyDataSetChanged();
                return;
            }
            case 1: {
                // Move to the previous action (wrapping) and reload the grid.
                AdminTimetableFragment f = fragment;
                int cur = f.actions.indexOf(f.action);
                // From index 0 the step wraps to the last action. An action missing from the list
                // gives -2, which also wraps to the last.
                int idx = cur - 1;
                if (idx < 0) idx = f.actions.size() - 1;
                f.action = (ActionItem) f.actions.get(idx);
                f.editor.commitSchedule();
                f.editor.buildSlotGrid(f.action.action, f.action.param);
                f.adapter.notifyDataSetChanged();
                f.resetTimeSlots();
                f.updateSelectAllIcon();
                f.actionSpinner.setSelection(idx + 1);
                f.editor.reloadSchedule(-1);
                f.actionGroupsAdapter.notifyDataSetChanged();
                f.actionsDropdownAdapter.notifyDataSetChanged();
                return;
            }
            case 2: {
                // Set all days; the flag is true unless the slot count equals the editor's count.
                AdminTimetableFragment f = fragment;
                int free = f.editor.countFreeSlots();
                // For example, with 84 shown slots and 84 free slots the flag is false and all
                // days are cleared; with 84 shown and 80 free the flag is true and all days are
                // set.
                boolean selectAll = (f.adapterTimeSlots.size() != free);
                for (int day = 0; day < 7; day++) {
                    f.editor.setDaySlots(day, selectAll);
                }
                f.resetTimeSlots();
                f.adapter.notifyDataSetChanged();
                f.updateSelectAllIcon();
                // Flags unsaved changes on the controller, as the single-day branch does too.
                f.controller.setChanges(true);
                return;
            }
            default: {
                // Find the clicked weekday, then select it if any of its slots is free and not selected, else clear it.
                int id = v.getId();
                // For any other view id the day stays -1, so no cell matches below and anyFree
                // stays false.
                int day = -1;
                if (id == R.id.fragment_admin_timetable_monday_tv) day = 0;
                else if (v.getId() == R.id.fragment_admin_timetable_tuesday_tv) day = 1;
                else if (v.getId() == R.id.fragment_admin_timetable_wednesday_tv) day = 2;
                else if (v.getId() == R.id.fragment_admin_timetable_thursday_tv) day = 3;
                else if (v.getId() == R.id.fragment_admin_timetable_friday_tv) day = 4;
                else if (v.getId() == R.id.fragment_admin_timetable_saturday_tv) day = 5;
                else if (v.getId() == R.id.fragment_admin_timetable_sunday_tv) day = 6;
                AdminTimetableFragment f = fragment;
                boolean anyFree = false;
                for (TimetableCell cell : (ArrayList<TimetableCell>) f.adapterTimeSlots) {
                    // Only the cells of the clicked day are considered.
                    if (cell.column != day) continue;
                    if (!f.editor.isSlotSelected(cell.column, cell.row)) {
                        if (f.editor.isSlotFree(cell.column, cell.row)) {
                            anyFree = true;
                            break;
                        }
                    }
                }
                // A day whose free slots are all already selected is cleared by the next click;
                // any free slot that is not selected makes the click set the day.
                f.editor.setDaySlots(day, anyFree);
                f.resetTimeSlots();
                f.adapter.notifyDataSetChanged();
                f.updateSelectAllIcon();
                f.controller.setChanges(true);
                return;
            }
        }
    }
}
