/*
 * Reacts to spinner selections for one of three owners picked by kind. Kind 0 moves an
 * ArchiveFragment to the chosen image. Kind 1 switches an AdminTimetableFragment to the chosen
 * action and rebuilds its time slot views. Kind 2 ignores selections but puts the spinner back to
 * position 0 when nothing is selected. The first constructor takes kind from the caller; the
 * picker constructor always uses kind 2.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.fenbevik.fenbevik.R;
import com.dpro.widgets.WeekdaysPicker;

import app.admin.BaseFragment;
import app.admin2.AdminTimetableFragment;
import app.fenbevik.core.ActionItem;
import de.solnotia.intercomlib.view.ZoomableImageView;

public final class ItemSelectionListener implements AdapterView.OnItemSelectedListener {
    public final Object target;
    public final int kind;

    public ItemSelectionListener(BaseFragment owner, int kind) {
        this.kind = kind;
        this.target = owner;
    }

    public ItemSelectionListener(WeekdaysPicker picker, View dialog) {
        kind = 2;
        this.target = picker;
    }

    public final void onItemSelected(AdapterView spinner, View view, int position, long id) {
        switch (kind) {
            case 0: {
                ArchiveFragment fragment = (ArchiveFragment) this.target;
                // The image view being left is reset before zoomImage is pointed at the newly
                // selected one.
                if (fragment.zoomImage != null) {
                    fragment.zoomImage.resetMatrix();
                }
                if (view != null) {
                    fragment.zoomImage = (ZoomableImageView) view.findViewById(R.id.image);
                }
                fragment.selectedIndex3 = position;
                fragment.dataObserver.onChanged();
                // While loadingFlag is set, the position and observer update still happen but no
                // scroll is started.
                if (!fragment.loadingFlag) {
                    ArchiveFragment.scrollToItem(fragment, fragment.selectedIndex3, 300L);
                    return;
                }
                return;
            }
            case 1: {
                // Position 0 is skipped and the rest are shifted down by one before indexing
                // actionSpinner's adapter, so spinner position 3 reads adapter item 2. Returning
                // here leaves isInitialized untouched.
                if (position == 0) {
                    return;
                }
                position -= 1;
                AdminTimetableFragment fragment = (AdminTimetableFragment) this.target;
                // The first non-zero selection while isInitialized is false only sets the flag, so
                // the action is not switched then. Every later selection rebuilds the timetable.
                if (fragment.isInitialized) {
                    ActionItem action = (ActionItem) fragment.actionSpinner.getAdapter().getItem(position);
                    fragment.actionName = action.title;
                    fragment.action = action;
                    // commitSchedule is called before buildSlotGrid receives the new action's
                    // action and param, so it runs against the editor as it was before this
                    // selection.
                    fragment.editor.commitSchedule();
                    fragment.editor.buildSlotGrid(fragment.action.action, fragment.action.param);
                    fragment.resetTimeSlots();
                    fragment.adapter.notifyDataSetChanged();
                    fragment.editor.reloadSchedule(-1);
                    fragment.actionGroupsAdapter.notifyDataSetChanged();
                    fragment.actionsDropdownAdapter.notifyDataSetChanged();
                    fragment.updateSelectAllIcon();
                }
                fragment.isInitialized = true;
                return;
            }
            default: {
                this.ignoreSelection(spinner);
                return;
            }
        }
    }


    public final void onNothingSelected(AdapterView spinner) {
        switch (kind) {
            case 0: {
                this.ignoreDeselection(spinner);
                return;
            }
            case 1: {
                this.ignoreDeselection(spinner);
                return;
            }
            // Only kind 2 reacts to an empty selection, by moving the spinner back to position 0.
            // Kinds 0 and 1 do nothing.
            default: {
                spinner.setSelection(0);
                return;
            }
        }
    }

    private void ignoreSelection(AdapterView spinner) {
    }

    private void ignoreDeselection(AdapterView spinner) {
    }
}
