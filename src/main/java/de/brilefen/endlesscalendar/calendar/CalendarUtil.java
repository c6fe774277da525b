/*
 * Static helpers that convert dates between CalendarConverter's two calendars by passing one
 * side's day number to the other side's inverse.
 */
package de.brilefen.endlesscalendar.calendar;

public class CalendarUtil {

    /**
     * Converts 1 December of the given solar year and returns the lunisolar year that day falls
     * in.
     */
    public static int persianYearOf(int gregorianYear) {
        final CalendarConverter converter = new CalendarConverter();
        HebrewDate date = new HebrewDate(1,12,gregorianYear);
        date = gregorianToPersian(date, converter);
        return date.getYear();
    }
    public static HebrewDate gregorianToPersian(HebrewDate date, CalendarConverter converter) {
        return converter.fromPersianDays(converter.toGregorianDays(date));
    }
    public static HebrewDate persianToGregorian(HebrewDate date, CalendarConverter converter) {
        return converter.fromGregorianDays(converter.toPersianDays(date));
    }

}
