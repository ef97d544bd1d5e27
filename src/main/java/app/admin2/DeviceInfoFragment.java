package app.admin2;

import app.fenbevik.core.ScheduleType;
import app.fenbevik.core.TimetableEditor;

/**
 * Base of the admin screens that edit one output of a timetable. The opener hands over the
 * editor, the output's event ({@code title}) and parameter ({@code subtitle}), the name to show,
 * and whom to tell when the screen closes.
 */
public abstract class DeviceInfoFragment extends AdminBaseFragment {

    /** Timetable being edited. */
    public TimetableEditor editor;
    /** Told to reload once the edits are committed. */
    public Refreshable2 refreshable;
    /** Event of the output being edited (for example "relay", "sip", "http"), or null. */
    public String title;
    /** Parameter of that output (relay number, favourite id), or null. */
    public String subtitle;
    /** Display name of the item whose timetable is shown. */
    public String name;
    /** Set when the screen edits a timetable that is not saved to the device on its own. */
    public boolean localMode;
    /** Kind of schedule the editor is switched to when the screen opens; a grid is a weekly one. */
    public ScheduleType scheduleType = ScheduleType.ON_WEEKDAYS;
}
