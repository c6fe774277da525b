package de.brilefen.endlesscalendar.util.calendar;

/**
 * Day arithmetic on (year, month 1..12, day) triples. Everything is counted in epoch days, so
 * daylight saving changes cannot shift a result. Out-of-range months and days roll over like a
 * lenient Calendar.
 */
public class DateMath {

    /** Days since 1970-01-01 of the proleptic Gregorian date. */
    static long epochDay(int year, int month, int day) {
        long y = year + Math.floorDiv(month - 1, 12);
        long m = Math.floorMod(month - 1, 12) + 1;
        // Counts years from March, so the leap day is the last day of the counted year.
        if (m <= 2) y--;
        long era = Math.floorDiv(y, 400L);
        long yoe = y - era * 400;
        long doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + day - 1;
        long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        return era * 146097 + doe - 719468;
    }

    /** Signed whole days from the first date to the second, e.g. day 1 to day 8 gives 7. */
    public static long daysBetween(int y1, int m1, int d1, int y2, int m2, int d2) {
        return epochDay(y2, m2, d2) - epochDay(y1, m1, d1);
    }

    /**
     * Monday to Friday days in [start, end): the start day counts, the end day does not, so
     * workdays plus Saturdays plus Sundays equals daysBetween. An end not after start gives 0.
     */
    public static long countWorkdays(int y1, int m1, int d1, int y2, int m2, int d2) {
        long count = 0;
        for (int i = 0; i < 5; i++) count += countWeekday(i, y1, m1, d1, y2, m2, d2);
        return count;
    }

    /**
     * Days in [start, end) falling on the given weekday, 0 = Monday .. 6 = Sunday.
     */
    public static long countWeekday(int mondayIndex, int y1, int m1, int d1, int y2, int m2, int d2) {
        long start = epochDay(y1, m1, d1);
        long end = epochDay(y2, m2, d2);
        if (end <= start) return 0;
        // 1970-01-01 was a Thursday, Monday-based index 3.
        long first = Math.floorMod(start + 3, 7L);
        long offset = Math.floorMod(mondayIndex - first, 7L);
        long firstMatch = start + offset;
        if (firstMatch >= end) return 0;
        return (end - 1 - firstMatch) / 7 + 1;
    }

    /** Monday-based index 0..6 of the date, 0 = Monday. */
    static int mondayIndex(int year, int month, int day) {
        return (int) Math.floorMod(epochDay(year, month, day) + 3, 7L);
    }
}
