/*
 * Shared base for screens that edit when an item is valid or when it fires. bindViews finds the
 * validity views, wires their listeners and calls loadDates, which reads the range dates, the
 * schedule type and the single-use switch from the TimetableEditor. updateVisibility then shows
 * the rows that fit that type. saveState writes the values back into the editor according to the
 * type, and onDestroyView discards the editor's working copy unless the activity is being
 * recreated.
 */
package app.admin2;

import app.admin.ListenerFragment;
import app.fenbevik.core.TimetableEditor;
import app.model.DoorcomClient;
import app.ui.BaseDeviceFragment;
import app.ui.DeviceManager;
import admin.ble.fob.BleFobButtonFragment;
import app.fenbevik.core.ScheduleType;
import de.solnotia.intercomlib.models.admin.ScheduleEntry;
import functions.SelectorFunction;
import app.ui.CheckedChangeDispatcher;
import app.ui.ClickDispatcher;
import app.ui.ClickDispatcher2;
import app.util.DateFormats;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public abstract class TimeBasedActionFragmentBase extends ListenerFragment {
    public RelativeLayout typeRow;
    public TextView typeLabel;
    public RelativeLayout singleRow;
    public Switch validSwitch;
    public View actionsLink;
    public TextView actionsText;
    public LinearLayout fromToLayout;
    public RelativeLayout fromRow;
    public TextView fromText;
    public RelativeLayout toRow;
    public TextView toText;
    public TextView linkText;
    /**
     * Schedule entries that alignTimes and saveState read for the at-weekly and at-single types;
     * subclasses fill this list.
     */
    public ArrayList entries;
    /**
     * Parallel to typeValues: typeLabels[i] is the text shown for typeValues[i].
     */
    public String[] typeLabels;
    public ScheduleType[] typeValues;
    public int selectedIndex4 = -1;
    /**
     * When set, loadDates reads the schedule type from this object instead of from the editor's
     * working config.
     */
    public JSONObject initialJson;
    public Date fromDate;
    public Date toDate;
    public ScheduleType validityType;
    public ValidityChangeListener callback;
    /** Working copy of the timetable that the validity settings are written into. */
    public TimetableEditor editor;

    public String presetTitle;

    /**
     * Used with getSourceKey when saveState builds the weekday slot grid; subclasses can override
     * these defaults, as TimeActionsFragment does for the source key.
     */
    public String getParamKey() {
        return "relay";
    }

    public String getDefaultId() {
        return "1";
    }

    public String getSourceKey() {
        return "doorbell";
    }

    /**
     * Returns null for a missing field; otherwise it returns the text without surrounding
     * whitespace.
     */
    public static String getTrimmedText(EditText et) {
        return et != null ? et.getText().toString().trim() : null;
    }

    public String getSubtitle() {
        return null;
    }

    /** A screen opened through its controller edits the timetable the controller hands over. */
    @Override
    public void init(BaseDeviceFragment controller, DoorcomClient model, TimetableEditor navHandler, DeviceManager listener) {
        super.init(controller, model, navHandler, listener);
        // An editor that is already set is kept, so a screen with its own working copy is not
        // overwritten by the controller's.
        if (editor == null) {
            editor = navHandler;
        }
    }

    /** Title handed to the timetable screen opened for this item. */
    public String getName() {
        return getTitleText();
    }

    /**
     * A null text is shown as empty and a null view is ignored; the text is trimmed before
     * display.
     */
    public static void setTextSafe(TextView tv, String text) {
        if (text == null) text = "";

        if (tv != null) tv.setText(text.trim());
    }

    /**
     * Converts each entry to newType, first moving its time when switching between weekly and
     * single. Entries with the enabled flag keep their time and only get the new type.
     */
    public void alignTimes(ScheduleType newType) {
        List list = entries;

        if (list != null) {
            for (Object item : list) {
                ScheduleEntry entry = (ScheduleEntry) item;

                if (!entry.enabled) {
                    if (newType == ScheduleType.AT_SINGLE && entry.type == ScheduleType.AT_WEEKLY) {
                        // Calendar field numbers used below: 7 is day of week, 5 is day of month,
                        // 11 is hour of day, 12 is minute, 13 is second and 14 is millisecond. The
                        // entry's day is compared as day + 1 with the day of week, so day 0 is
                        // Sunday.
                        int day = entry.getDay();
                        int hours = entry.getHours();
                        int minutes = entry.getMinutes();
                        Calendar calendar = Calendar.getInstance();
                        // Weekly to single moves the entry to its next occurrence from now. For
                        // example, on a Wednesday (day of week 4), an entry for day 5 (Friday)
                        // moves (5 + 8 - 4) % 7 = 2 days ahead, and an entry for day 1 moves 5
                        // days, to the next Monday.
                        if (calendar.get(7) != day + 1) {
                            // move forward to the entry's weekday
                            calendar.add(5, (day + 8 - calendar.get(7)) % 7);
                        } else {
                            // same weekday, but the time has already passed today
                            int nowMinutes = calendar.get(11) * 60 + calendar.get(12);
                            // For example, at 10:00 an entry for 09:30 on today's weekday gives
                            // 600 >= 570, so it moves a week ahead; an entry for exactly the
                            // current minute moves as well.
                            if (nowMinutes >= hours * 60 + minutes) {
                                calendar.add(5, 7);
                            }
                        }

                        // Seconds and milliseconds are cleared, so the single entry falls exactly
                        // on its minute.
                        calendar.set(11, hours);
                        calendar.set(12, minutes);
                        calendar.set(13, 0);
                        calendar.set(14, 0);
                        entry.setTime(calendar.getTime().getTime());
                    } else if (newType == ScheduleType.AT_WEEKLY && entry.type == ScheduleType.AT_SINGLE) {
                        // Single to weekly: the entry is itself a Date, since Calendar.setTime
                        // takes it directly. Today's date gets the entry's time of day, then its
                        // day of week is set to the entry's weekday within the current week.
                        Calendar calendar = Calendar.getInstance();
                        Calendar entryCalendar = Calendar.getInstance();
                        entryCalendar.setTime(entry);
                        calendar.set(11, entry.getHours());
                        calendar.set(12, entry.getMinutes());
                        calendar.set(13, entry.getSeconds());
                        calendar.set(7, entryCalendar.get(7));
                        entry.setTime(calendar.getTimeInMillis());
                    }
                }

                // Every entry gets the new type, including entries whose time was not moved.
                entry.type = newType;
            }
        }


    }

    /**
     * Marks the end date grey when the range is accepted, or red and struck through when it is
     * not. Types other than FROM_TO always pass. Example: from 10 March to 9 March gives compareTo
     * -1, so false is returned.
     */
    public boolean validateRange() {
        boolean valid = true;
        int flags = this.toText.getPaintFlags();

        // The end date must not be earlier than the start date. A null end date always passes; a
        // null start date with a set end date fails.
        if (this.validityType == ScheduleType.FROM_TO && this.toDate != null && (this.fromDate == null || this.toDate.compareTo(this.fromDate) == -1)) {
            valid = false;
        }

        if (valid) {
            this.toText.setTextColor(ContextCompat.getColor(IntercomApp.appContext, R.color.grey));
            // Only the strike-through bit is cleared or set; the other paint flags are kept as
            // read.
            flags &= ~Paint.STRIKE_THRU_TEXT_FLAG;
        } else {
            this.toText.setTextColor(ContextCompat.getColor(IntercomApp.appContext, R.color.red));
            flags |= Paint.STRIKE_THRU_TEXT_FLAG;
        }

        this.toText.setPaintFlags(flags);
        return valid;
    }

    public void bindViews(View view) {
        // These default types are used when a subclass has not set its own types before binding.
        if (typeValues == null || typeValues.length == 0) {
            typeValues = new ScheduleType[]{ScheduleType.ON_WEEKDAYS, ScheduleType.FROM_TO,
                    ScheduleType.ONCE};
            typeLabels = new String[]{getString(R.string.keypadcode_validitytype_weekdays),
                    getString(R.string.keypadcode_validitytype_range), getString(R.string.keypadcode_validitytype_once)};
        }

        typeRow = view.findViewById(R.id.fragment_admin_validation_validation_type_rl);
        typeLabel = view.findViewById(R.id.fragment_admin_validation_validation_type_tv);
        singleRow = view.findViewById(R.id.fragment_admin_validation_is_valid_rl);
        validSwitch = view.findViewById(R.id.fragment_admin_validation_is_valid_sw);
        actionsLink = view.findViewById(R.id.fragment_admin_validation_actions_link);
        actionsText = actionsLink.findViewById(R.id.listview_1line_link_element_header_tv);
        fromToLayout = view.findViewById(R.id.fragment_admin_validation_valid_from_to_ll);
        fromRow = view.findViewById(R.id.fragment_admin_validation_valid_from_rl);
        fromText = view.findViewById(R.id.fragment_admin_validation_valid_from_tv);
        toRow = view.findViewById(R.id.fragment_admin_validation_valid_to_rl);
        toText = view.findViewById(R.id.fragment_admin_validation_valid_to_tv);
        linkText = view.findViewById(R.id.listview_1line_link_element_link_tv);

        if (presetTitle != null && !presetTitle.isEmpty()) this.linkText.setText(presetTitle);

        validSwitch.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 8));

        // The type picker is wired only when there is more than one type to choose from.
        if (typeLabels.length > 1)
            typeRow.setOnClickListener(new ClickDispatcher2(this, 11));

        actionsLink.setOnClickListener(new ClickDispatcher(this, 19));
        // One calendar, set ten years after now, is shared by both date rows.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, 10);

        fromRow.setOnClickListener(new DatePickerClickListener(this, calendar, 0));
        toRow.setOnClickListener(new DatePickerClickListener(this, calendar, 1));

        // loadDates must run before updateVisibility, because updateVisibility reads the type and
        // the dates that loadDates sets.
        loadDates();

        updateVisibility();
    }

    public void loadDates() {
        fromDate = editor.getBoundary(null, null, "from");
        toDate = editor.getBoundary(null, null, "to");

        if(initialJson != null)
            validityType = editor.scheduleType(initialJson);
        else
            validityType = editor.scheduleType(editor.workingConfig);

        boolean checked = false;
        try {
            checked = (Boolean) editor.forEachMatching(true, null, false, new SelectorFunction(17));
        } catch (Exception e) {
            // an unreadable value leaves the switch off
        }
        validSwitch.setChecked(checked);

        // This is cleared after the switch is set, so loading never leaves the screen marked as
        // changed.
        setHasChanges(false);
    }

    public void updateVisibility() {
        int valueIndex;
        // ONCE shows the single-use switch and FROM_TO shows the date rows, while the weekday and
        // "at" types show neither. Each type sets its own heading on the actions link.
        if (validityType == ScheduleType.ONCE) {
            singleRow.setVisibility(View.VISIBLE);
            fromToLayout.setVisibility(View.GONE);
            setTextSafe(actionsText, getString(R.string.timetable_actions_title));
        } else if (validityType == ScheduleType.FROM_TO) {
            singleRow.setVisibility(View.GONE);
            fromToLayout.setVisibility(View.VISIBLE);
            setTextSafe(actionsText, getString(R.string.timetable_actions_title));
        } else if (validityType == ScheduleType.ON_WEEKDAYS) {
            singleRow.setVisibility(View.GONE);
            fromToLayout.setVisibility(View.GONE);
            setTextSafe(actionsText, getString(R.string.timetable_schedule_actions_title));
        } else if (validityType == ScheduleType.AT_SINGLE || validityType == ScheduleType.AT_WEEKLY) {
            singleRow.setVisibility(View.GONE);
            fromToLayout.setVisibility(View.GONE);
            setTextSafe(actionsText, getString(R.string.timetable_action_title));
        }

        actionsLink.setVisibility(View.VISIBLE);

        // position of the current type in the selectable types
        valueIndex = -1;
        int index = 0;

        while (index < typeValues.length) {
            if (typeValues[index] == validityType) {
                valueIndex = index;
                break;
            }
            index++;
        }

        // typeValues and typeLabels are read at the same index, so they must keep the same length
        // and order.
        setTextSafe(typeLabel, typeLabels[valueIndex]);

        // Date texts are refreshed only for a range, but validateRange recolours the end date for
        // every type.
        if (validityType == ScheduleType.FROM_TO) {
            setTextSafe(fromText, DateFormats.formatDate(fromDate));
            setTextSafe(toText, DateFormats.formatDate(toDate));
        }

        validateRange();
    }

    public void saveState() {
        // Each type writes only its own part: the two range ends, the switch, or the entry list
        // under the at-weekly or at-single key.
        if (validityType == ScheduleType.FROM_TO) {
            editor.setFromTo(fromDate, "from");
            editor.setFromTo(toDate, "to");
        } else if (validityType == ScheduleType.ONCE) {
            editor.setOnce(validSwitch.isChecked());
        } else if (validityType == ScheduleType.AT_WEEKLY) {
            editor.setAtTimes("at-weekly", entries);
        } else if (validityType == ScheduleType.AT_SINGLE) {
            editor.setAtTimes("at-single", entries);
        }

        // Weekday schedules are stored as a slot grid under the source and param keys. Every other
        // type also records the type itself, together with the switch, both dates and the entries.
        if (validityType == ScheduleType.ON_WEEKDAYS) {
            editor.buildSlotGrid(getSourceKey(), getParamKey());
        } else {
            editor.setScheduleType(validityType, validSwitch.isChecked(), fromDate, toDate, entries);
        }
    }

    @Override
    public final void onDestroyView() {
        boolean forConfigChange = false;
        Activity activity = this.activity;

        if (activity != null)
            forConfigChange = activity.isChangingConfigurations();

        // During a configuration change the working copy and dates are kept for the recreated
        // view, and a BleFobButtonFragment keeps them in every case. Otherwise the editor's
        // working copy is reset and both dates are cleared.
        if (!forConfigChange && !(this instanceof BleFobButtonFragment)) {
            editor.resetWorking();
            fromDate = null;
            toDate = null;
        }

        super.onDestroyView();
    }
}
