package de.brilefen.endlesscalendar.util.calendar;

import de.brilefen.endlesscalendar.util.date.CalendarDate;

public class DateUtils {

    /** True for month 1..12 and a day that exists in that month. */
    public static boolean isValidDate(int year, int month, int day) {
        return month >= 1 && month <= 12 && day >= 1 && day <= CalendarDate.daysInMonth(year, month);
    }

    /** 1 = Monday .. 7 = Sunday. */
    public static int getMondayBasedWeekday(int year, int month, int day) {
        return DateMath.mondayIndex(year, month, day) + 1;
    }
}
