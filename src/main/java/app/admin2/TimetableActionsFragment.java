package app.admin2;

import app.fenbevik.core.ScheduleType;
import app.fenbevik.core.TimetableEditor;

import java.util.Date;

import com.fenbevik.fenbevik.R;

/**
 * Fragment for a timetable's actions. The title is {@code items} when set,
 * otherwise the default timetable actions title.
 */
public class TimetableActionsFragment extends AdminBaseFragment {

    public Refreshable2 changeListener;
    public TimetableEditor editor;
    public String title;
    public String detail;
    public String   items;
    public String subtitle;
    public ScheduleType scheduleType;
    /** Validity of a range schedule, and whether a one-time schedule is still valid. */
    public Date start;
    public Date end;
    public boolean oneTime;

    /**
     * An empty string counts as unset, so the default title is shown.
     */
    @Override
    public String getTitleText() {
        String custom = items;
        if (custom != null && custom.length() > 0) return items;
        return getString(R.string.timetable_actions_title);
    }

    /**
     * Only stores the value; it updates no view.
     */
    @Override
    public final void applyTitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
