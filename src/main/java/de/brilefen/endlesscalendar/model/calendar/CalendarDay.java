package de.brilefen.endlesscalendar.model.calendar;

import android.content.Context;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.day.CalendarEntry;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.recurrence.WeeklyRule;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.settings.PickerOptions;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.util.calendar.DateMath;
import de.brilefen.endlesscalendar.util.date.CalendarDate;

import java.text.DateFormat;

/**
 * One list row for a day: a person or custom date (holiday), a public holiday (reminder) or a rule
 * of a schedule (schedule with rule index ruleIndex). Month runs 1..12; a year of 0 means no fixed
 * year.
 */
public class CalendarDay implements Comparable<CalendarDay> {
    public int day;
    public int month;
    public int year = 0;
    public String title;
    /** An Event or a RangeEvent. */
    public Event holiday = null;
    public CalendarEntry reminder = null;
    public Schedule schedule = null;
    /** Index of the rule in schedule.rules. */
    public int ruleIndex = 0;
    public boolean sortByName = false;

    public CalendarDay(int day, int month, String title) {
        this.day = day;
        this.month = month;
        this.title = title == null ? "" : title;
    }

    public CalendarDay(int day, int month, String title, Event e) {
        this(day, month, title);
        this.holiday = e;
    }

    public CalendarDay(int day, int month, int year, String title, Event e) {
        this(day, month, title, e);
        this.year = year;
    }

    public CalendarDay(int day, int month, String title, CalendarEntry ce) {
        this(day, month, title);
        this.reminder = ce;
    }

    public CalendarDay(int day, int month, int year, String title, Schedule s, int ruleIndex) {
        this(day, month, title, s, ruleIndex);
        this.year = year;
    }

    public CalendarDay(int day, int month, String title, Schedule s, int ruleIndex) {
        this(day, month, title);
        this.schedule = s;
        this.ruleIndex = ruleIndex;
    }

    /**
     * Signed days from today to this day in the given year; negative means past. With deathDay,
     * an Event holder with a death date is counted to its death month and day.
     */
    public long daysUntil(int year, boolean deathDay) {
        int m = month;
        int d = day;
        if (deathDay && holiday != null && holiday.deathYear > 0) {
            m = holiday.deathMonth;
            d = holiday.deathDay;
        }
        CalendarDate today = new CalendarDate();
        return DateMath.daysBetween(today.getYear(), today.getMonth(), today.getDayOfMonth(), year, m, d);
    }

    /** "today", "tomorrow", "yesterday", "after tomorrow", "in n days" or "n days ago". */
    public String describeRelativeDay(int year, Context context) {
        long n = daysUntil(year, false);
        if (n == 0) return context.getString(R.string.today);
        if (n == 1) return context.getString(R.string.tomorrow);
        if (n == -1) return context.getString(R.string.yesterday);
        if (n == 2) return context.getString(R.string.after_tomorrow);
        if (n > 0) return context.getString(R.string.future_days).replace("%", "" + n);
        return context.getString(R.string.past_days).replace("%", "" + (-n));
    }

    public String getLabel(int year, boolean deathDay) {
        return holiday != null ? holiday.formatTitle(year, deathDay) : title;
    }

    /** Day and month only: "3/5" in slash locales, else "5.3.". */
    public String formatShortDate(int year, Context context) {
        return LocaleUtils.usesSlashDateFormat(context) ? month + "/" + day : day + "." + month + ".";
    }

    /** Short numeric date with year, in the default locale. */
    public String formatDate(int year) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(new CalendarDate(year, month, day).toDate());
    }

    public String formatLongDate(int year) {
        return DateFormat.getDateInstance(DateFormat.LONG).format(new CalendarDate(year, month, day).toDate());
    }

    public String getWeekdayName(int year, Context context) {
        return PickerOptions.weekdayNames(context)[weekdayIndex(year)];
    }

    public String getWeekdayShortName(int year, Context context) {
        int[] ids = {R.string.mon, R.string.tue, R.string.wed, R.string.thu, R.string.fri, R.string.sat, R.string.sun};
        return context.getString(ids[weekdayIndex(year)]);
    }

    private int weekdayIndex(int year) {
        return WeeklyRule.toMondayIndex(new CalendarDate(year, month, day).getDayOfWeek());
    }

    /** By title when sortByName is set, else by year, month, day, then title. */
    @Override
    public int compareTo(CalendarDay other) {
        if (sortByName) return title.compareTo(other.title);
        if (year != other.year) return year < other.year ? -1 : 1;
        if (month != other.month) return month < other.month ? -1 : 1;
        if (day != other.day) return day < other.day ? -1 : 1;
        return title.compareTo(other.title);
    }
}
