/*
 * Seven flags, Sunday first; a new object runs on no day, since Java booleans start false, and
 * everyDay sets all seven.
 */
package app.device;

/**
 * The days of the week on which a cloud recording schedule runs.
 */
public final class Weekdays {
    public boolean sunday;
    public boolean monday;
    public boolean tuesday;
    public boolean wednesday;
    public boolean thursday;
    public boolean friday;
    public boolean saturday;

    /**
     * A schedule that runs on all seven days.
     */
    public static Weekdays everyDay() {
        // Returns a fresh object on each call, so changing one does not change another.
        Weekdays days = new Weekdays();
        days.sunday = true;
        days.monday = true;
        days.tuesday = true;
        days.wednesday = true;
        days.thursday = true;
        days.friday = true;
        days.saturday = true;
        return days;
    }
}
