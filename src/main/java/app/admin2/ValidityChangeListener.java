/*
 * A pair of callbacks through which the basics and schedule screens hand their edited timetable
 * values back to the screen that opened them.
 */
package app.admin2;

import app.fenbevik.core.ScheduleType;
import app.fenbevik.core.TimetableEditor;

import java.util.Date;

/**
 * Receives the values edited on the basics and schedule screens.
 */
public interface ValidityChangeListener {

    public void onBasicsSaved(TimetableEditor editor, String title, String startEvent, String endEvent);

    public void onScheduleSaved(TimetableEditor editor, ScheduleType type, String startEvent, String endEvent, Date fromDate,
                                Date toDate, boolean isValid);

}
