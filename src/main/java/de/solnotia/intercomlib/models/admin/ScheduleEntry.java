/*
 * A Date subclass holding one schedule time in milliseconds, together with its schedule type and
 * an enabled flag, shown in adapter lists through DeviceItem. getHeader formats single schedules
 * through DateFormats and weekly ones as a weekday name plus hour and minute in the device's 12-
 * or 24-hour style. equals first settles the case through the enabled flags. It then compares
 * weekly entries by weekday, hour and minute only, and leaves every other entry to Date's
 * timestamp comparison.
 */
package de.solnotia.intercomlib.models.admin;

import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;

import app.util.DateFormats;

import app.adapter.DeviceItem;

import app.fenbevik.core.ScheduleType;

import de.solnotia.intercomlib.app.IntercomApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.base.AbstractDateTime;

public class ScheduleEntry extends Date implements DeviceItem {

  /**
   * Read once when the class is loaded, so IntercomApp.appContext must be set by then, and a later
   * change to the clock setting is not seen until the process restarts.
   */
  public static final boolean use24HourFormat =
      DateFormat.is24HourFormat(IntercomApp.appContext);
  public ScheduleType type;
  public boolean enabled;

  public ScheduleEntry(long s) {
    super(s);
  }

  public ScheduleEntry(long s, ScheduleType type) {
    super(s);
    this.type = type;
  }

  /**
   * Clones each entry so that editing a copy's time leaves the original unchanged; a null list
   * gives null, and any element that is not a ScheduleEntry throws ClassCastException.
   */
  public static ArrayList copyList(ArrayList list) {
    if (list != null) {
      final ArrayList newList = new ArrayList();
      for (ScheduleEntry entry : (ArrayList<ScheduleEntry>) list) {
        ScheduleEntry newEntry = (ScheduleEntry) entry.clone();
        newEntry.type = entry.type;
        newList.add(newEntry);
      }
      return newList;
    }
    return null;
  }

  @Override
  public List getItems() {
    return null;
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  public boolean isSelected() {
    return true;
  }

  @Override
  public String getHeader() {
    if (type == ScheduleType.AT_SINGLE) {
      return DateFormats.formatSingle(this);
    }
    StringBuilder builder = new StringBuilder();
    // The calendar is set from the instant and then moved to the default zone, so the fields read
    // below are local time; with the zone at UTC+2, an instant at 06:30 UTC reads hour 8.
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    calendar.setTime(this);
    calendar.setTimeZone(TimeZone.getDefault());
    // The weekday name comes from the default zone and locale, for example "Monday".
    builder.append(new SimpleDateFormat("EEEE", Locale.getDefault()).format(this));
    builder.append(" - ");
    final boolean is24Hour = use24HourFormat;
    final Locale locale = Locale.getDefault();
    if (is24Hour) {
      builder.append(String.format(locale, "%02d", calendar.get(Calendar.HOUR_OF_DAY)));
    } else {
      // the 12-hour clock shows 12 instead of 0
      final int hour = calendar.get(Calendar.HOUR);
      builder.append(String.format(locale, "%02d", hour == 0 ? 12 : hour));
    }
    builder.append(":");
    builder.append(String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.MINUTE)));
    // For 00:20 local time this yields "Monday - 12:20 a.m." on a 12-hour device and "Monday -
    // 00:20" on a 24-hour one.
    if (!is24Hour) {
      builder.append(calendar.get(Calendar.AM_PM) == Calendar.AM ? " a.m." : " p.m.");
    }
    return builder.toString();
  }

  @Override
  public String getLink() {
    return null;
  }

  @Override
  public String getSubtitle() {
    return null;
  }

  @Override
  public Drawable getIcon() {
    return null;
  }

  @Override
  public int getType() {
    return 0;
  }

  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public Drawable getBadge() {
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ScheduleEntry)) {
      return false;
    }
    ScheduleEntry entry = (ScheduleEntry) o;
    // entries flagged on both sides are equal regardless of date
    if (enabled && entry.enabled) {
      return true;
    }
    // Exactly one side is flagged, so the entries are unequal whatever their times.
    if (enabled != entry.enabled) {
      return false;
    }
    // Only this entry's type selects the weekly comparison; the other entry must then also be
    // weekly, and the date, week and seconds are ignored.
    if (type == ScheduleType.AT_WEEKLY) {
      final AbstractDateTime thisDate = DateFormats.toDateTime(this);
      final AbstractDateTime thatDate = DateFormats.toDateTime(entry);
      return type == entry.type && thisDate.getDayOfWeek() == thatDate.getDayOfWeek()
          && thisDate.getMinuteOfHour() == thatDate.getMinuteOfHour()
          && thisDate.getHourOfDay() == thatDate.getHourOfDay();
    }
    // Date.equals compares getTime(), so single entries are equal only when their millisecond
    // values match.
    return super.equals(o);
  }

}
