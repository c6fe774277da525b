/*
 * Checks DateMath's signed day differences and half-open weekday counts, and DateUtils'
 * Monday-based weekday and date validity.
 */
package de.brilefen.endlesscalendar.util.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;

public class DateMathTest {

    @Test
    public void daysBetweenIsSignedAcrossYearAndLeapDay() {
        // 2024-02-28 to 2024-03-01 passes the leap day, giving 2; all of 2024 is 366 days; an end
        // before the start gives a negative count.
        assertEquals(1, DateMath.daysBetween(2023, 12, 31, 2024, 1, 1));
        assertEquals(2, DateMath.daysBetween(2024, 2, 28, 2024, 3, 1));
        assertEquals(366, DateMath.daysBetween(2024, 1, 1, 2025, 1, 1));
        assertEquals(-7, DateMath.daysBetween(2024, 3, 8, 2024, 3, 1));
    }

    @Test
    public void daysBetweenIgnoresDaylightSaving() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // Berlin changes its clocks on 2024-03-31 and 2024-10-27, making those days 23 and 25
            // hours long; each span must still count as one day.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            assertEquals(1, DateMath.daysBetween(2024, 3, 30, 2024, 3, 31));
            assertEquals(1, DateMath.daysBetween(2024, 10, 27, 2024, 10, 28));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void weekdayCountsAreHalfOpenAndAddUpToDays() {
        // Monday 2024-03-25 up to Monday 2024-04-08: two full weeks.
        assertEquals(10, DateMath.countWorkdays(2024, 3, 25, 2024, 4, 8));
        // countWeekday takes a 0-based index from Monday, so 5 is Saturday: the Saturdays in
        // [03-25, 04-08) are 03-30 and 04-06.
        assertEquals(2, DateMath.countWeekday(5, 2024, 3, 25, 2024, 4, 8));
        // Saturday 2024-03-30 up to Sunday 2024-04-07: the end day does not count.
        assertEquals(1, DateMath.countWeekday(6, 2024, 3, 30, 2024, 4, 7));
        long work = DateMath.countWorkdays(2024, 2, 3, 2024, 5, 17);
        long sat = DateMath.countWeekday(5, 2024, 2, 3, 2024, 5, 17);
        long sun = DateMath.countWeekday(6, 2024, 2, 3, 2024, 5, 17);
        // Weekdays plus Saturdays (5) plus Sundays (6) must equal all days, here for a span with
        // partial weeks at both ends.
        assertEquals(DateMath.daysBetween(2024, 2, 3, 2024, 5, 17), work + sat + sun);
    }

    @Test
    public void weekdayCountsAreZeroWhenEndIsNotAfterStart() {
        assertEquals(0, DateMath.countWorkdays(2024, 3, 25, 2024, 3, 25));
        assertEquals(0, DateMath.countWeekday(0, 2024, 4, 1, 2024, 3, 1));
    }

    @Test
    public void mondayBasedWeekdayRunsFromMondayToSunday() {
        // Unlike countWeekday's 0-based index, this numbering runs from 1 for Monday to 7 for
        // Sunday.
        assertEquals(1, DateUtils.getMondayBasedWeekday(2024, 3, 25));
        assertEquals(6, DateUtils.getMondayBasedWeekday(2024, 3, 30));
        assertEquals(7, DateUtils.getMondayBasedWeekday(2024, 3, 31));
    }

    @Test
    public void validDatesRespectMonthLength() {
        assertTrue(DateUtils.isValidDate(2024, 2, 29));
        assertFalse(DateUtils.isValidDate(2023, 2, 29));
        assertFalse(DateUtils.isValidDate(2024, 13, 1));
        assertFalse(DateUtils.isValidDate(2024, 4, 0));
    }
}
