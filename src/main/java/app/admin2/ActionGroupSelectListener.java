/*
 * Reacts to a change of the action group. It loads the actions of the new group, commits the shown
 * schedule, picks the group's first action and rebuilds the slot grid for it, or clears the slots
 * when there is none. Then it refreshes both adapters, moves the action spinner and updates the
 * screen's buttons and icons. All state lives in the AdminTimetableFragment this listener was
 * built with.
 */
package app.admin2;

import android.view.View;
import android.widget.AdapterView;

import app.fenbevik.core.ActionGroup;
import app.fenbevik.core.ActionItem;

/**
 * Action group spinner of the timetable screen: choosing a group lists its actions and shows the
 * timetable of the first one. The spinner's initial selection is ignored.
 */
public final class ActionGroupSelectListener implements AdapterView.OnItemSelectedListener {

    public final AdminTimetableFragment fragment;
    public boolean initialized;

    public ActionGroupSelectListener(AdminTimetableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The first callback comes from the spinner's own initial selection, not from the user, so
        // it is skipped.
        if (!initialized) {
            initialized = true;
            return;
        }
        AdminTimetableFragment f = fragment;
        // Spinner positions are one ahead of allGroups: position 3 picks the group at index 2.
        f.group = (ActionGroup) f.allGroups.get(position - 1);
        f.loadGroupActions();
        // The schedule of the action shown so far is kept before the grid changes.
        f.editor.commitSchedule();
        // A group without actions leaves action null, and the slot list is cleared instead of
        // rebuilt.
        f.action = f.actions.isEmpty() ? null : (ActionItem) f.actions.get(0);
        if (f.action != null) {
            f.editor.buildSlotGrid(f.action.action, f.action.param);
            f.resetTimeSlots();
        } else {
            f.adapterTimeSlots.clear();
        }
        f.adapter.notifyDataSetChanged();
        f.actionsDropdownAdapter.notifyDataSetChanged();
        // Position 0 of the action spinner is its leading empty entry.
        f.actionSpinner.setSelection(f.action != null ? 1 : 0);
        f.updateActionVisibility();
        f.updateNavigationButtons();
        f.updateSelectAllIcon();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
