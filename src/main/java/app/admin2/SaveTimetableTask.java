/*
 * Runs the timetable editor's save in the background and then, on the UI thread, writes the edited
 * values back into the TimetableAction and updates the owning list screen. On failure only the
 * error message is set. On success the placeholder row is dropped, the action is filled from the
 * fragment, the owner's list is updated, filtered again and sorted, and the fragment clears its
 * change flag and asks to close.
 */
package app.admin2;

import android.content.Context;

import app.device2.AccessItemComparator;
import app.enroll.ListenerTask;
import app.ui.CallbackHolder;
import app.util.FenbevikUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.ScheduleEntry;
import de.solnotia.intercomlib.models.admin.TimetableAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SaveTimetableTask extends ListenerTask {

    public final TimeActionsFragment fragment;

    public SaveTimetableTask(TimeActionsFragment adminActionDetailFragment, ArrayList entries, Context context) {

        super(entries, context);
        fragment = adminActionDetailFragment;
    }

    @Override
    public final Boolean doInBackground(Void... params) {

        return fragment.editor.save();
    }

    @Override
    public final void onPostExecute(Boolean success) {

        if (!success)
            errorMessage = FenbevikUtils.getAppString(R.string.common_device_error);
        else {
            TimeActionsFragment f = fragment;
            if (f.action != null) {

                // drop the placeholder row before storing the entries
                int newIndex = -1;
                List<ScheduleEntry> entries = f.entries;
                boolean use24HourFormat = ScheduleEntry.use24HourFormat;
                // Scans from the end and removes only the last entry whose enabled flag is true,
                // which is how AddDateItem marks the placeholder; if none is found the list is
                // left unchanged.
                for (int i = entries.size() - 1; i >= 0; i--) {
                    if (entries.get(i).enabled) {
                        newIndex = i;
                        break;
                    }
                }
                if (newIndex >= 0)
                    entries.remove(newIndex);

                TimetableAction timetableAction = f.action;
                timetableAction.scheduleType = f.validityType;
                // schedules now refers to the same list object as f.entries, so later changes to
                // one show in the other.
                timetableAction.schedules = f.entries;
                timetableAction.title = f.name;
                timetableAction.event = f.startValue;
                timetableAction.param = f.endValue;
                timetableAction.options = f.extras;
                timetableAction.index = f.selectedIndex4;
            }

            CallbackHolder cbHolder = f.resultCallback;
            if (cbHolder != null) {
                TimetableAction act = f.action;
                boolean isNew = f.isNew;
                TimeBasedActionsFragment owner = (TimeBasedActionsFragment) cbHolder.target;
                // A new action is appended and announced as inserted at the last position; an
                // existing one is refreshed at the position held in cbHolder.count.
                if (isNew) {
                    owner.actions.add(act);
                    owner.adapter.notifyItemInserted(owner.actions.size() - 1);
                }
                else
                    owner.adapter.notifyItemChanged(cbHolder.count);
                // An active search query is applied again and then cleared, so the new or changed
                // action passes through the filter.
                if (owner.filter != null && owner.query != null && owner.query.length() > 0) {
                    owner.filter.filter(owner.query);
                    owner.query = null;
                }
                Collections.sort((List<TimetableAction>) owner.actions, new AccessItemComparator(2));
                // Sorting can move any item, so the whole range is refreshed.
                owner.adapter.notifyItemRangeChanged(0, owner.actions.size());
            }

            f.setChanges(false);
            f.onFinishRequested();
        }

        finish(success);
    }
}
