/*
 * Categories that DayListBuilder gives days and entries; each new DayInfo starts as normal until a
 * pass claims the day.
 */
package de.brilefen.endlesscalendar.day;

public enum DayType
{
    normal, weekday, holiday, event, birthday, customdate, schedule, onceAYear
}
