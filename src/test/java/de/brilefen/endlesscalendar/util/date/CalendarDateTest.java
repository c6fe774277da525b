/*
 * Tests CalendarDate's day, month and year arithmetic, lenient construction, leap rules, weekday
 * numbering, comparison and time-of-day setting. The default time zone is switched to
 * Europe/Berlin before each test and restored after, so the daylight-saving change of 2024-03-31
 * falls on a known day.
 */
package de.brilefen.endlesscalendar.util.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CalendarDateTest {
    private TimeZone saved;

    @Before
    public void berlin() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    static void assertDay(int y, int m, int d, CalendarDate c) {
        // Compares the date as one y-m-d string so that a failure shows all three parts; months
        // are 1-based.
        assertEquals(y + "-" + m + "-" + d, c.getYear() + "-" + c.getMonth() + "-" + c.getDayOfMonth());
    }

    @Test
    public void addDaysRollsOverMonthAndYearEnds() {
        CalendarDate c = new CalendarDate(2023, 12, 31);
        c.addDays(1);
        assertDay(2024, 1, 1, c);
        c = new CalendarDate(2024, 3, 1);
        c.addDays(-1);
        assertDay(2024, 2, 29, c);
    }

    @Test
    public void addDaysKeepsWallClockAcrossDaylightSaving() {
        CalendarDate c = new CalendarDate(2024, 3, 30, 12, 0, 0);
        long before = c.toDate().getTime();
        c.addDays(1);
        assertDay(2024, 3, 31, c);
        assertEquals(12, c.getHour());
        // Berlin skips an hour on 2024-03-31, so keeping 12:00 means only 23 hours of milliseconds
        // pass.
        assertEquals(23L * 3600000L, c.toDate().getTime() - before);
    }

    @Test
    public void addMonthsClampsToMonthEnd() {
        CalendarDate c = new CalendarDate(2024, 1, 31);
        // January 31 plus one month clamps to the last day of February: 29 in 2024, 28 in 2023.
        c.addMonths(1);
        assertDay(2024, 2, 29, c);
        c = new CalendarDate(2023, 1, 31);
        c.addMonths(1);
        assertDay(2023, 2, 28, c);
    }

    @Test
    public void addYearsFromLeapDay() {
        CalendarDate c = new CalendarDate(2024, 2, 29);
        c.addYears(1);
        assertDay(2025, 2, 28, c);
        c = new CalendarDate(2024, 2, 29);
        c.addYears(4);
        assertDay(2028, 2, 29, c);
    }

    @Test
    public void fieldsOutOfRangeRollOver() {
        // Unlike addMonths, the constructor rolls over: February 29, 2023 becomes March 1, and
        // month 13 becomes January of the next year.
        assertDay(2023, 3, 1, new CalendarDate(2023, 2, 29));
        assertDay(2025, 1, 1, new CalendarDate(2024, 13, 1));
    }

    @Test
    public void daysInMonthFollowsGregorianLeapRule() {
        assertEquals(29, CalendarDate.daysInMonth(2024, 2));
        assertEquals(28, CalendarDate.daysInMonth(2023, 2));
        // 1900 is divisible by 100 but not by 400, so it is not a leap year; 2000 is divisible by
        // 400, so it is.
        assertEquals(28, CalendarDate.daysInMonth(1900, 2));
        assertEquals(29, CalendarDate.daysInMonth(2000, 2));
        assertEquals(31, CalendarDate.daysInMonth(2024, 12));
    }

    @Test
    public void dayOfWeekUsesCalendarNumbering() {
        // Sunday is 1 and Saturday 7, as in java.util.Calendar, unlike DateUtils' Monday-based
        // numbering.
        assertEquals(1, new CalendarDate(2024, 3, 24).getDayOfWeek()); // Sunday
        assertEquals(2, new CalendarDate(2024, 3, 25).getDayOfWeek()); // Monday
        assertEquals(7, new CalendarDate(2024, 3, 30).getDayOfWeek()); // Saturday
    }

    @Test
    public void compareDateUsesFullInstantAndNullIsEqual() {
        CalendarDate a = new CalendarDate(2024, 3, 5, 9, 7, 0);
        CalendarDate b = new CalendarDate(2024, 3, 5, 9, 7, 0);
        assertEquals(0, a.compareDate(b));
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // A one-millisecond difference already orders the two, so compareDate looks at
        // milliseconds.
        b.addMillis(1);
        assertTrue(a.compareDate(b) < 0);
        assertTrue(b.compareDate(a) > 0);
        // A null argument compares as equal rather than throwing.
        assertEquals(0, a.compareDate(null));
    }

    @Test
    public void setTimeOfDayKeepsDateAndZeroesMillis() {
        CalendarDate now = new CalendarDate();
        // The shifted clock time usually carries milliseconds, which setTimeOfDay is expected to
        // clear.
        now.addMillis(123);
        CalendarDate c = new CalendarDate(now);
        c.setTimeOfDay(10, 30, 0);
        assertDay(now.getYear(), now.getMonth(), now.getDayOfMonth(), c);
        assertEquals(0, c.getMillisecond());
        assertEquals(0, c.compareDate(new CalendarDate(now.getYear(), now.getMonth(), now.getDayOfMonth(), 10, 30, 0)));
    }
}
