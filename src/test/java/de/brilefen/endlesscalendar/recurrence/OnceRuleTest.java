/*
 * Checks that a one-time rule returns its fixed date and time whatever day the search starts from,
 * and how an end date limits it, including an end on that same day.
 */
package de.brilefen.endlesscalendar.recurrence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import de.brilefen.endlesscalendar.util.date.CalendarDate;

public class OnceRuleTest {

    @Test
    public void nextDateIsAlwaysTheRulesDate() {
        OnceRule rule = new OnceRule(2024, 3, 5, 10, 0);
        CalendarDate expected = new CalendarDate(2024, 3, 5, 10, 0, 0);
        assertEquals(expected, rule.nextDate(null, new CalendarDate(2024, 3, 1), false));
        // Also after it: a one-time entry keeps its single occurrence.
        assertEquals(expected, rule.nextDate(null, new CalendarDate(2024, 4, 1), false));
    }

    @Test
    public void endDateBeforeTheDateGivesNoOccurrence() {
        OnceRule rule = new OnceRule(2024, 3, 5, 10, 0);
        rule.setEndDate(2024, 3, 4);
        // An end date of March 4 lies before the rule's March 5 date, so nothing is left and the
        // result is null.
        assertNull(rule.nextDate(null, new CalendarDate(2024, 3, 1), false));
    }

    @Test
    public void endDayItselfIsInsideTheRange() {
        OnceRule rule = new OnceRule(2024, 3, 5, 10, 0);
        rule.setEndDate(new CalendarDate(2024, 3, 5));
        // The end date has no time, yet the 10:00 occurrence on the same day is still returned, so
        // the whole end day counts as inside the range.
        assertEquals(new CalendarDate(2024, 3, 5, 10, 0, 0), rule.nextDate(null, new CalendarDate(2024, 3, 1), false));
    }
}
