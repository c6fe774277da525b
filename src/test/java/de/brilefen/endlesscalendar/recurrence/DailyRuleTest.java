/*
 * Checks how a daily rule with a day step finds its next occurrence after a given date: steps are
 * counted from the start date, the result never falls before the start, excluded days are skipped,
 * the end date stops the rule, and a rule without a start date still finds an occurrence.
 */
package de.brilefen.endlesscalendar.recurrence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import de.brilefen.endlesscalendar.util.date.CalendarDate;

public class DailyRuleTest {

    /** Every third day from 2024-03-01 at 09:00: 1, 4, 7, 10, 13 ... */
    private static DailyRule everyThirdDay() {
        DailyRule rule = new DailyRule();
        rule.setDayStep(3);
        rule.setTime(9, 0);
        rule.setStartDate(2024, 3, 1);
        return rule;
    }

    @Test
    public void stepsFromTheStartDate() {
        // From March 8 the steps since the start are 1, 4, 7 and 10, so the first one not before
        // the 8th is March 10 at the rule's 09:00.
        assertEquals(new CalendarDate(2024, 3, 10, 9, 0, 0), everyThirdDay().nextDate(null, new CalendarDate(2024, 3, 8), false));
    }

    @Test
    public void nextAfterAnOccurrenceIsTheFollowingStep() {
        // Asking from an occurrence itself (March 10 at 09:00) must return the following step,
        // March 13, not the same instant again.
        assertEquals(new CalendarDate(2024, 3, 13, 9, 0, 0), everyThirdDay().nextDate(null, new CalendarDate(2024, 3, 10, 9, 0, 0), false));
    }

    @Test
    public void neverBeforeTheStartDate() {
        assertEquals(new CalendarDate(2024, 3, 1, 9, 0, 0), everyThirdDay().nextDate(null, new CalendarDate(2024, 2, 20), false));
    }

    @Test
    public void excludedDayIsSkipped() {
        DailyRule rule = everyThirdDay();
        rule.excludedDates.add(new CalendarDate(2024, 3, 10));
        // The excluded date carries no time, yet it still blocks the 09:00 occurrence on March 10,
        // so the search moves on one step to the 13th.
        assertEquals(new CalendarDate(2024, 3, 13, 9, 0, 0), rule.nextDate(null, new CalendarDate(2024, 3, 8), false));
    }

    @Test
    public void nothingAfterTheEndDate() {
        DailyRule rule = everyThirdDay();
        rule.setEndDate(2024, 3, 11);
        // With steps on 10 and 13, nothing falls between the March 12 search start and the March
        // 11 end.
        assertNull(rule.nextDate(null, new CalendarDate(2024, 3, 12), false));
    }

    @Test
    public void missingStartDateSearchesFromToday() {
        DailyRule rule = everyThirdDay();
        rule.setStartDate((CalendarDate) null);
        assertNotNull(rule.nextDate(null, new CalendarDate(), false));
    }
}
