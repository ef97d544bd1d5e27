/*
 * Detail screen for one time-triggered action. It loads the action's title, event, parameter and
 * scheduled times into a title field and a swipe-to-delete list of times, and offers only a weekly
 * or a single schedule. Setup runs on the first onResume only, and the base class binds the shared
 * validity views and loads the dates during that setup. confirmSelection checks the input, writes
 * the schedule and the title into the timetable editor through saveState, then starts a
 * SaveTimetableTask.
 */
package app.admin2;

import app.adapter.SwipeDeleteAdapter;
import app.fenbevik.core.ScheduleType;
import de.solnotia.intercomlib.models.admin.ScheduleEntry;
import de.solnotia.intercomlib.models.admin.TimetableAction;
import de.solnotia.intercomlib.view.FilteredTextWatcher;
import app.device.IntercomInfo;
import net.digest.Encoding;
import app.filter.FilterConstants;
import app.ui.CallbackHolder;
import app.ui.ClickDispatcher2;
import app.ui.SafeLayoutManager;
import app.util.DialogUtils;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.fenbevik.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class TimeActionsFragment extends TimeBasedActionFragmentBase {
    public String name;
    public String startValue;
    public String endValue;
    public TimetableAction action;
    public CallbackHolder resultCallback;
    public IntercomInfo dataStore;
    public SwipeDeleteAdapter adapter;
    public boolean initialized;
    public boolean isNew;

    public final HashMap extras = new HashMap<>();

    @Override
    public final void alignTimes(ScheduleType newType) {
        // The base class rewrites each entry's type and possibly its time, so every row is
        // redrawn.
        super.alignTimes(newType);
        adapter.notifyItemRangeChanged(0, entries.size());
    }

    @Override
    public final String getSubtitle() {
        return "";
    }

    @Override
    public final String getSourceKey() {
        return "time";
    }

    @Override
    public final void confirmSelection() {
        Context ctx = getActivity();
        // Pending swipe removals are committed first, so the checks below see the list without the
        // rows the user swiped away.
        if (adapter != null)
            adapter.commitPendingRemovals();

        // Each check below shows its error only while the fragment has an activity, and returns
        // either way, so nothing is saved.
        if (name == null || name.trim().length() == 0) {
            if (ctx != null)
                DialogUtils.makeToast(getActivity(), ctx.getString(R.string.admin_time_based_action_empty_name_error), Toast.LENGTH_LONG);
            return;
        }

        // a list holding only one entry that has the flag set counts as having no dates
        boolean singleEnabled = false;
        if (entries != null && entries.size() == 1) {
            for (Object entry : entries) {
                if (((ScheduleEntry) entry).enabled) {
                    singleEnabled = true;
                    break;
                }
            }
        }

        if (entries == null || entries.size() == 0 || singleEnabled) {
            if (ctx != null)
                DialogUtils.makeToast(getActivity(), ctx.getString(R.string.admin_time_based_action_empty_dates_error), Toast.LENGTH_LONG);
            return;
        }

        // Both the event and its parameter must be non-empty before an action counts as chosen.
        if (startValue == null || startValue.length() == 0 || endValue == null || endValue.length() == 0)  {
            if (ctx != null)
                DialogUtils.makeToast(getActivity(), ctx.getString(R.string.admin_time_based_action_no_action_error), Toast.LENGTH_LONG);
            return;
        }

        // saveState runs first so the editor holds the current schedule and title when the save
        // task starts.
        saveState();
        SaveTimetableTask task = new SaveTimetableTask(this, selectionListeners, context);
        task.execute();
     }

    @Override
    public final String getTitleText() {
        return getString(R.string.admin_time_based_actions_title);
    }

    @Override
    public final void loadDates() {
        super.loadDates();

        // The list of times comes from the action's schedules; the base loadDates only reads the
        // range dates, the type and the switch.
        entries = ScheduleEntry.copyList((ArrayList) action.schedules);

        boolean allDisabled = true;
        for (Object entry : entries) {
            if (((ScheduleEntry) entry).enabled)
                allDisabled = false;
        }
        // When no entry has the flag set, which includes an empty list, an AddDateItem row is
        // appended.
        if (allDisabled)
            entries.add(new AddDateItem(this));

    }

    @Override
    public final void saveState() {
        super.saveState();
        try {
            // The second element of the returned pair is the selected output's JSON object; when
            // the pair is null, no title is written.
            Pair pair = editor.getOutputAt(editor.selectedIndex, true);
            if (pair != null) {
                JSONObject output = (JSONObject) pair.second;
                // Base64 of UTF-16, as TimetableAction.parseActions reads the title back
                output.put("title", Encoding.base64EncodeUtf16(name));
                // The updated object is put back at the same index, so the working config holds
                // the new title.
                editor.workingConfig.getJSONArray("output").put(editor.selectedIndex, output);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The index is copied back so later calls use the editor's current selection.
        selectedIndex4 = editor.selectedIndex;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id must be set before the base onCreateView runs, which then provides
        // rootView.
        layoutId = R.layout.fragment_admin_timebased_action_detail;
        super.onCreateView(inflater, container, savedInstanceState);
        return this.rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // onResume runs on every return to the screen, so this flag limits the setup to the first
        // resume of this instance.
        if (!initialized) {
            // Only the weekly and single types are offered. They are set before bindViews, so its
            // default validity types are not used.
            typeValues = new ScheduleType[] { ScheduleType.AT_WEEKLY, ScheduleType.AT_SINGLE };
            typeLabels = new String[] { getString(R.string.timetable_time_based_weekly_title), getString(R.string.timetable_time_based_single_title) };

            callback = new TimeActionListener(this);

            View layout = rootView;

            initialized = true;

            // Without a passed-in action, a new one is created for the current selected index, and
            // the delete button is hidden below.
            if (action == null) {
                isNew = true;
                action = new TimetableAction(null, null, null, selectedIndex4);
            }

            presetTitle = action.getSubtitle();

            InputFilter[] inputFilters = { FilterConstants.INPUT_FILTER };
            // Titles are limited to 30 characters, and the first filter restricts which characters
            // are accepted. Both filter sets go to the watcher together with the invalid-input
            // message.
            InputFilter[] lengthFilters = { new InputFilter.LengthFilter(30) };

            FilteredTextWatcher watcher = new FilteredTextWatcher(inputFilters, lengthFilters,
                    R.string.common_invalid_input_2byte_limit, null, getActivity());

            // openSchedule returns the index of the schedule it opened, which replaces the stored
            // one; the notify group is then removed from the editor.
            this.selectedIndex4 = this.editor.openSchedule("time", "", null, null, this.selectedIndex4, null);
            this.editor.removeGroup("notify");

            EditText titleEt = (EditText) findViewById(R.id.fragment_admin_timebased_action_detail_basics_title_et);
            RecyclerView datesLl = (RecyclerView) findViewById(R.id.fragment_admin_timebased_action_detail_dates_ll);
            Button deleteBtn = (Button) findViewById(R.id.fragment_admin_timebased_action_detail_delete_btn);

            if (isNew)
                deleteBtn.setVisibility(View.GONE);
            else
                deleteBtn.setOnClickListener(new ClickDispatcher2(this, 9));

            // The filtering watcher is attached before setText, while InputChangeWatcher is
            // attached after it, so filling in the stored title does not reach InputChangeWatcher.
            titleEt.addTextChangedListener(watcher);
            name = action.title;
            startValue = action.event;
            endValue = action.param;
            titleEt.setText(name);
            titleEt.addTextChangedListener(new InputChangeWatcher(this, 5));

            // bindViews ends in loadDates, which fills entries, so the adapter built next receives
            // that list.
            super.bindViews(layout);
            adapter = new SwipeDeleteAdapter(entries, false);

            // Removals are marked as pending here, and confirmSelection commits them before it
            // checks the list.
            adapter.pendingRemoval = true;

            adapter.removalCallback = new TimeActionListener(this);
            SafeLayoutManager layoutManager = new SafeLayoutManager(getAppContext(), LinearLayoutManager.VERTICAL, 4, false);

            datesLl.setLayoutManager(layoutManager);
            datesLl.setItemAnimator(new DefaultItemAnimator());
            SwipeDeleteAdapter.attachSwipeHelper(adapter, datesLl);
            SwipeDeleteAdapter.addItemDecorations(datesLl, getActivity(), true);
            datesLl.setAdapter(adapter);
        }
    }

    @Override
    public final void refreshTitleBar() {
        super.refreshTitleBar();
        updateTitleBar(true);
    }

}
