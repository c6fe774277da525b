/*
 * Tests the weekly rule, which fires at 08:00 on its active weekdays (indexed from Monday as 0)
 * and skips weeks by an interval counted from the start week. With no active day, or once past the
 * end date, it gives null.
 */
package de.brilefen.endlesscalendar.recurrence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import de.brilefen.endlesscalendar.util.date.CalendarDate;

public class WeeklyRuleTest {

    private static WeeklyRule rule(int interval, int... mondayIndexes) {
        WeeklyRule rule = new WeeklyRule();
        rule.setTime(8, 0);
        rule.setWeekInterval(interval);
        // Each index given marks that weekday active; days left out stay inactive.
        for (int d : mondayIndexes) rule.setDayActive(d, true);
        return rule;
    }

    @Test
    public void nextActiveWeekday() {
        WeeklyRule r = rule(1, 0, 3); // Monday, Thursday
        // From Wednesday 2024-03-20 to Thursday, then on to Monday.
        assertEquals(new CalendarDate(2024, 3, 21, 8, 0, 0), r.nextDate(null, new CalendarDate(2024, 3, 20), false));
        // Asking from the Thursday occurrence itself moves past it to the next active day, Monday
        // the 25th.
        assertEquals(new CalendarDate(2024, 3, 25, 8, 0, 0), r.nextDate(null, new CalendarDate(2024, 3, 21, 8, 0, 0), false));
    }

    @Test
    public void intervalSkipsWeeksCountedFromTheStartWeek() {
        WeeklyRule r = rule(2, 0); // every other Monday from 2024-03-04
        r.setStartDate(2024, 3, 4);
        // March 4 is the Monday of the start week; with interval 2, March 11 falls in a skipped
        // week, so the search from March 12 lands on the 18th.
        assertEquals(new CalendarDate(2024, 3, 18, 8, 0, 0), r.nextDate(null, new CalendarDate(2024, 3, 12), false));
        // Two weeks after March 18 is April 1.
        assertEquals(new CalendarDate(2024, 4, 1, 8, 0, 0), r.nextDate(null, new CalendarDate(2024, 3, 18, 8, 0, 0), false));
    }

    @Test
    public void noActiveWeekdayGivesNoOccurrence() {
        assertNull(rule(1).nextDate(null, new CalendarDate(2024, 3, 20), false));
    }

    @Test
    public void nothingAfterTheEndDate() {
        WeeklyRule r = rule(1, 0);
        r.setEndDate(2024, 3, 20);
        // The only Monday after March 19 is March 25, which lies past the March 20 end.
        assertNull(r.nextDate(null, new CalendarDate(2024, 3, 19), false));
    }
}
