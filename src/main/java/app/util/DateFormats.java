/*
 * Holds the shared date formats and static helpers that turn device, cloud and schedule times into
 * Date values, milliseconds and locale text. The three yyyy-MM-dd fields are one shared instance,
 * so parse locks it. weeklyTimeToMillis shifts a week-seconds value by TimetableEditor.tzOffset
 * and passes it through TimetableEditor.wrapWeekSeconds before splitting it into weekday and time
 * of day.
 */
package app.util;

import app.fenbevik.core.TimetableEditor;
import de.solnotia.intercomlib.models.admin.ScheduleEntry;

import org.joda.time.base.AbstractDateTime;
import org.joda.time.DateTime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats shared by the app: the device's and the cloud's date values ("yyyy-MM-dd"), file
 * names of saved recordings, and the conversion of the device's weekly schedule times.
 */
public final class DateFormats {

    /** Dates as the device and the cloud send them, e.g. "2024-03-01". */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /** See {@link #dateFormat}. */
    public static final SimpleDateFormat DEFAULT_FORMAT = dateFormat;
    /** See {@link #dateFormat}. */
    public static final SimpleDateFormat format = dateFormat;
    /** Time stamps in names of saved files, e.g. "2024.03.01_17.05.42". */
    public static final SimpleDateFormat FILE_NAME_FORMAT = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss", Locale.US);

    private DateFormats() {
    }

    /** Parses a device or cloud date ("yyyy-MM-dd"); null when the text is no such date. */
    public static Date parse(String value) {
        if (value == null) {
            return null;
        }
        // SimpleDateFormat keeps parse state in the instance, and all three aliases point to this
        // one object, so callers are serialized on it.
        synchronized (dateFormat) {
            try {
                // Trimming lets " 2024-03-01 " parse; text that fails yields null rather than an
                // exception.
                return dateFormat.parse(value.trim());
            } catch (ParseException e) {
                return null;
            }
        }
    }

    /**
     * A weekly schedule time (seconds since Sunday 00:00 in the device's count, which
     * TimetableEditor.toWeekSeconds writes) as epoch milliseconds of that weekday and time of day
     * in the current week, so the date shows the schedule's weekday and time and the upload turns
     * it back into the same seconds.
     */
    public static long weeklyTimeToMillis(long weekSeconds) {
        int local = TimetableEditor.wrapWeekSeconds((int) weekSeconds + TimetableEditor.tzOffset);
        Calendar calendar = Calendar.getInstance();
        // Calendar.SUNDAY is 1, so local 90061 gives day 1, which is MONDAY. The hour is 3661 /
        // 3600 = 1, the minute 61 / 60 = 1 and the second 1, giving Monday 01:01:01 in the week
        // the calendar holds now.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY + local / 86400);
        calendar.set(Calendar.HOUR_OF_DAY, local % 86400 / 3600);
        calendar.set(Calendar.MINUTE, local % 3600 / 60);
        calendar.set(Calendar.SECOND, local % 60);
        // Cleared so the same weekly time always gives the same milliseconds.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** A one-off schedule time with date and time of day in the user's locale. */
    public static String formatSingle(ScheduleEntry entry) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(entry);
    }

    /** The schedule time as a date-time, to compare weekday, hour and minute. */
    public static AbstractDateTime toDateTime(ScheduleEntry entry) {
        return new DateTime(entry.getTime());
    }

    /** A date in the user's locale, e.g. for the first and last day of a validity; null stays null. */
    public static String formatDate(Date date) {
        if (date == null) {
            return null;
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }
}
