package de.brilefen.endlesscalendar.util.date;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Mutable local date and time in the default time zone, backed by a lenient Gregorian calendar.
 * Months run 1..12, getDayOfWeek follows java.util.Calendar (1 = Sunday .. 7 = Saturday).
 * Constructors with fields and the setters that take a time zero the milliseconds, so dates built
 * from the same fields compare equal.
 */
public class CalendarDate {

    private final GregorianCalendar cal = new GregorianCalendar();

    /** Now. */
    public CalendarDate() {
    }

    /** A copy of other; null gives now. */
    public CalendarDate(CalendarDate other) {
        if (other != null) cal.setTimeInMillis(other.cal.getTimeInMillis());
    }

    /** The instant of date; null gives now. */
    public CalendarDate(Date date) {
        if (date != null) cal.setTime(date);
    }

    /** Midnight (00:00:00.000) of the given day. */
    public CalendarDate(int year, int month, int day) {
        this(year, month, day, 0, 0, 0);
    }

    public CalendarDate(int year, int month, int day, int hour, int minute, int second) {
        setDateTime(year, month, day, hour, minute, second);
    }

    public static int daysInMonth(int year, int month) {
        GregorianCalendar c = new GregorianCalendar(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Compares the full instant, to the millisecond: negative, 0 or positive. A null argument
     * compares equal.
     */
    public int compareDate(CalendarDate other) {
        if (other == null) return 0;
        long a = cal.getTimeInMillis();
        long b = other.cal.getTimeInMillis();
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    public void addDays(int days) {
        cal.add(Calendar.DAY_OF_MONTH, days);
    }

    public void addMonths(int months) {
        cal.add(Calendar.MONTH, months);
    }

    public void addYears(int years) {
        cal.add(Calendar.YEAR, years);
    }

    public void addHours(int hours) {
        cal.add(Calendar.HOUR_OF_DAY, hours);
    }

    public void addMinutes(int minutes) {
        cal.add(Calendar.MINUTE, minutes);
    }

    public void addSeconds(int seconds) {
        cal.add(Calendar.SECOND, seconds);
    }

    public void addMillis(int millis) {
        cal.add(Calendar.MILLISECOND, millis);
    }

    public int getYear() {
        return cal.get(Calendar.YEAR);
    }

    /** 1 = January. */
    public int getMonth() {
        return cal.get(Calendar.MONTH) + 1;
    }

    public int getDayOfMonth() {
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /** 1 = Sunday, 2 = Monday .. 7 = Saturday. */
    public int getDayOfWeek() {
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    public int getHour() {
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return cal.get(Calendar.MINUTE);
    }

    public int getSecond() {
        return cal.get(Calendar.SECOND);
    }

    public int getMillisecond() {
        return cal.get(Calendar.MILLISECOND);
    }

    /** Milliseconds since midnight, from the wall-clock fields. */
    public long getTimeOfDay() {
        return ((getHour() * 60L + getMinute()) * 60L + getSecond()) * 1000L + getMillisecond();
    }

    /** Keeps the date; the milliseconds become 0. */
    public void setTimeOfDay(int hour, int minute, int second) {
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);
        cal.getTimeInMillis();
    }

    /** Sets every field; the milliseconds become 0. */
    public void setDateTime(int year, int month, int day, int hour, int minute, int second) {
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, second);
        cal.getTimeInMillis();
    }

    /** Sets the day and keeps the time of day. */
    public void setDateOnly(int year, int month, int day) {
        cal.set(year, month - 1, day);
        cal.getTimeInMillis();
    }

    public void setDate(Date date) {
        cal.setTime(date);
    }

    public Date toDate() {
        return cal.getTime();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDate && ((CalendarDate) o).cal.getTimeInMillis() == cal.getTimeInMillis();
    }

    @Override
    public int hashCode() {
        long t = cal.getTimeInMillis();
        return (int) (t ^ (t >>> 32));
    }

    /** For example "2024-03-05 09:07". */
    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%04d-%02d-%02d %02d:%02d", getYear(), getMonth(), getDayOfMonth(), getHour(), getMinute());
    }
}
