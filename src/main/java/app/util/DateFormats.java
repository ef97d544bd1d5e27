package app.util;

import de.solnotia.intercomlib.models.admin.ScheduleEntry;

import org.joda.time.base.AbstractDateTime;
import org.joda.time.DateTime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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

    /**
     * Weekly schedule times count seconds from Sunday 00:00 UTC. They are placed in the first
     * week of the epoch: 1970-01-04 00:00 UTC was a Sunday, 3 days after the epoch.
     */
    public static final long FIRST_SUNDAY_SECONDS = 3L * 86400L;

    private DateFormats() {
    }

    /** Parses a device or cloud date ("yyyy-MM-dd"); null when the text is no such date. */
    public static Date parse(String value) {
        if (value == null) {
            return null;
        }
        synchronized (dateFormat) {
            try {
                return dateFormat.parse(value.trim());
            } catch (ParseException e) {
                return null;
            }
        }
    }

    /**
     * A weekly schedule time (seconds since Sunday 00:00 UTC) as epoch milliseconds in the first
     * week of 1970, so the weekday and time of day of the date are those of the schedule.
     */
    public static long weeklyTimeToMillis(long weekSeconds) {
        return (FIRST_SUNDAY_SECONDS + weekSeconds) * 1000L;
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
