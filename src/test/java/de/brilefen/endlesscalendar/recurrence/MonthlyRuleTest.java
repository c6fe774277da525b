/*
 * Exercises the monthly rule's modes (fixed day of month, nth weekday and last day) together with
 * the active-month mask, excluded dates and the end date, each time asking for the next occurrence
 * at 10:00 from a given day.
 */
package de.brilefen.endlesscalendar.recurrence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import de.brilefen.endlesscalendar.util.date.CalendarDate;

public class MonthlyRuleTest {

    private static MonthlyRule at10() {
        MonthlyRule rule = new MonthlyRule();
        rule.setTime(10, 0);
        return rule;
    }

    private static MonthlyRule on15th() {
        MonthlyRule rule = at10();
        rule.setModeDayOfMonth();
        rule.setDayOfMonth(15);
        return rule;
    }

    @Test
    public void dayOfMonthAlreadyPassedGoesToNextMonth() {
        // March 15 lies before the March 20 search start, so the answer is the 15th of April.
        assertEquals(new CalendarDate(2024, 4, 15, 10, 0, 0), on15th().nextDate(null, new CalendarDate(2024, 3, 20), false));
    }

    @Test
    public void nthWeekday() {
        MonthlyRule rule = at10();
        rule.setModeWeekday();
        rule.setOrdinal(1); // second
        rule.setWeekday(1); // Tuesday
        // With ordinal 1 as second and weekday 1 as Tuesday, the Tuesdays of March 2024 are the
        // 5th and the 12th, giving March 12.
        assertEquals(new CalendarDate(2024, 3, 12, 10, 0, 0), rule.nextDate(null, new CalendarDate(2024, 3, 1), false));
    }

    @Test
    public void lastWeekday() {
        MonthlyRule rule = at10();
        rule.setModeWeekday();
        rule.setOrdinal(3); // last
        rule.setWeekday(4); // Friday
        // The Fridays of March 2024 fall on 1, 8, 15, 22 and 29, so ordinal 3 (last) gives the
        // 29th.
        assertEquals(new CalendarDate(2024, 3, 29, 10, 0, 0), rule.nextDate(null, new CalendarDate(2024, 3, 1), false));
    }

    @Test
    public void lastDayOfMonth() {
        MonthlyRule rule = at10();
        rule.setModeLastDay();
        // 2024 is a leap year, so the last day of February is the 29th.
        assertEquals(new CalendarDate(2024, 2, 29, 10, 0, 0), rule.nextDate(null, new CalendarDate(2024, 2, 1), false));
    }

    @Test
    public void onlyActiveMonths() {
        MonthlyRule rule = on15th();
        // Month indexes start at 0 here, so only index 5 (June) stays active, and March, April and
        // May are passed over.
        for (int m = 0; m < 12; m++) rule.setMonthActive(m, m == 5);
        assertEquals(new CalendarDate(2024, 6, 15, 10, 0, 0), rule.nextDate(null, new CalendarDate(2024, 3, 1), false));
    }

    @Test
    public void excludedDayIsSkipped() {
        MonthlyRule rule = on15th();
        rule.excludedDates.add(new CalendarDate(2024, 4, 15));
        assertEquals(new CalendarDate(2024, 5, 15, 10, 0, 0), rule.nextDate(null, new CalendarDate(2024, 3, 20), false));
    }

    @Test
    public void nothingAfterTheEndDate() {
        MonthlyRule rule = on15th();
        rule.setEndDate(2024, 4, 10);
        // The first 15th after March 20 is April 15, which lies past the April 10 end, so no
        // occurrence remains.
        assertNull(rule.nextDate(null, new CalendarDate(2024, 3, 20), false));
    }
}
