/*
 * Enumerates the five schedule kinds that a schedule can be classified as.
 */
package app.fenbevik.core;

public enum ScheduleType {
  ON_WEEKDAYS,
  FROM_TO,
  ONCE,
  AT_WEEKLY,
  AT_SINGLE
}
